/*
 * Pauses a DownloaderService's downloads whenever a broadcast reports a wifi state other than 3.
 * The service is held only weakly.
 */
package com.yixia.weibo.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class WifiStateReceiver extends BroadcastReceiver {
	/**
	 * The weak reference keeps the receiver from holding the service in memory; once the service
	 * is collected, broadcasts are ignored.
	 */
	private WeakReference serviceRef;

	WifiStateReceiver(DownloaderService service) {
		serviceRef = new WeakReference<>(service);
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		DownloaderService downloaderService = (DownloaderService) this.serviceRef.get();
		if (downloaderService != null) {
			// 3 is WifiManager.WIFI_STATE_ENABLED. A broadcast without the extra reads as 4 and
			// also pauses the downloads.
			switch (intent.getIntExtra("wifi_state", 4)) {
			case 3:
				break;
			default:
				// wifi is not enabled
				downloaderService.pauseDownloads();
				break;
			}
		}
	}


}
