package calendar.text;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Provides CharSequence based on a specified CharSequence array,
 * whose 1st, 2nd,... item correspond to January, February,...
 * the CharSequence returned is in the format "Month Year", like "January 2015"
 */
public class MonthLabelTitleFormatter implements TitleFormatter {
    /**
     * Indexed directly by day.getMonth(), with no offset.
     */
    private final CharSequence[] labels;

    /**
     * Construct a formatter for generating month title text with the given array.
     *
     * @throws IllegalArgumentException if labels array is null or too short
     * @param labels labels for format
     */
    public MonthLabelTitleFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // Twelve is the minimum; longer arrays are accepted, and any entries past those getMonth()
        // returns are never read.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence formatTitle(CalendarDay day) {
        // Gives the label, a space and the year, e.g. "January 2015" when the label for that month
        // is "January".
        return new SpannableStringBuilder().append(labels[day.getMonth()]).append(" ").append(String.valueOf(day.getYear()));
    }
}
