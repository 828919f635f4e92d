/*
 * Reads and writes one private SharedPreferences file named config. Each getter returns a default
 * when its key was never written. Each setter uses apply(), so the new value is visible at once
 * while the disk write happens in the background.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置：首次打开标记、角色、uid、所选城市、验证码获取时间
 */
public class PrefUtils {
    private static final String PREFS_NAME = "config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstOpen(Context context) {
        // Stays true until setFirstOpenDone is called.
        return prefs(context).getBoolean("firstOpen", true);
    }

    public static void setFirstOpenDone(Context context) {
        prefs(context).edit().putBoolean("firstOpen", false).apply();
    }

    /** 1 为学员（家长），其余为管理者或教练 */
    public static int getRole(Context context) {
        // An unset role reads as 0, which isSpecialRole treats as not a student.
        return prefs(context).getInt("role", 0);
    }

    public static void setRole(Context context, int role) {
        prefs(context).edit().putInt("role", role).apply();
    }

    /** 学员不能修改学员头像和教案 */
    public static boolean isSpecialRole(Context context) {
        return getRole(context) == 1;
    }

    public static String getUid(Context context) {
        // An empty string means no uid has been stored.
        return prefs(context).getString("uid", "");
    }

    public static void setUid(Context context, String uid) {
        prefs(context).edit().putString("uid", uid).apply();
    }

    public static String getSelectCity(Context context) {
        return prefs(context).getString("selectCity", "");
    }

    public static void setSelectCity(Context context, String city) {
        prefs(context).edit().putString("selectCity", city).apply();
    }

    /** key："1" 注册，"2" 找回密码，"3" 更换手机号；返回上次获取验证码的时间（毫秒） */
    public static long getLastVerifyTime(Context context, String key) {
        // Stored per key, for example as verifyTime_2; 0 means a code was never requested, so the
        // current time minus this value is large.
        return prefs(context).getLong("verifyTime_" + key, 0);
    }

    public static void setLastVerifyTime(Context context, String key) {
        // Records the current wall-clock time, so changing the device clock affects later
        // comparisons.
        prefs(context).edit().putLong("verifyTime_" + key, System.currentTimeMillis()).apply();
    }
}
