/*
 * Downloads one URL into one file with resume support. The constructor loads a DownloadRecord for
 * the file path, and start reports 100 and calls downloadFile from the saved position with a retry
 * budget of 8192. downloadFile resolves redirects with fetchHeadInfo, asks for the remaining bytes
 * with Range and If-Range, writes them at the offset and saves the new position after every write.
 * Speed (102), percent (101) and completion (103) go to progressListener. Failures go to
 * statusListener as -201 (budget spent), -202 (error) or -203 (thread interrupted).
 */
package com.yixia.weibo.sdk.download;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.util2.IoUtils;

public class HttpDownloader extends Downloader {

	private String url;
	private String filePath;
	private ProgressChecker progressListener;
	private ProgressListener statusListener;
	/**
	 * Holds the saved byte position and the server validators between runs; downloadFile writes it
	 * and start reads the position from it.
	 */
	private DownloadRecord resumeInfo; // 任务持久化状态

	private HttpDownloader(String url, String filePath, ProgressChecker progressListener, ProgressListener statusListener) {
		this.url = url;
		this.filePath = filePath;
		this.progressListener = progressListener;
		this.statusListener = statusListener;
		this.resumeInfo = DownloadRecord.load(this.filePath);
	}

	public static HttpDownloader create(String url, String filePath, ProgressChecker progressListener, ProgressListener statusListener) {
		return new HttpDownloader(url, filePath, progressListener, statusListener);
	}

	// 获取下载地址的绝对路径、文件长度
	private static SegmentInfo fetchHeadInfo(String url) throws IOException {
		SegmentInfo segmentInfo = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		URL fileUrl = new URL(url);
		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			// 超时设置，10秒
			conn.setConnectTimeout(10 * 1000);
			// 超时设置，10秒
			conn.setReadTimeout(10 * 1000);
			// Redirects are followed, so getURL() returns the redirect target and not the
			// requested URL.
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			// Opening the stream forces the request, so getURL and getContentLength below describe
			// the final response.
			conn.getInputStream();
			segmentInfo = new SegmentInfo(conn.getURL(), conn.getContentLength());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			IoUtils.close(in);
		}
		return segmentInfo;
	}

	/**
	 * 向调用者通知状态
	 * 
	 * @param status
	 *            状态
	 */
	private void notifyStatus(int status) {
		if (statusListener != null) {
			statusListener.onProgress(status, 0);
		}
	}

	/**
	 * 向调用者通知下载中结果
	 * 
	 * @param status
	 *            101：下载进度 102：下载速度
	 * @param current
	 *            当前下载数量
	 */
	private void notifyProgress(int status, int current) {
		if (progressListener != null) {
			progressListener.onProgress(status, current);
		}
	}

	/**
	 * redirected is the number of attempts left; each retryable failure calls this method again
	 * with one less, and at zero -201 is reported.
	 */
	private void downloadFile(long offset, int redirected) {
		if (redirected <= 0) {
			notifyStatus(-201);
		} else {
			SegmentInfo segmentInfo = null;
			try {
				segmentInfo = fetchHeadInfo(url);
			} catch (Exception e) {
				if (Thread.currentThread().isInterrupted()) {
					notifyStatus(-203);
				} else {
					notifyStatus(-202);
				}
				return;
			}
			InputStream is = null;
			RandomAccessFile raf = null;
			URLConnection conn = null;
			try {
				// If the saved position has already reached the positive value held in
				// segmentInfo.offset, completion is reported without fetching anything.
				if (segmentInfo.offset > 0 && offset >= segmentInfo.offset) {
					notifyProgress(103, 0);
					return;
				}
				conn = segmentInfo.url.openConnection();
				// 超时设置，10秒
				conn.setConnectTimeout(10 * 1000);
				// 超时设置，10秒
				conn.setReadTimeout(10 * 1000);
				// Only a resumed download sends a Range; the saved validator in If-Range lets the
				// server send the whole file instead if it has changed.
				if (offset > 0) {
					if (resumeInfo.getKey() != null) {
						conn.setRequestProperty("If-Range", resumeInfo.getKey()); // If-Range ETag or Last-Modified
					}
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				is = new BufferedInputStream(conn.getInputStream());
				// A resumed request answered with anything other than 206 carries the full body,
				// so writing restarts at byte 0.
				if (offset > 0 && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					offset = 0; // 服务器返回完整文件，从头写入
				}
				long downloadSize = conn.getContentLength();
				String lastModified = conn.getHeaderField("Last-Modified");
				String eTag = conn.getHeaderField("ETag");
				// The validators of this response are stored for the If-Range header of a later
				// resume.
				resumeInfo.setKeys(lastModified, eTag);
				raf = new RandomAccessFile(filePath, "rw");
				if (offset > 0) {
					raf.seek(offset);
				}
				int len, cur = 0, fulfill = 0;
				byte[] data = new byte[1024 * 8]; // 8KB
				long start = System.currentTimeMillis();
				while (true) {
					if (Thread.currentThread().isInterrupted()) { // 正在结束
						notifyStatus(-203);
						return;
					} else if ((len = is.read(data)) != -1) {
						raf.write(data, 0, len);
						offset += len;
						// The position is saved after the bytes of every read are written.
						resumeInfo.setPosition(offset);
						cur += len;
						if (fulfill++ > 10) { // 每读取12次计算一次下载中进度
							long time = System.currentTimeMillis() - start;
							if (time > 0) {
								// Speed counts only the bytes of this attempt: 98304 bytes in 500
								// ms gives 196608 bytes/s.
								notifyProgress(102, (int) (cur * 1000.0 / time)); // bytes/s
							}
							if (downloadSize > 0) {
								// downloadSize is the remaining Content-Length on a range request:
								// the whole file is that plus the offset the download started at.
								notifyProgress(101, (int) (100 * offset / (downloadSize + offset - cur)));
							}
							fulfill = 0;
						}
					} else {
						break;
					}
				}
				// The loop also ends at end of stream, so interruption is checked again before
				// completion is reported.
				if (Thread.currentThread().isInterrupted()) {
					notifyStatus(-203);
				} else {
					notifyProgress(103, 0);
				}
			} catch (Exception e) {
				if (Thread.currentThread().isInterrupted()) {
					notifyStatus(-203);
				} else if (RetryUtils.isRetryable(e)) {
					// offset has advanced past every byte already written, so the retry continues
					// where this attempt stopped.
					downloadFile(offset, redirected - 1);
				} else {
					notifyStatus(-202);
				}
				e.printStackTrace();
			} finally {
				IoUtils.close(raf);
				IoUtils.close(is);
			}
		}
	}

	@Override
	public void start() {
		notifyProgress(100, 0);
		// 8192 here is the retry budget passed as redirected, not a buffer size.
		downloadFile(resumeInfo.getPosition(), 8192);
	}
}
