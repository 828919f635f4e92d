package calendar.text;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

/**
 * Provides weekday labels
 */
public interface WeekdayFormatter {
    /**
     * One shared instance. Each label lookup changes its calendar, so use it from a single thread.
     */
    WeekdayFormatter DEFAULT_WEEKDAY_FORMATTER = new CalendarWeekdayFormatter(CalendarUtils.getInstance());
    /**
     * Get label for the given weekday
     *
     * @param dayOfWeek weekday to get label for
     * @return CharSequence representing passed weekday
     */
    CharSequence getWeekdayLabel(int dayOfWeek);
}
