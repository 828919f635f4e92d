/*
 * Stores a boolean polling flag per group in one named preferences file through SpHelper.
 * enablePolling and disablePolling write the flag, and isPollingEnabled reads it back.
 */
package app.sdk;

import android.content.Context;

import app.util2.SpHelper;

public class PollingPrefs {

    private static final String KEY_POLLING_ENABLED = "is_polling_enabled";

    private static final String PREFS_NAME = "com.e7studio.android.e7appsdk";

    /**
     * The key is the constant with groupId appended, so group "42" uses "is_polling_enabled42" and
     * each group keeps its own flag.
     */
    public static void enablePolling(Context context, String groupId) {
        SpHelper.putBoolean(context, PREFS_NAME, KEY_POLLING_ENABLED + groupId, true);
    }

    public static void disablePolling(Context context, String groupId) {
        SpHelper.putBoolean(context, PREFS_NAME, KEY_POLLING_ENABLED + groupId, false);
    }

    public static boolean isPollingEnabled(Context context, String groupId) {
        return SpHelper.getBoolean(context, PREFS_NAME, KEY_POLLING_ENABLED + groupId);
    }
}
