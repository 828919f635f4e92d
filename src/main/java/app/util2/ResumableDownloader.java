/*
 * Downloads a URL into saveDir/fileName on the calling thread and resumes from the file's current
 * length through an HTTP Range header. It first checks the URL scheme, makes sure the directory
 * and file exist, and checks the network. It then sends a GET for "bytes=N-", and on a 206 reply
 * writes the body starting at offset N while reporting whole-number percentages. Bytes already
 * written stay on disk after a failure, so a later call continues from there. Requests go through
 * the shared client from HttpClientHolder, and abortRequest releases them.
 */
package app.util2;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

/**
 * @ClassName: ResumableDownloader
 * @Description: 断点续传
 */
public class ResumableDownloader {
	public static final int RESULT_OK = 0;
	public static final int RESULT_FILE_ERROR = 1;
	public static final int RESULT_NETWORK_ERROR = 2;
	/**
	 * Returned on HTTP 416, when the server rejects the requested byte range.
	 */
	public static final int RESULT_RANGE_ERROR = 3;

	private final static String TAG = "break_point_download";

	public static interface ProgressListener {
		void onProgress(int percent);
	}

	/**
	 * 单线程断点续传下载，阻塞
	 */
	public static int download(Context context, String url, String saveDir, String fileName, ProgressListener listener) {
		Logger.log(
				TAG,
				"进行断点续传下载，地址：" + url + "|文件：" + saveDir + fileName);
		// =======================基本配置====================
		HttpGet request = null;
		// =====================下载地址不合法====================
		if (url == null || url.trim().equals("")
				|| !(url.startsWith("https://") || url.startsWith("http://"))) {
			Logger.log(TAG, "下载地址不合法");
			return RESULT_NETWORK_ERROR;
		}
		// =====================文件位置准备====================
		File saveFile = null;
		saveFile = new File(saveDir, fileName);
		// An existing file is kept as is, and its contents are treated as the already-downloaded
		// prefix.
		if (!saveFile.exists()) {
			File dir = new File(saveDir);
			if (dir.exists() || dir.mkdirs()) {
				saveFile = new File(dir, fileName);
				if (!saveFile.exists())
					try {
						saveFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
						Logger.log(TAG, "下载失败，新建文件失败：\n" + e.getMessage());
						return RESULT_FILE_ERROR;
					}
				Logger.log(TAG, "没有可用断点续传文件，新建一个文件:"
						+ saveFile.toString());
			} else {
				Logger.log(TAG, "创建文件存放目录失败！");
				return RESULT_FILE_ERROR;
			}
		}
		// ===================== 网络准备 ====================
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.log(TAG, "没有可用网络连接，下载失败！");
			return RESULT_NETWORK_ERROR;
		}
		request = new HttpGet(url);
		// =====================http头部实现断点输出功能====================
		long breakpoint = 0l;
		// The file exists after the preparation step, so breakpoint is its length; a newly created
		// file gives 0 and a header of "bytes=0-".
		if (saveFile.exists() && saveFile.isFile()) {
			Logger.log(TAG, "该apk文件已经下载过一部分，从上次中断位置开始下载："
					+ saveFile.toString());
			breakpoint = saveFile.length();
			Logger.log(
					TAG,
					"断点位置：" + breakpoint + "b | " + breakpoint * 1.0f / 1024
							+ "k | " + breakpoint * 1.0f / 1024 / 1024 + "m");
		}
		request.addHeader("RANGE", "bytes=" + breakpoint + "-");
		int responseCode = -1;
		int status = RESULT_NETWORK_ERROR;
		HttpResponse response = null;
		try {
			response = HttpClientHolder.getClient().execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			status = RESULT_NETWORK_ERROR;
			abortRequest(request);
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			return status;
		}
		responseCode = response.getStatusLine().getStatusCode();
		// Only 206 Partial Content is accepted. A plain 200 full-body reply is treated as a
		// network error, so a whole file is never written after the bytes already on disk.
		if (responseCode == HttpStatus.SC_PARTIAL_CONTENT) {
			// ====================从响应获取输入流====================
			HttpEntity httpEntity = response.getEntity();
			// The content length covers only the remaining bytes, so adding breakpoint gives the
			// full size: with 4096 bytes on disk and 6144 sent, fileSize is 10240.
			long fileSize = httpEntity.getContentLength() + breakpoint;
			InputStream is = null;
			try {
				is = httpEntity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				abortRequest(request);
				return RESULT_NETWORK_ERROR;
			} catch (IOException e) {
				e.printStackTrace();
				abortRequest(request);
				return RESULT_NETWORK_ERROR;
			}

			// ====================定位下载文件偏移量====================
			byte[] buf = new byte[1024];
			RandomAccessFile randfile = null;
			try {
				randfile = new RandomAccessFile(saveFile, "rw");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				abortRequest(request);
				return RESULT_FILE_ERROR;
			}
			try {
				// Positions the write at the end of the existing data so the new bytes continue
				// the file instead of overwriting it.
				randfile.seek(breakpoint);
			} catch (IOException e) {
				e.printStackTrace();
				abortRequest(request);
				try {
					randfile.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				return RESULT_FILE_ERROR;
			}
			// ====================读取响应流写入文件====================
			int length;
			length = 0;
			int percent = 0;
			try {
				length = is.read(buf);
				while (length != -1) {
					randfile.write(buf, 0, length);
					breakpoint += length;
					if (listener != null) {
						// Continuing the example, one 1024-byte read moves breakpoint from 4096 to
						// 5120, which gives 5120*100/10240 = 50.
						int percentNow = (int) (breakpoint * 1.0f * 100 / fileSize);
						// The listener fires only when the integer percent changes, so it is
						// called at most about once per percent, not once per read.
						if (percent != percentNow) {
							percent = percentNow;
							listener.onProgress(percent);
						}
					}
					length = is.read(buf);
				}
				// Success is set only after read returns -1, meaning the server sent the whole
				// body.
				status = RESULT_OK;
			} catch (IOException e) {
				e.printStackTrace();
				Logger.log(TAG, "下载失败，从流中读取字节时候异常,保存下载文件位置，等待下次下载");
				status = RESULT_NETWORK_ERROR;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					randfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				abortRequest(request);
			}
		} else {
			Logger.log(TAG, "下载失败，返回码不是206");
			Logger.log(TAG, "返回码是：" + response.getStatusLine().getStatusCode());
			if (responseCode == 416) {
				status = RESULT_RANGE_ERROR;
				abortRequest(request);
			} else {
				status = RESULT_NETWORK_ERROR;
				abortRequest(request);
			}
		}
		return status;
	}

	/**
	 * Aborting drops the in-flight connection, and closing expired connections trims idle ones
	 * held by the shared client's connection manager.
	 */
	private static void abortRequest(HttpGet request) {
		if (request != null)
			request.abort();
		HttpClientHolder.getClient().getConnectionManager()
				.closeExpiredConnections();
	}
}
