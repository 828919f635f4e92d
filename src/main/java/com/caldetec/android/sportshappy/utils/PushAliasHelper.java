/*
 * Registers the logged-in uid as the JPush alias, and does nothing when no user is logged in.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;

import java.util.Set;

import app.util2.Logger;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 登录、注册后把 uid 注册为推送别名
 */
public class PushAliasHelper {
    private static final String TAG = "PushAliasHelper";

    public static void setPushAlias(Context context) {
        if (!UserUtils.isLogin(context)) {
            return;
        }
        JPushInterface.setAlias(context, UserUtils.getUid(context), new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // The result code is only logged; no retry or error handling follows.
                Logger.log(TAG, "设置推送别名：" + alias + "，结果：" + code);
            }
        });
    }
}
