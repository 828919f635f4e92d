/*
 * Turns a color resource id into a color value through ContextCompat, which picks the call suited
 * to the running API level.
 */
package app.util2;

import android.content.Context;
import android.support.v4.content.ContextCompat;

public class ColorUtil {

    /**
     * 颜色资源 id 转颜色值
     */
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
