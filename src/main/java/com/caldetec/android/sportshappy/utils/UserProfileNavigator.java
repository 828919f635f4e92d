/*
 * Opens the profile screen for a user id, passing it as the "uid" extra and starting it through
 * ActivityUtils.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.content.Intent;

import com.caldetec.android.sportshappy.UserProfileActivity;

public class UserProfileNavigator {
    // 打开 uid 对应用户的个人主页
    public static void open(Activity activity, String uid) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        intent.putExtra("uid", uid);
        ActivityUtils.startActivity(activity, intent);
    }
}
