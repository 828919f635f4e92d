/*
 * Keeps the logged-in user's uid in PrefUtils; login state comes only from whether that stored uid
 * is non-empty.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

/**
 * 当前登录用户；uid 也是用户二维码的内容（扫码签到按 uid 查找成员）
 */
public class UserUtils {

    public static String getUid(Context context) {
        return PrefUtils.getUid(context);
    }

    public static void setUid(Context context, String uid) {
        PrefUtils.setUid(context, uid);
    }

    public static boolean isLogin(Context context) {
        return !StringUtils.isEmpty(getUid(context));
    }
}
