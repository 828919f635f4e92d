/*
 * Content provider over one SQLite table of download records, reached through content URIs for the
 * whole table or for one row by id, plus static helpers for the on-disk download directory. query,
 * insert, update and delete route each URI through URI_MATCHER and reject other URIs; insert and
 * update stamp creation and update times, and each successful write notifies observers. delete
 * first queries the matching rows so it can remove each row's file or folder from disk along with
 * the row. onCreate builds the download directory and the DownloadDbHelper that supplies the
 * database.
 */
package com.yixia.weibo.sdk.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import app.util2.PlaylistParser;

import java.io.File;

public class DownloaderProvider extends ContentProvider {

	public static final String DATABASE_NAME = "downloads.db";
	public static final int DATABASE_VERSION = 3;
	public static final String TABLE_NAME = "videos";
	/**
	 * CONTENT_URI and URI_MATCHER are built from this value when the class loads, so assigning it
	 * later does not change them.
	 */
	public static String AUTHORITY = DownloadConfig.downloaderPackage;
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/videos");
	private static final UriMatcher URI_MATCHER;

	private static final int VIDEOS = 10;
	private static final int VIDEO_ID = 11;

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "videos", VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "videos/#", VIDEO_ID);
	}

	public static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/vnd.yixia.videos";
	public static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/vnd.yixia.video";

	/**
	 * Built once at class load from the external storage root and the app package.
	 */
	public static final String DOWNLOAD_DIRECTORY = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/"
			+ DownloadConfig.appPackage + "/downloads/";

	public static final String ZIP_SUFFIX = ".zip";
	/**
	 * Lower status values come first (pending 0 through failed 4), then unwatched before watched,
	 * then newest first; queries use this only when a caller passes it as sort.
	 */
	public static final String SORT_ORDER = DownloaderProvider.COLUMN_STATUS + " ASC, "
			+ DownloaderProvider.COLUMN_WATCHED + " ASC, "
			+ DownloaderProvider.COLUMN_CREATED_TIME + " DESC";

	// 状态
	public static final int STATUS_PENDING = 0;// 等待下载
	public static final int STATUS_RUNNING = 1;// 正在下载
	public static final int STATUS_PAUSED = 2;// 暂停下载
	public static final int STATUS_FINISHED = 3;// 完成
	public static final int STATUS_FAILED = 4;// 失败

	// 字段
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_DATA = "_data";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_CREATED_TIME = "created_time";
	public static final String COLUMN_UPDATED_TIME = "updated_time";
	public static final String COLUMN_PERCENT = "percent";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_WATCHED = "watched";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_DOWNLOAD_RATE = "download_rate";
	public static final String COLUMN_DIRECTORY = "_directory";
	public static final String COLUMN_EXTERNAL_ID = "external_id";
	public static final String COLUMN_EXT1 = "ext1";
	public static final String COLUMN_EXT2 = "ext2";
	public static final String COLUMN_EXT3 = "ext3";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CATEGORY = "category";

	/**
	 * Twenty columns follow the table name in the same order as the placeholders. status defaults
	 * to 4, STATUS_FAILED, so a row inserted without a status reads as failed; watched,
	 * external_id, ext1, size, duration and type default to 0.
	 */
	static final String CREATE_TABLE_SQL = String
			.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER, %s INTEGER DEFAULT 0,  %s INTEGER DEFAULT 4, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s TEXT);",
					TABLE_NAME, COLUMN_ID, COLUMN_URL, COLUMN_DATA,
					COLUMN_TITLE, COLUMN_THUMB, COLUMN_CREATED_TIME,
					COLUMN_UPDATED_TIME, COLUMN_PERCENT, COLUMN_DOWNLOAD_RATE,
					COLUMN_WATCHED, COLUMN_STATUS, COLUMN_DIRECTORY,
					COLUMN_EXTERNAL_ID, COLUMN_EXT1, COLUMN_SIZE,
					COLUMN_DURATION, COLUMN_TYPE, COLUMN_CATEGORY,
					COLUMN_EXT2, COLUMN_EXT3);

	private ContentResolver contentResolver;
	private DownloadDbHelper databaseHelper;

	/**
	 * Combines the download directory, PlaylistParser.toFileName of the URL and .zip; it does not
	 * create the directory, which createDownloadDir does.
	 */
	public static String getZipPath(String zipUrl) {
		StringBuilder b = new StringBuilder(DOWNLOAD_DIRECTORY);
		b.append(PlaylistParser.toFileName(zipUrl));
		b.append(ZIP_SUFFIX);
		return b.toString();
	}

	public static void createDownloadDir() {
		File dir = new File(DOWNLOAD_DIRECTORY);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Deletes depth first, removing files and subfolders before their parent, because a non-empty
	 * directory cannot be deleted; a plain file or a missing path is left untouched.
	 */
	public static void deleteRecursively(File dir) {
		if (dir.exists() && dir.isDirectory()) {
			final File[] files = dir.listFiles();
			for (final File f : files) {
				if (f.isDirectory()) {
					deleteRecursively(f);
				}
				f.delete();
			}
			dir.delete();
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		Cursor c = null;
		try {
			// Querying through this provider applies the same URI rules, including the id filter
			// for videos/#, and returns the file paths needed below.
			c = query(uri, new String[] { COLUMN_ID, COLUMN_DATA }, where,
					whereArgs, null);
			if (c.moveToFirst()) {
				SQLiteDatabase db = databaseHelper.getWritableDatabase();
				do {
					db.beginTransaction();
					try {
						// Each row is removed in its own transaction, so rows deleted earlier stay
						// deleted if a later one fails.
						db.delete(TABLE_NAME, COLUMN_ID + "=" + c.getLong(0),
								null);
						String url = c.getString(1);
						if (!TextUtils.isEmpty(url)) {
							File f = new File(url);
							if (f.exists()) {
								if (f.isDirectory()) {
									deleteRecursively(f);
								} else {
									f.delete();
									// A single file also loses its sibling with the .obj suffix,
									// for example a.mp4 together with a.mp4.obj.
									f = new File(url + ".obj");
									f.delete();
								}
							}
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} while (c.moveToNext());
			}
			contentResolver.notifyChange(uri, null);
			// Returns the number of rows the query matched, not the counts from db.delete; when
			// nothing matched it returns zero, and observers are still notified.
			return c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		String s = null;
		switch (URI_MATCHER.match(uri)) {
		case VIDEOS:
			s = MIME_TYPE_DIR;
			break;
		case VIDEO_ID:
			s = MIME_TYPE_ITEM;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return s;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri u = null;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Modifies the caller's ContentValues: created_time is set to now, overwriting any value
		// passed in.
		values.put(COLUMN_CREATED_TIME, Long.valueOf(System.currentTimeMillis()));
		// Only the table URI accepts inserts; a videos/# URI falls to default and throws.
		switch (URI_MATCHER.match(uri)) {
		case VIDEOS:
			long id = db.insert(TABLE_NAME, COLUMN_TITLE, values);
			// db.insert returns -1 on failure, which this check turns into an SQLException.
			if (id > 0) {
				u = ContentUris.withAppendedId(CONTENT_URI, id);
				// Observers are notified on the new row's URI, for example .../videos/7 for id 7.
				contentResolver.notifyChange(u, null);
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return u;
	}

	@Override
	public boolean onCreate() {
		createDownloadDir();
		// The resolver and helper are cached here for the other methods, which rely on onCreate
		// having run first.
		contentResolver = getContext().getContentResolver();
		databaseHelper = new DownloadDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] proj, String select,
			String[] selectArgs, String sort) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
		case VIDEOS:
			builder.setTables(TABLE_NAME);
			break;
		case VIDEO_ID:
			builder.setTables(TABLE_NAME);
			builder.appendWhere(COLUMN_ID + "=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// sort is passed through unchanged, so SORT_ORDER is not applied unless the caller
		// supplies it.
		return builder.query(databaseHelper.getReadableDatabase(), proj,
				select, selectArgs, null, null, sort);
	}

	@Override
	public int update(Uri uri, ContentValues values, String select,
			String[] selectArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Every update, whatever its URI, stamps updated_time on the caller's ContentValues.
		values.put(COLUMN_UPDATED_TIME, Long.valueOf(System.currentTimeMillis()));
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case VIDEOS:
			count = db.update(TABLE_NAME, values, select, selectArgs);
			break;
		case VIDEO_ID:
			String segment = uri.getPathSegments().get(1);
			// With select status=? and id 42 the clause becomes _id=42 AND (status=?), and
			// selectArgs binds only to the select part.
			count = db.update(TABLE_NAME, values,
					COLUMN_ID
							+ "="
							+ segment
							+ (TextUtils.isEmpty(select) ? "" : " AND ("
									+ select + ")"), selectArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when count is 0.
		contentResolver.notifyChange(uri, null);
		return count;
	}

}
