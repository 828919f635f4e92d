/*
 * Logging facade: each method writes to the Android log at its own level, and while
 * SdkConfig.DEBUG is true it also passes the same tag and message to FileLogger under
 * SdkConfig.LOG_DIR.
 */
package app.sdk;

import android.util.Log;

import app.util2.FileLogger;

public class SdkLog {

    public static void verbose(String tag, String msg) {

        Log.v(tag, msg);

        // FileLogger receives only the tag, the message and the directory, never the log level.
        if (SdkConfig.DEBUG) {
            FileLogger.write(tag, msg, SdkConfig.LOG_DIR);
        }
    }

    public static void info(String tag, String msg) {

        Log.i(tag, msg);

        if (SdkConfig.DEBUG) {
            FileLogger.write(tag, msg, SdkConfig.LOG_DIR);
        }
    }

    public static void debug(String tag, String msg) {

        Log.d(tag, msg);

        if (SdkConfig.DEBUG) {
            FileLogger.write(tag, msg, SdkConfig.LOG_DIR);
        }
    }

    public static void warn(String tag, String msg) {

        Log.w(tag, msg);

        if (SdkConfig.DEBUG) {
            FileLogger.write(tag, msg, SdkConfig.LOG_DIR);
        }
    }

    public static void error(String tag, String msg) {

        Log.e(tag, msg);

        if (SdkConfig.DEBUG) {
            FileLogger.write(tag, msg, SdkConfig.LOG_DIR);
        }
    }
}
