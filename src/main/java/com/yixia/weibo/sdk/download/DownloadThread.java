package com.yixia.weibo.sdk.download;

final class DownloadThread extends Thread {
	final DownloadTask task;
	private final String taskUrl;

	DownloadThread(DownloadTask task, String taskUrl) {
		this.task = task;
		this.taskUrl = taskUrl;
	}

	@Override
    public final void run() {
        try {
            task.downloadApk(this.taskUrl);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
