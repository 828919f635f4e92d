/*
 * Names each download thread with a rising counter, "DownloadThread #1", then #2; getAndIncrement
 * keeps the numbers distinct across threads.
 */
package com.yixia.weibo.sdk.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载线程池的线程，按序号命名
 */
public class DownloadThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger(1);

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "DownloadThread #" + count.getAndIncrement());
	}
}
