/*
 * Resolves resource ids from names at runtime through getIdentifier, searching only this app's
 * package for the id, layout or drawable type.
 */
package app.util2;

import android.content.Context;

/**
 * 由资源名取资源 id，没有该资源时为 0
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
