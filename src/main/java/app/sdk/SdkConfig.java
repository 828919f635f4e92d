/*
 * Compile-time switches: DEBUG turns on file logging in SdkLog, and LOG_DIR names the directory it
 * writes to.
 */
package app.sdk;

public class SdkConfig {

    public final static boolean DEBUG = true;

    public final static String LOG_DIR = "/samplevendor/sdk/log/";
}
