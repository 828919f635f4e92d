/*
 * Looks up the versionCode of an installed app by its package name.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * 已安装应用的 versionCode，没有该应用时为 0
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            // Flag 0 asks only for the basic PackageInfo; NameNotFoundException maps to 0.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
