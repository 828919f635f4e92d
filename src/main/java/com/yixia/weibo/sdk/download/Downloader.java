/*
 * Chooses a concrete downloader from the URL's form and holds the status codes they share. Callers
 * get an instance from create and then call start.
 */
package com.yixia.weibo.sdk.download;

import app.log.DownloadLogger;

public abstract class Downloader {
	/**
	 * Error codes are negative, from -201 to -204, while the lifecycle codes run from 100 to 103.
	 */
	public static final int ERROR_UNKNOWN = -204;

	public static final int ERROR_STREAM = -203;
	public static final int ERROR_TIMEOUT = -202;
	public static final int ERROR_IO = -201;
	public static final int CODE_START = 100;
	public static final int CODE_PROGRESS = 101;
	public static final int CODE_FINISH = 102;
	public static final int CODE_STOP = 103;
	
	public abstract void start();
	
	public static Downloader create(String url, String path,
			ProgressChecker progressChecker, ProgressListener progressListener)
			throws UnknownStreamException {

		Downloader downloader = null;
		if (url.endsWith(".m3u8")) {
			downloader = M3u8Downloader.create(url, path, progressChecker,
					progressListener);
		} else if (url.startsWith("http://")) {
			downloader = HttpDownloader.create(url, path, progressChecker,
					progressListener);
		} else {
			DownloadLogger.warn("[VideoDownloader]UnknownStreamException:" + url);
			throw new UnknownStreamException();
		}
		return downloader;
	}
}
