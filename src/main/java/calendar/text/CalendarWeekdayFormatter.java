package calendar.text;

import com.prolificinteractive.materialcalendarview.CalendarUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Resolve weekday labels based on Calendar.getDisplayName(...) with short style and default locale.
 * Note that the instance holds a Calendar object altered during operation, so use one instance
 * per thread.
 */
public class CalendarWeekdayFormatter implements WeekdayFormatter {
    private final Calendar calendar;

    /**
     * Create a weekday formatter using the given calendar instance.
     * Only its days of week field is used.
     *
     * @param calendar Calendar object used to resolve the labels
     * @throws NullPointerException if calendar is null
     */
    public CalendarWeekdayFormatter(Calendar calendar) {
        // Reads a field only so a null calendar fails here with NullPointerException, not on first
        // use.
        calendar.get(Calendar.DAY_OF_WEEK);
        this.calendar = calendar;
    }

    public CalendarWeekdayFormatter() {
        this(CalendarUtils.getInstance());
    }

    @Override
    public CharSequence getWeekdayLabel(int weekday) {
        // Weekday uses Calendar numbering, e.g. Calendar.SUNDAY is 1. This call changes the shared
        // calendar, so calls must not overlap.
        calendar.set(Calendar.DAY_OF_WEEK, weekday);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
    }
}
