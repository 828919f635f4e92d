package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

/**
 * Stand-in for the push SDK's entry point (no registry serves the SDK): a local push service
 * with no server. The alias is kept in the app's preferences and handed back through the
 * callback as set. On the first resume the device registers and the app gets the registration
 * broadcast; pushes that arrive are handed to the app's receiver by deliver(), as the SDK does.
 * The action and extra names are the ones the app's push receiver listens for.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    // 通知栏显示的内容
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    // 附加字段（JSON）
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "push_stand_in";

    /**
     * 设置别名：保存后在主线程回调，结果码 0
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        // Always reports 0 without contacting any server, unlike the SDK, whose callback can carry
        // failure codes.
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("alias", alias).apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, null);
                }
            });
        }
    }

    // 首次启动时注册本机并发出注册广播；没有服务器连接需要随界面开关
    public static void onResume(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString("registrationId", null) == null) {
            String id = Long.toHexString(new Random().nextLong());
            prefs.edit().putString("registrationId", id).apply();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_REGISTRATION_ID, id);
            deliver(context, ACTION_REGISTRATION_ID, extras);
        }
    }

    /**
     * 推送到达（或用户点开通知）时 SDK 发给应用的广播：action 为上面的 ACTION_*，extras 为 EXTRA_*
     */
    public static void deliver(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        context.sendBroadcast(intent);
    }

    /**
     * Does nothing here. The SDK uses this call for its usage statistics.
     */
    public static void onPause(Context context) {
    }
}
