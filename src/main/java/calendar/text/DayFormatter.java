/*
 * Defines how a calendar day becomes its displayed text; by default that is the day-of-month
 * number.
 */
package calendar.text;

import android.support.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Formats how each day is displayed.
 */
public interface DayFormatter {
    DayFormatter DEFAULT_DAY_FORMATTER = new DayOfMonthFormatter();
    @NonNull
    String formatDay(@NonNull CalendarDay day);
}
