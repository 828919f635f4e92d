/*
 * Callback contract: receives a status code and an integer value, and returns a boolean.
 */
package com.yixia.weibo.sdk.download;

public interface ProgressChecker {
	public boolean onProgress(int status, int value);
}
