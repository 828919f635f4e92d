package com.yixia.weibo.sdk.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import log.DownloadLogger;
import utils.MessageUtils;

final class InstallHandler extends Handler {
	final DownloadTask task;

	InstallHandler(DownloadTask task) {
		this.task = task;
	}
 
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
				int percent = msg.arg1;
				if (percent >= 100) {
					DownloadLogger.debug("download miaopai complete start install ");
					Intent installIntent = new Intent(
							"android.intent.action.VIEW");
					installIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					installIntent.setDataAndType(Uri.fromFile(this.task.apkFile),
							"application/vnd.android.package-archive");
					this.task.context.startActivity(installIntent);
				} else {
					DownloadLogger.debug("download miaopai process: " + percent);
				}
				break;
			case -1:
				Object errorMsg = msg.obj;
				if (errorMsg != null) {
					MessageUtils.showMessage(this.task.context, errorMsg.toString());
				}
				break;
		}
    }
}
