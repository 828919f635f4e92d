/*
 * Wraps SQLiteOpenHelper access for whole-table reads, equality-filtered reads, inserts, updates
 * and deletes. Filtered operations turn an array of column names into a "col=? and col=?" clause,
 * and its placeholders are bound in order from a matching value array. The list readers copy each
 * row into a map from column name to string value and close the cursor before returning. By
 * contrast, query and queryWhere return an open cursor that the caller must close. Writes and list
 * reads serialize on one shared static lock; the raw cursor methods do not.
 */
package app.util2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
	/**
	 * One monitor shared by every synchronized block in this class, so list reads and writes from
	 * different threads run one at a time.
	 */
	private final static byte[] LOCK = new byte[] { 1 };

	private static void closeCursor(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	/**
	 * Pairs keys and values by index, so values must be at least as long as keys or an
	 * ArrayIndexOutOfBoundsException is thrown; a repeated key keeps its last value.
	 */
	public static ContentValues toContentValues(String[] keys, String[] values) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < keys.length; i++)
			cv.put(keys[i], values[i]);
		return cv;
	}

	public static Cursor query(Context context,SQLiteOpenHelper dbHelper, String table) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(table, null, null,
				null, null, null, null);
		return cursor;
	}

	public static Cursor queryWhere(Context context,SQLiteOpenHelper dbHelper, String table, String[] where,
			String[] whereValue) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The whereValue entries are bound in the same order as the column names in where.
		Cursor cursor = db.query(table, null, buildWhereClause(where),
				whereValue, null, null, null);
		return cursor;
	}

	public static List<Map<String, String>> queryList(Context context, SQLiteOpenHelper dbHelper, String table) {
		synchronized (LOCK) {
			Cursor cursor = query(context,dbHelper,  table);
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			int count = cursor.getCount();
			String[] names = cursor.getColumnNames();
			for (int i = 0; i < count; i++) {
				// Rows are visited by absolute position from 0 to count-1, so the cursor's
				// starting position does not matter.
				cursor.moveToPosition(i);
				Map<String, String> item = new HashMap<String, String>();
				for (int j = 0; j < names.length; j++) {
					String key = names[j];
					// Each column is read as a string, so numeric columns come back in text form
					// and SQL NULL becomes a null map value.
					String value = cursor.getString(j);
					item.put(key, value);
				}
				items.add(item);
			}
			// The cursor is closed before returning, and the caller receives only the copied maps.
			closeCursor(cursor);
			return items;
		}
	}

	public static List<Map<String, String>> queryListWhere(Context context,SQLiteOpenHelper dbHelper, String table,
			String[] where, String[] whereValue) {
		synchronized (LOCK) {
			Cursor cursor = queryWhere(context, dbHelper,  table, where,
					whereValue);
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			int count = cursor.getCount();
			String[] names = cursor.getColumnNames();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				Map<String, String> item = new HashMap<String, String>();
				for (int j = 0; j < names.length; j++) {
					String key = names[j];
					String value = cursor.getString(j);
					item.put(key, value);
				}
				items.add(item);
			}
			closeCursor(cursor);
			return items;
		}
	}

	public static void insert(Context context,SQLiteOpenHelper dbHelper, String table, ContentValues cv) {
		synchronized (LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.insert(table, null, cv);
		}
	}

	public static void update(Context context,SQLiteOpenHelper dbHelper, String table, String[] key,
			String[] value, String[] where, String[] whereValue) {
		synchronized (LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = DbUtils.toContentValues(key, value);
			// The set values come from key/value, and whereValue fills the placeholders of the
			// built clause in order.
			db.update(table, cv, buildWhereClause(where),
					whereValue);
		}
	}

	public static void delete(Context context,SQLiteOpenHelper dbHelper, String table, String[] where,
			String[] whereValue) {
		synchronized (LOCK) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(table, buildWhereClause(where), whereValue);
		}
	}

	/**
	 * For {"a","b"} the loop builds "a=? and b=? and ", and removing the last four characters
	 * leaves "a=? and b=? ". An empty array throws StringIndexOutOfBoundsException, because the
	 * delete would start at -4.
	 */
	public static String buildWhereClause(String[] where) {
		StringBuffer whereClause = new StringBuffer();
		for (int i = 0; i < where.length; i++) {
			whereClause.append(where[i] + "=? and ");
		}
		// drop the trailing "and "
		whereClause.delete(whereClause.length() - 4, whereClause.length());
		return whereClause.toString();
	}

}
