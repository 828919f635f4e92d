/*
 * Binder that hands clients the DownloaderService it was constructed with.
 */
package com.yixia.weibo.sdk.download;

import android.os.Binder;

public class DownloaderBinder extends Binder {
	final DownloaderService service;

	public DownloaderBinder(DownloaderService service) {
		super();
		this.service = service;
	}

	public DownloaderService getService() {
		return service;
	}
}
