/*
 * Opens a SQLite database file and builds a videos table with its indexes and a delete trigger,
 * rebuilding everything from scratch on each version change.
 */
package com.yixia.weibo.sdk.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDbHelper extends SQLiteOpenHelper {

	DownloadDbHelper(Context context) {
		// Version 3: raising this number makes Android call onUpgrade on existing installs.
		super(context, "downloads.db", null, 3);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TRIGGER IF EXISTS video_cleanup");
		db.execSQL("DROP TABLE IF EXISTS videos");
		db.execSQL(DownloaderProvider.CREATE_TABLE_SQL);
		db.execSQL("CREATE UNIQUE INDEX index_videos_data ON videos(url);"
				+ "CREATE INDEX index_videos_status ON videos(status);"
				+ "CREATE INDEX index_videos_watched ON videos(watched);"
				+ "CREATE INDEX index_videos_name_key ON videos(title);");
		// On each row delete, the trigger passes the old row's _data value to _DELETE_FILE, which
		// the connection must provide when the trigger fires.
		db.execSQL("CREATE TRIGGER IF NOT EXISTS video_cleanup DELETE ON videos BEGIN SELECT _DELETE_FILE(old._data);END");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so every stored row is lost.
		onCreate(db);
	}
}
