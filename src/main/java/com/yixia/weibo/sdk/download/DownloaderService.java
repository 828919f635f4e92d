/*
 * Runs downloads in a bound Android service and keeps their state in a table reached through
 * DownloaderProvider. Insert and restart calls read or write that table, then hand a DownloadJob
 * to a DownloadTaskManager under the URL as its key. Each job writes status, percent and rate back
 * to the URL's row and broadcasts its state changes. The resolver and task manager are set up in
 * onCreate, so the other methods depend on it having run. Most table-and-manager operations
 * synchronize on the service instance.
 */
package com.yixia.weibo.sdk.download;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import app.log.DownloadLogger;
import app.util2.PlaylistParser;

import java.io.File;
import java.util.HashMap;

public class DownloaderService extends Service {

	public static final String ACTION_DOWNLOAD_BROADCAST = "com.yixia.videoeditor.download.broadcast";

	protected static final String TAG = "DownloaderService";

	/**
	 * The same binder instance is returned to every client in onBind.
	 */
	private final IBinder binder = new DownloaderBinder(this);

	private ContentResolver contentResolver;

	/**
	 * Null before onCreate and after releaseDownloadManager; while it is null, startDownload
	 * submits nothing.
	 */
	private DownloadTaskManager downloadManager;

	private WifiStateReceiver wifiReceiver;

	@SuppressWarnings("rawtypes")
	private Class activityClass;
	
	private HashMap headers;

	public void onDownloadsChanged() {

	}
	/**
	 * The selection id>0 matches every row with a positive id; running jobs are not cancelled
	 * here.
	 */
	public void deleteAllDownloads(){
		if(contentResolver!=null){
			contentResolver.delete(DownloaderProvider.CONTENT_URI, DownloaderProvider.COLUMN_ID+">0", null);
		}
	}

