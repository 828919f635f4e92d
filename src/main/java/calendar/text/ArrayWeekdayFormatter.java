package calendar.text;

/**
 * Formats weekdays from a 7-element array; weekday n is given the element at index n - 1.
 */
public class ArrayWeekdayFormatter implements WeekdayFormatter {
    private final CharSequence[] labels;

    /**
     * The array is kept, not copied, so later changes by the caller show up in the labels.
     */
    public ArrayWeekdayFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (labels.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence getWeekdayLabel(int weekday) {
        // Weekday 1 reads index 0 and 7 reads index 6; values outside 1..7 throw.
        return labels[weekday - 1];
    }
}
