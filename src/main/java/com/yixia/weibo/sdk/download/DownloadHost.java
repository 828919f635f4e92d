/*
 * Supplies the download service and receives per-theme change notices.
 */
package com.yixia.weibo.sdk.download;

import com.yixia.weibo.sdk.model.POThemeSingle;

public interface DownloadHost {
	DownloaderService getService();

	void notifyItemChanged(POThemeSingle theme);
}
