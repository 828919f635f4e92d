/*
 * Holds process-wide static settings read elsewhere in the download package; the three fields
 * without initializers stay null until assigned.
 */
package com.yixia.weibo.sdk.download;

import com.caldetec.android.sportshappy.R;

public final class DownloadConfig {
	public static int iconResId = R.drawable.ic_launcher;
	public static String downloaderPackage = "com.yixia.videoeditor.vdownloader";
	public static String appPackage = "com.yixia.videoeditor";
	public static String cacheDirName;
	public static Class targetActivity;
	public static String packageLabel;
}
