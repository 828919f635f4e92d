/*
 * Formats epoch milliseconds with Chinese-locale patterns in the device's default time zone.
 */
package com.caldetec.android.sportshappy.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    // 例：03-15
    public static String formatShortDate(long millis) {
        // A fresh formatter is made on each call, so no SimpleDateFormat instance is shared across
        // threads.
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(millis);
    }

    // 例：周五
    public static String formatWeek(long millis) {
        return new SimpleDateFormat("EEE", Locale.CHINA).format(millis);
    }
}
