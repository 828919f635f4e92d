/*
 * Reads device facts from the system: the ANDROID_ID setting, the display width in pixels and
 * whether the camera feature is present.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * 设备标识（ANDROID_ID），作为表单字段 deviceID 发给接口
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * FEATURE_CAMERA is the back-facing camera feature, so a device with only a front camera
     * reports false.
     */
    public static boolean hasCamera(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }
}
