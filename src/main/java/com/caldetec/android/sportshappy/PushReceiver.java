/*
 * Receives JPush broadcasts and dispatches on the intent action. A new registration id triggers
 * alias registration, and a custom message is rebroadcast in-app and shown as a local
 * notification. A received notification only has its alert text rebroadcast, opening one starts
 * NotifyActivity, and every other action is only logged. In-app listeners must register for the
 * fixed action used in sendNotifyBroadcast and read the text from the "notify" extra.
 */
package com.caldetec.android.sportshappy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.caldetec.android.sportshappy.utils.PushAliasHelper;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Every broadcast is logged with all its extras before dispatch.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + PushReceiver.bundleToString(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收Registration Id : "
					+ bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
			// 向极光推送注册当前Client端的别名
			PushAliasHelper.setPushAlias(context);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// Only custom messages get a locally built notification; the notification branch below
			// rebroadcasts without posting one.
			sendNotifyBroadcast(context, message);
			showNotification(context, message);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// The id is read only for logging and is not used to update or cancel anything.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			sendNotifyBroadcast(context, bundle.getString(JPushInterface.EXTRA_ALERT));
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			Intent i = new Intent(context, NotifyActivity.class);
			// A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
			// start an activity from it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK
				.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		}

		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// The state arrives as a boolean extra and reads as false when it is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);

			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {

			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}

	}

	private void sendNotifyBroadcast(Context context, String message) {
		// Sends an implicit broadcast that any receiver registered for this action gets, with the
		// message under "notify".
		Intent i = new Intent(
				"com.caldetec.android.sportshappy.NOTIFY_RECEIVE");
		i.putExtra("notify", message);

		context.sendBroadcast(i);

	}

	private void showNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = new Intent(context, NotifyActivity.class);
		// Request code 0 with no flags, so every tap intent built here opens NotifyActivity with
		// no extras.
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
				.setContentTitle("您有一条新的通知").setContentText(message)
				.setContentIntent(pi).build();

		// A fresh tag from the current time with the fixed id 0 keeps each notification distinct,
		// so a new message adds an entry instead of replacing the last one; two messages in the
		// same millisecond would share a tag and replace each other.
		manager.notify(System.currentTimeMillis() + "", 0, notification);
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// These two extras are an int and a boolean, so they use typed getters; getString
			// would yield null for them.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
}
