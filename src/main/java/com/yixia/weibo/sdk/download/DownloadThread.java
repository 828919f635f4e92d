/*
 * Thread that runs ApkDownloader.downloadFile for one task and URL, printing any exception so the
 * thread ends normally.
 */
package com.yixia.weibo.sdk.download;

final class DownloadThread extends Thread {
	final ApkDownloader task;
	private final String taskUrl;

	DownloadThread(ApkDownloader task, String taskUrl) {
		this.task = task;
		this.taskUrl = taskUrl;
	}

	@Override
    public final void run() {
        try {
            ApkDownloader.downloadFile(task, this.taskUrl);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
