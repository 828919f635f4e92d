/*
 * Pairs a URL with a long offset; both fields are package-visible and mutable.
 */
package com.yixia.weibo.sdk.download;

import java.net.URL;

final class SegmentInfo{
	URL url;
	long offset;

	public SegmentInfo(URL url, long offset) {
		this.url = url;
		this.offset = offset;
	}
}
