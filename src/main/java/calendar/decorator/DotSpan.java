package calendar.decorator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

/**
 * Draws a dot under the text.
 */
public class DotSpan implements LineBackgroundSpan {

    /**
     * Measured in canvas units, which are pixels when drawing to a view.
     */
    public static final float DEFAULT_RADIUS = 3;
    private final float radius;
    private final int color;

    /**
     * Create a span to draw a dot using default radius and color
     */
    public DotSpan() {
        radius = DEFAULT_RADIUS;
        // Zero means "no color of our own": drawBackground keeps the paint's current color.
        color = 0;
    }

    /**
     * Create a span to draw a dot using default radius and given color
     *
     * @param color color of dot
     */
    public DotSpan(int color) {
        radius = DEFAULT_RADIUS;
        this.color = color;
    }

    /**
     * Create a span to draw a dot using given radius
     *
     * @param radius radius for the dot
     */
    public DotSpan(float radius) {
        this.radius = radius;
        this.color = 0;
    }

    /**
     * Create a span to draw a dot using given radius and color
     *
     * @param radius radius for the dot
     * @param color  color for the dot
     */
    public DotSpan(float radius, int color) {
        this.radius = radius;
        this.color = color;
    }

    /**
     * The paint is shared with the text drawing, so its color is saved and restored. This keeps
     * the dot's color off the text.
     */
    @Override
    public void drawBackground(
            Canvas canvas, Paint paint,
            int left, int right, int top, int baseline, int bottom,
            CharSequence charSequence,
            int start, int end, int lineNum
    ) {
        final int oldColor = paint.getColor();
        // This makes fully transparent black (0) impossible to pick as an explicit dot color.
        if (color != 0) {
            paint.setColor(color);
        }

        // The center sits radius below the line bottom, so the dot's top edge touches the bottom.
        // Integer division rounds x down: left 0, right 15 gives 7.
        canvas.drawCircle((left + right) / 2, bottom + radius, radius, paint);
        paint.setColor(oldColor);
    }
}
