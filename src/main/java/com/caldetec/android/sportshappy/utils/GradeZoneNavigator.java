/*
 * Opens the grade zone screen with the grade id and name as extras, plus an optional starting tab.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldetec.android.sportshappy.GradeZoneActivity;

public class GradeZoneNavigator {
    public static void startGradeZone(Activity activity, String gradeId, String className, int position) {
        Intent gradeZoneIntent = new Intent(activity, GradeZoneActivity.class);
        gradeZoneIntent.putExtra("gradeID", gradeId);
        gradeZoneIntent.putExtra("gradeName", className);
        // Only -1 leaves the tab extra out; any other value, including other negatives, is sent as
        // given.
        if (position != -1) {
            gradeZoneIntent.putExtra("tab", position);
        }

        ActivityUtils.startActivity(activity, gradeZoneIntent);
    }
}
