/*
 * Downloads an installer package over HTTP into a temporary .apk file and reports the outcome
 * through an InstallHandler bound to this downloader. downloadApk hands the URL to a
 * DownloadThread. downloadFile picks a storage location, streams the body in 10 KB chunks, and
 * posts messages: what 1 with the percentage in arg1 for progress, or what -1 with a text in obj
 * for errors. The tempFile field holds the file created by the latest download.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util2.SdCardState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloader {

	Handler handler;
	File tempFile;
	Context context;

	private static ApkDownloader instance;

	/**
	 * Lazily creates one shared instance; later calls return it and ignore their context argument.
	 */
	public static ApkDownloader getInstance(Context context) {

		if (instance == null) {
			instance = new ApkDownloader(context);
		}
		return instance;
	}

	public ApkDownloader(final Context context) {
		handler = new InstallHandler(this);
		this.context = context;
	}

	/**
	 * 下载安装包到临时文件，并通过handler通知进度或错误
	 */
	static void downloadFile(ApkDownloader downloader, String absoluteUrl) {
		try {
			int progress = 0;
			URLConnection connection = new URL(absoluteUrl).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.connect();
			// getContentLength returns -1 when the server sends no length; the value is used both
			// for the space checks and as the percentage divisor.
			int contentLength = connection.getContentLength();
			InputStream is = connection.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			// External storage is used only when it is mounted and its free space exceeds the body
			// size; otherwise the default temp directory is tried.
			if (SdCardState.isMounted()
					&& SdCardState.getSdcardFreeSpace() > contentLength) {
				downloader.tempFile = File.createTempFile("SampleVideoEditor",
						".apk", new File("/sdcard/"));
			} else {
				try {
					downloader.tempFile = File.createTempFile(
							"SampleVideoEditor", ".apk");
				} catch (Exception e) {
					// When even the default temp file cannot be created, one of three error texts
					// is chosen by which condition holds: card not mounted, card free space below
					// the body size, or neither.
					Message msg = downloader.handler.obtainMessage();
					msg.what = -1;
					if (!SdCardState.isMounted()) {
						msg.obj = "\u8bf7\u63d2\u5165\u5b58\u50a8\u5361\u5e76\u70b9\u51fb\u7ee7\u7eed";
					} else if (SdCardState.getSdcardFreeSpace() < contentLength) {
						msg.obj = "\u8bf7\u6e05\u7406\u5b58\u50a8\u5361\u53ef\u7528\u7a7a\u95f4\u5e76\u70b9\u51fb\u7ee7\u7eed";
					} else {
						msg.obj = "\u8bf7\u6e05\u7406\u5185\u90e8\u5b58\u50a8\u7a7a\u95f4\u5e76\u70b9\u51fb\u7ee7\u7eed";
					}
					downloader.handler.sendMessage(msg);
					return;
				}
				// If the default location lacks room, the empty file is deleted before the error
				// is reported.
				if (downloader.tempFile.getFreeSpace() < contentLength) {
					downloader.tempFile.delete();
					Message msg = downloader.handler.obtainMessage();
					msg.what = -1;
					msg.obj = "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u6e05\u7406\u5b58\u50a8";
					downloader.handler.sendMessage(msg);
					return;
				}
			}
			// Marks the file for removal when the JVM exits normally.
			downloader.tempFile.deleteOnExit();
			Log.w("saveFileName", downloader.tempFile.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(downloader.tempFile);
			byte[] buffer = new byte[10240];
			long total = 0L;
			while (true) {
				int read = is.read(buffer);
				// read returns -1 at end of stream, which ends the download normally.
				if (read <= 0) {
					is.close();
					fos.flush();
					fos.close();
					return;
				}
				fos.write(buffer, 0, read);
				total += (long) read;
				// only report when the percentage has grown
				if (progress != 0
						&& (int) (total * 100L / contentLength) <= progress) {
					continue;
				}
				// The product is computed in long so that large bodies do not overflow int. For a
				// 1,000,000-byte body, the first 10,240-byte chunk gives 1,024,000 / 1,000,000 = 1
				// percent; while progress is still 0, every chunk is reported.
				progress = (int) (total * 100L / contentLength);
				Message msg = downloader.handler.obtainMessage();
				msg.what = 1;
				msg.arg1 = progress;
				downloader.handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure removes the partial file, if one was created, and posts the exception
			// text as a what -1 message.
			if (downloader.tempFile != null) {
				downloader.tempFile.delete();
			}
			Message msg = downloader.handler.obtainMessage();
			msg.what = -1;
			msg.obj = e.toString();
			downloader.handler.sendMessage(msg);
		}
	}

	public void downloadApk(String absoluteUrl) {
		DownloadThread thread = new DownloadThread(this, absoluteUrl);

		thread.start();
	}

}
