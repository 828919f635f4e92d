/*
 * Stores and reads booleans in a private SharedPreferences file chosen by name on each call.
 */
package app.util2;

import android.content.Context;

/**
 * 读写指定名字的 SharedPreferences 文件
 */
public class SpHelper {

    public static void putBoolean(Context context, String name, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getBoolean already sees the value.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * 未写过的 key 为 false
     */
    public static boolean getBoolean(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, false);
    }
}
