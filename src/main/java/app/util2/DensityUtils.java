/*
 * Converts dp to pixels with the display density, rounding to nearest: 3 dp at density 1.5 gives
 * 4.5, plus 0.5, cast to 5.
 */
package app.util2;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转像素
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
