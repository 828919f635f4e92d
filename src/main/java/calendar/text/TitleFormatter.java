/*
 * Contract for turning a calendar day into the title text it shows.
 */
package calendar.text;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {
    CharSequence formatTitle(CalendarDay day);
}
