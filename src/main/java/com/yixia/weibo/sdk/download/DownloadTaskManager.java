/*
 * Runs download jobs on a pool of six threads and keeps each job's Future under a string key so it
 * can be cancelled later. Once shutdownAll has run, the shutdown flag is never reset, so isBusy
 * returns false from then on.
 */
package com.yixia.weibo.sdk.download;

import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DownloadTaskManager {

	private static final ThreadFactory threadFactory = new DownloadThreadFactory();

	private ThreadPoolExecutor executor;

	private boolean shutdown = false;

	private HashMap futures = null;

	public DownloadTaskManager() {
		futures = new HashMap(6);
		// Core and maximum are both 6 and the queue is unbounded, so the seventh and later jobs
		// wait in the queue.
		this.executor = new ThreadPoolExecutor(6, 6, 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue(),
				threadFactory);
	}

	public final boolean isBusy() {
		synchronized (this) {
			return (!shutdown) && (executor.getActiveCount() > 0);
		}
	}

	public final void submit(Runnable command, String key) {
		synchronized (this) {
			// Submitting under an existing key replaces the stored Future; the older job keeps
			// running but can no longer be cancelled by key.
			futures.put(key, executor.submit(command));
		}
	}

	/**
	 * cancel(true) interrupts a running job. The method returns false for an unknown key, and also
	 * when the job has already finished.
	 */
	public final boolean cancel(String path) {
		if (futures.containsKey(path)) {
			return ((Future) futures.get(path)).cancel(true);
		}
		return false;
	}

	/**
	 * shutdownNow interrupts running jobs and discards queued ones; the guard makes repeat calls
	 * do nothing.
	 */
	public final void shutdownAll() {
		synchronized (this) {
			if (!shutdown) {
				futures.clear();
				executor.shutdownNow();
				shutdown = true;
			}
		}
	}
}
