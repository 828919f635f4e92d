/*
 * Static helpers that write SDK download and cache messages to logcat, under the fixed tag
 * DownloadLogger unless the caller passes its own tag.
 */
package app.log;

import android.util.Log;

/**
 * 下载、缓存等 SDK 部分写 logcat 的日志
 */
public class DownloadLogger {

    private static final String TAG = "DownloadLogger";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Passing the throwable makes logcat print its stack trace after the toString() text.
     */
    public static void debugException(Throwable e) {
        Log.d(TAG, e.toString(), e);
    }
}
