/*
 * Handles messages for an ApkDownloader task on the handler's thread. A message with what 1
 * carries a percent in arg1, and once that reaches 100 the package installer is opened for the
 * task's temp file. A message with what -1 shows its object as a toast.
 */
package com.yixia.weibo.sdk.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.log.DownloadLogger;
import com.caldetec.android.sportshappy.utils.ToastUtils;

final class InstallHandler extends Handler {
	final ApkDownloader task;

	InstallHandler(ApkDownloader task) {
		this.task = task;
	}
 
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
				int percent = msg.arg1;
				// Any value of 100 or more starts the installer, so each such message opens it
				// again.
				if (percent >= 100) {
					DownloadLogger.log("download miaopai complete start install ");
					Intent installIntent = new Intent(
							"android.intent.action.VIEW");
					// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when task.context is not
					// an Activity.
					installIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					installIntent.setDataAndType(Uri.fromFile(this.task.tempFile),
							"application/vnd.android.package-archive");
					this.task.context.startActivity(installIntent);
				} else {
					DownloadLogger.log("download miaopai process: " + percent);
				}
				break;
			// A null obj shows nothing; any other object is shown through toString.
			case -1:
				Object errorMsg = msg.obj;
				if (errorMsg != null) {
					ToastUtils.show(this.task.context, errorMsg.toString());
				}
				break;
		}
    }
}
