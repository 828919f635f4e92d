/*
 * Queues a file download with the system DownloadManager, titled as a new version download, after
 * checking that the address isn't empty.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class DownloadHelper {

    public static void startDownload(Context context, String downloadUrl) {
        if (StringUtils.isEmpty(downloadUrl)) {
            ToastUtils.show(context, "下载地址异常...");
            return;
        }
        DownloadManager manager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("动宝");
        request.setDescription("新版本下载");
        // The download id returned by enqueue is discarded, so this code cannot track or cancel
        // the download later.
        manager.enqueue(request);
    }

}