	/**
	 * Each value is cancelled in the task manager first and then matched against both the URL and
	 * the file path columns, so passing either one removes the row. The change hook runs once
	 * after the whole loop.
	 */
	public void removeDownloads(String... urls) {

		if (urls != null) {
			for (String url : urls) {
				if (downloadManager != null) {
					downloadManager.cancel(url);
				}
				if (contentResolver != null) {
					contentResolver.delete(DownloaderProvider.CONTENT_URI,
							DownloaderProvider.COLUMN_URL + "=? OR "
									+ DownloaderProvider.COLUMN_DATA + "=?",
							new String[] { url, url });
				}
			}
			onDownloadsChanged();
		}
	}
	/**
	 * The type is joined into the selection text. Every row of that type is resubmitted unless it
	 * is running or pending, whatever its other status is.
	 */
	public void restartDownloadsOfType(int type){
		if (contentResolver == null) {
			return;
		}
		synchronized (DownloaderService.this) {
			Cursor cursor = contentResolver.query(
					DownloaderProvider.CONTENT_URI,
					new String[] { DownloaderProvider.COLUMN_URL,
							DownloaderProvider.COLUMN_DATA },
					DownloaderProvider.COLUMN_TYPE + "="+type+" AND "+DownloaderProvider.COLUMN_STATUS
							+ " not in (" + DownloaderProvider.STATUS_RUNNING
							+ "," + DownloaderProvider.STATUS_PENDING + ")",
					null, null);
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {

					do {
						String url = cursor.getString(0);
						String filename = cursor.getString(1);
						startDownload(url, filename);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}
	/**
	 * Same as restartDownloadsOfType but for every type: each row that is neither running nor
	 * pending is submitted again with its stored URL and path.
	 */
	public void restartUnfinishedDownloads() {
		if (contentResolver == null) {
			return;
		}
		synchronized (DownloaderService.this) {
			Cursor cursor = contentResolver.query(
					DownloaderProvider.CONTENT_URI,
					new String[] { DownloaderProvider.COLUMN_URL,
							DownloaderProvider.COLUMN_DATA },
					DownloaderProvider.COLUMN_STATUS
							+ " not in ("
							+ DownloaderProvider.STATUS_RUNNING
							+ ","
							+ DownloaderProvider.STATUS_PENDING
							+ ")", null, null);
			if (cursor != null && !cursor.isClosed()) {
				if (cursor.moveToFirst()) {

					do {
						String url = cursor.getString(0);
						String filename = cursor.getString(1);
						startDownload(url, filename);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// Order matters: the resolver and task manager must both exist before the status reset
		// below and before any binder call arrives.
		DownloaderProvider.createDownloadDir();
		wifiReceiver = new WifiStateReceiver(this);
		registerReceiver(wifiReceiver, new IntentFilter(
				WifiManager.WIFI_STATE_CHANGED_ACTION));
		
		contentResolver = getContentResolver();

		this.activityClass = DownloadConfig.targetActivity;
		this.downloadManager = new DownloadTaskManager();
		// The task manager was just created, so no job is alive yet. Rows still marked running are
		// set to paused so that toggle and restart treat them as resumable.
		synchronized (DownloaderService.this) {
			ContentValues values = new ContentValues();
			values.put(DownloaderProvider.COLUMN_STATUS, DownloaderProvider.STATUS_PAUSED);
			try {
				contentResolver.update(DownloaderProvider.CONTENT_URI, values,
						DownloaderProvider.COLUMN_STATUS + "=" + DownloaderProvider.STATUS_RUNNING, null);
			} catch (Exception e) {
				DownloadLogger.debugException(e);
			}
		}
	}

	@Override
	public void onDestroy() {

		// Jobs are shut down before the Wi-Fi receiver is removed, so a late Wi-Fi event cannot
		// touch a released manager.
		releaseDownloadManager();
		unregisterReceiver(wifiReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		final boolean result = super.onUnbind(intent);
		// The service stops itself only when no job is busy, so active downloads keep it alive
		// after clients leave.
		if (!isDownloading()) {
			Log.i(TAG, "onUnbind - stopSelf");
			stopSelf();
		}
		return result;
	}

	/**
	 * Returns false and changes nothing when a row already has this URL. Otherwise it creates the
	 * directory, joins the path (directory "/sdcard/dl" and filename "a.zip" give
	 * "/sdcard/dl/a.zip"), stores number and type in the external-id and ext1 columns, and starts
	 * the job on that path.
	 */
	public boolean insertDownload(String name, String url, String thumb,
			String filename, String directory, int number, int type) {
		synchronized (DownloaderService.this) {
			Cursor cursor = contentResolver.query(
					DownloaderProvider.CONTENT_URI, null,
					DownloaderProvider.COLUMN_URL + "=?", new String[] { url },
					null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return false;
			}
			cursor.close();

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String data = new File(directory, filename).getPath();
			ContentValues values = new ContentValues();
			values.put(DownloaderProvider.COLUMN_TITLE, name);
			values.put(DownloaderProvider.COLUMN_THUMB, thumb);
			values.put(DownloaderProvider.COLUMN_URL, url);
			values.put(DownloaderProvider.COLUMN_DATA, data);
			values.put(DownloaderProvider.COLUMN_DIRECTORY, directory);
			values.put(DownloaderProvider.COLUMN_EXTERNAL_ID, number);
			values.put(DownloaderProvider.COLUMN_EXT1, type);
			contentResolver.insert(DownloaderProvider.CONTENT_URI, values);
			startDownload(url, data);
			return true;
		}
	}

	/**
	 * The values are inserted exactly as given. The URL and joined path go only to the job, so
	 * values must itself carry the URL column, or later lookups by URL will not find the row.
	 */
	public boolean insertDownload(String url, String filename,
			String directory, ContentValues values) {
		synchronized (DownloaderService.this) {
			Cursor cursor = contentResolver.query(
					DownloaderProvider.CONTENT_URI, null,
					DownloaderProvider.COLUMN_URL + "=?", new String[] { url },
					null);
			if (cursor.moveToFirst()) {
				cursor.close();
				DownloadLogger.warn("[DownloaderService]startDownload...url exsit!!!"+url);
				return false;
			}
			cursor.close();

			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String data = new File(directory, filename).getPath();
			contentResolver.insert(DownloaderProvider.CONTENT_URI, values);
			startDownload(url, data);
			return true;
		}
	}

	public void addDownload(String zipName, String zipUrl, String thumb,
			int imageCount, int topicId) {
		
		// The file name comes from PlaylistParser.toFileName(zipUrl) plus the zip suffix, placed
		// in the default download directory. A duplicate URL is ignored here, whereas the other
		// overloads toggle it.
		insertDownload(zipName, zipUrl, thumb,
				PlaylistParser.toFileName(zipUrl)
						+ DownloaderProvider.ZIP_SUFFIX,
				DownloaderProvider.DOWNLOAD_DIRECTORY, imageCount,
				topicId);
	}

	/**
	 * 添加下载任务，store放在哪个目录
	 * 
	 * @param zipName
	 *            文件标题，怎么显示的注意此标题
	 * @param zipUrl
	 *            要下载的内容的url
	 * @param thumb
	 *            缩略图URL
	 * @param fileName
	 *            文件名称
	 * @param directory
	 *            存放的目录
	 * @param imageCount
	 *            含有多少张图片
	 * @param type
	 *            文件的类型
	 */
	public void addDownload(String zipName, String zipUrl, String thumb,
			String fileName, String directory, int imageCount, int type) {

		// A false result means the URL is already in the table. Toggling then pauses it if it is
		// running and resubmits it otherwise.
		if (!insertDownload(zipName, zipUrl, thumb, fileName, directory,
				imageCount, type)) {
			// 重复下载
			toggleDownload(zipUrl);
		}
	}

	public void addDownload(String url, String filename, String directory,
			ContentValues values) {
		if (!insertDownload(url, filename, directory, values)) {
			// 重复下载
			toggleDownload(url);
		}

	}

	public void releaseDownloadManager() {
		synchronized (DownloaderService.this) {
			if (downloadManager != null) {
				downloadManager.shutdownAll();
				onDownloadsChanged();
			}
			// Cleared even when it was already null, so isDownloading reports false afterwards.
			this.downloadManager = null;
		}
	}

	public boolean isDownloading() {
		synchronized (DownloaderService.this) {
			return downloadManager != null && downloadManager.isBusy();
		}
	}

	public void stopDownload(final String url) {
		synchronized (DownloaderService.this) {
			final Cursor cursor = contentResolver.query(
					DownloaderProvider.CONTENT_URI, null,
					DownloaderProvider.COLUMN_URL + "=?", new String[] { url },
					null);
			// A URL with no row is left alone, even if a job with that key exists.
			boolean has = cursor.moveToFirst();
			cursor.close();
			if (has) {
				if (downloadManager != null) {
					boolean cancel = downloadManager.cancel(url);
					// The row is marked paused only when the manager reports that it cancelled a
					// job for this URL.
					if (cancel) {
						Log.e(TAG, "stopDownload success!");
						ContentValues values = new ContentValues();
						values.put(DownloaderProvider.COLUMN_STATUS,
								DownloaderProvider.STATUS_PAUSED);
						contentResolver.update(
								DownloaderProvider.CONTENT_URI, values,
								DownloaderProvider.COLUMN_URL + "=?",
								new String[] { url });
					}
				}
			}
		}
	}

	/**
	 * Wi-Fi 断开时暂停所有正在下载的任务
	 */
	public void pauseDownloads() {
		if (contentResolver == null) {
			return;
		}
		Cursor cursor = contentResolver.query(DownloaderProvider.CONTENT_URI,
				new String[] { DownloaderProvider.COLUMN_URL },
				DownloaderProvider.COLUMN_STATUS + "=" + DownloaderProvider.STATUS_RUNNING, null, null);
		if (cursor != null) {
			// Each URL goes through stopDownload, which queries the row again and pauses it only
			// if its job was cancelled.
			while (cursor.moveToNext()) {
				stopDownload(cursor.getString(0));
			}
			cursor.close();
		}
	}

	public void toggleDownload(final String url) {

		final Cursor cursor = contentResolver.query(
				DownloaderProvider.CONTENT_URI, null,
				DownloaderProvider.COLUMN_URL + "=?", new String[] { url }, null);
		// With no matching row, status stays -1 and name stays null, so the else branch submits
		// the URL with a null path.
		int status = -1;
		String name = null;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(cursor
					.getColumnIndex(DownloaderProvider.COLUMN_STATUS));
			name = cursor.getString(cursor
					.getColumnIndex(DownloaderProvider.COLUMN_DATA));
		}
		cursor.close();
		if (status == DownloaderProvider.STATUS_RUNNING) {
			stopDownload(url);
		} else {
			startDownload(url, name);
		}
	}

	public void resumeDownload(long id) {
		// Ids of zero or below are ignored. For a missing row, the url stays "" and the path stays
		// null, and both are still submitted.
		if (id > 0) {
			final Cursor cursor = contentResolver.query(
					ContentUris.withAppendedId(
							DownloaderProvider.CONTENT_URI, id), null, null,
					null, null);
			int status = -1;
			String name = null;
			String url = "";
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor
						.getColumnIndex(DownloaderProvider.COLUMN_STATUS));
				name = cursor.getString(cursor
						.getColumnIndex(DownloaderProvider.COLUMN_DATA));
				url = cursor.getString(cursor
						.getColumnIndex(DownloaderProvider.COLUMN_URL));
			}
			cursor.close();
			// A row that is already running is skipped, so no second job is queued for it.
			if (status != DownloaderProvider.STATUS_RUNNING) {
				startDownload(url, name);
			}
		}
	}

	private void startDownload(String url, String path) {
		if (downloadManager != null) {
			// The URL is the job key that cancel(url) uses later.
			downloadManager.submit(new DownloadJob(url, path), url);
		}
	}

	/**
	 * 一个下载任务：状态和进度写回下载表，并发出 ACTION_DOWNLOAD_BROADCAST
	 * （status 0 完成、1 下载中（inf 101，ext 百分比）、2 暂停、3 失败，与 ThemeDownloadReceiver 一致）
	 */
	private class DownloadJob implements Runnable, ProgressChecker, ProgressListener {
		private final String url;
		private final String path;

		DownloadJob(String url, String path) {
			this.url = url;
			this.path = path;
		}

		/**
		 * An unknown stream is reported through onProgress with value 0, so it reaches the table
		 * and the broadcast the same way other end codes do.
		 */
		@Override
		public void run() {
			try {
				Downloader.create(url, path, this, this).start();
			} catch (UnknownStreamException e) {
				onProgress(Downloader.ERROR_UNKNOWN, 0);
			}
		}

		@Override
		public boolean onProgress(int code, int value) {
			ContentValues values = new ContentValues();
			Intent intent = new Intent(ACTION_DOWNLOAD_BROADCAST).putExtra("url", url);
			// Example: code 101 with value 42 sets the row to running at 42 percent and broadcasts
			// status 1, inf 101 and ext 42L.
			if (code == 100 || code == 101) {
				values.put(DownloaderProvider.COLUMN_STATUS, DownloaderProvider.STATUS_RUNNING);
				values.put(DownloaderProvider.COLUMN_PERCENT, value);
				intent.putExtra("status", 1).putExtra("inf", code).putExtra("ext", (long) value);
			} else if (code == 102) {
				values.put(DownloaderProvider.COLUMN_DOWNLOAD_RATE, value);
			} else {
				int status = code == 103 ? 0 : code == -203 ? 2 : 3; // -203: 被中断
				values.put(DownloaderProvider.COLUMN_STATUS, status);
				// Completion forces the percent to 100, whatever the last progress value was.
				if (code == 103) {
					values.put(DownloaderProvider.COLUMN_PERCENT, 100);
				}
				intent.putExtra("status", status);
			}
			// Every code updates the row chosen by URL, even if that row has been deleted in the
			// meantime.
			contentResolver.update(DownloaderProvider.CONTENT_URI, values,
					DownloaderProvider.COLUMN_URL + "=?", new String[] { url });
			if (intent.hasExtra("status")) {
				sendBroadcast(intent);
			}
			return true;
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	public void setActivityClass(Class activityClass) {
		this.activityClass = activityClass;
	}
	
	/**
	 * The map is created on the first call, and a repeated key keeps only its latest value.
	 */
	public void putHeader(String key, String value){
		if (this.headers==null) {
			this.headers = new HashMap();
		}
		this.headers.put(key, value);
	}
}
