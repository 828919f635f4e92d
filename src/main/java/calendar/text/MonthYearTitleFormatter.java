/*
 * Builds a calendar title by formatting the day's date with a DateFormat. The default pattern
 * "LLLL yyyy" gives the standalone full month name, then the four-digit year.
 */
package calendar.text;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Format title based on a {@link java.text.DateFormat} instance.
 */
public class MonthYearTitleFormatter implements TitleFormatter {
    private final DateFormat dateFormat;

    public MonthYearTitleFormatter() {
        this.dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());
    }

    public MonthYearTitleFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        // With the default pattern, only the month and year appear, so every day of a month yields
        // the same title.
        return dateFormat.format(day.getDate());
    }
}
