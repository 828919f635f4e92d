/*
 * Starts system screens through implicit intents: a dialer prefilled with a number, a map at a geo
 * coordinate and a browser for an address.
 */
package app.util2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneCaller {

    /**
     * 打开拨号界面并填好号码
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用地图应用打开坐标；没有能打开的应用时返回 false
     */
    public static boolean openMap(Activity activity, String lat, String lon) {
        // Builds a geo URI from the two strings, e.g. geo:31.2,121.5.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 用浏览器打开网址
     */
    public static void openUrl(Activity activity, String url) {
        // Nothing is caught here, so an ActivityNotFoundException reaches the caller.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
