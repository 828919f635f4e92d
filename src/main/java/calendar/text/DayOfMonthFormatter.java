/*
 * Renders a day by passing its date to a DateFormat. The default pattern "d" shows the 5th as 5,
 * with no leading zero.
 */
package calendar.text;

import android.support.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The default day formatter, shows "1","2","3",...
 */
public class DayOfMonthFormatter implements DayFormatter {

    private final DateFormat dateFormat;

    public DayOfMonthFormatter() {
        // The default locale is read once here, so a later locale change is not picked up.
        this.dateFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    public DayOfMonthFormatter(@NonNull DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @NonNull
    @Override
    public String formatDay(@NonNull CalendarDay day) {
        return dateFormat.format(day.getDate());
    }

}
