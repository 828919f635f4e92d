/*
 * SQLite helper for the search history table, used only through static methods that each open a
 * fresh helper and pass it to DbUtils to query, insert or delete rows.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

import app.util2.DbUtils;

/**
 * 搜索记录表：id、keywords
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "search_history";

    private SearchHistoryDbHelper(Context context) {
        // Uses the application context so a helper never holds an Activity; schema version 1 has
        // an empty onUpgrade.
        super(context.getApplicationContext(), "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // keywords has no uniqueness constraint, so repeating a search adds another row, and id is
        // assigned automatically.
        db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, keywords text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static List<Map<String, String>> getSearchHistory(Context context) {
        return DbUtils.queryList(context, new SearchHistoryDbHelper(context), TABLE);
    }

    public static void addSearchHistory(Context context, String keywords) {
        DbUtils.insert(context, new SearchHistoryDbHelper(context), TABLE,
                DbUtils.toContentValues(new String[]{"keywords"}, new String[]{keywords}));
    }

    public static void deleteSearchHistory(Context context, String id) {
        // id is passed as a string, the same form in which rows carry their values as Map<String,
        // String>.
        DbUtils.delete(context, new SearchHistoryDbHelper(context), TABLE, new String[]{"id"}, new String[]{id});
    }
}
