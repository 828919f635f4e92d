/*
 * Static pass-throughs to an Activity's startActivity and startActivityForResult, so callers start
 * screens through one place.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

public class ActivityUtils {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    // Fragment 传入 getActivity()，结果回到 Activity 的 onActivityResult
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        // The requestCode comes back unchanged in onActivityResult, which is how the caller
        // matches the result to this launch.
        activity.startActivityForResult(intent, requestCode);
    }
}
