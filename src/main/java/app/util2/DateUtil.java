/*
 * Static helpers that turn epoch values into display strings and compare calendar days.
 * formatDateTime and formatTimestamp take milliseconds, while timeAgo, formatDate and
 * formatDateLegacy take seconds and multiply by 1000 first. All formatting uses the device's
 * default locale and time zone.
 */
package app.util2;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 给定的毫秒数转换为时间戳，形如：“‎2015-10-16 11:12:00‎”
     *
     * @param milliseconds
     *            time millis
     */
    public static String formatDateTime(long milliseconds) {
        return new Date(milliseconds).toLocaleString();
    }

    /**
     * 给定的毫秒数转换为时间戳，形如：“‎20151016111200‎”
     *
     * @param milliseconds
     *            time millis
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long milliseconds) {
        Date date = new Date(milliseconds);
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
    }

    /**
     * 根据给定的时间戳计算距离当前时间的时长。
     * @param seconds 时间戳（秒）
     */
    public static String timeAgo(long seconds) {

        // Converts seconds to milliseconds; the last branch divides by 1000 again because
        // formatDate expects seconds.
        seconds *= 1000;

        String str = null;
        // Integer division truncates toward zero: 90 minutes ago gives min 90, hour 1 and day 0,
        // so the hour branch is chosen. A time a minute or more in the future makes min negative,
        // matches no branch and returns null.
        long min = ((System.currentTimeMillis() - seconds) / 1000) / 60;
        long hour = min / 60;
        long day = hour / 24;

        if (min == 0) {
            str = "刚刚";
        }
        else if (min > 0 && hour == 0) {
            str = String.format("%d分前", min);
        }
        else if (hour > 0 && day <= 0) {
            str = String.format("%d小时前", hour);
        }
        else if (day > 0 && day <= 7) {
            str = String.format("%d天前", day);
        }
        else if (day > 7) {
            // From eight whole days onward the absolute yyyy-MM-dd date replaces the relative
            // text; exactly seven days still reads as days.
            str = formatDate(seconds / 1000);
        }

        return str;
    }

    /**
     * 给定的秒数转换为日期，形如：“‎2015-10-16‎”
     *
     * @param seconds
     *            time in seconds
     */
    public static String formatDate(long seconds) {
        seconds *= 1000;
        Date date = new Date(seconds);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 给定的秒数转换为日期，形如：“‎2015-10-16‎”
     *
     * @param seconds
     *            time in seconds
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDateLegacy(long seconds) {
        seconds *= 1000;
        Date date = new Date(seconds);
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static boolean isSameDay(long dt1, long dt2) {

        Date first = new Date(dt1);
        Date second = new Date(dt2);

        // Compares year, month and day fields in the default time zone, so two instants a minute
        // apart across local midnight count as different days.
        int year1 = first.getYear();
        int month1 = first.getMonth();
        int day1 = first.getDate();

        int year2 = second.getYear();
        int month2 = second.getMonth();
        int day2 = second.getDate();

        return year1 == year2 && month1 == month2 && day1 == day2;
    }
}
