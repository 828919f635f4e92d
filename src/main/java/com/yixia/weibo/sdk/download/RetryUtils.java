/*
 * Marks socket errors, socket timeouts and unknown hosts as retryable; downloaders end other
 * failures with -202.
 */
package com.yixia.weibo.sdk.download;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RetryUtils {
	public static boolean isRetryable(Exception e) {
		return e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException;
	}
}
