/*
 * Null-tolerant string checks for emptiness, all-digit text and the mobile-number pattern.
 */
package com.caldetec.android.sportshappy.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNumeric(String str) {
        // Empty input fails, because \d+ needs at least one digit.
        return str != null && str.matches("\\d+");
    }

    // 手机号：1 开头的 11 位数字
    public static boolean isInvalidMobile(String mobile) {
        // Null counts as invalid.
        return mobile == null || !mobile.matches("1\\d{10}");
    }
}
