/*
 * Same signature as ProgressChecker: a status and a value go in, and a boolean comes back.
 */
package com.yixia.weibo.sdk.download;

public interface ProgressListener {
	public boolean onProgress(int status, int value);
}
