/*
 * Wraps one writable connection to the stat table. The constructor opens it, which runs
 * StatDbHelper.onCreate when the database file is new, and each method then works on that table
 * only.
 */
package cn.alletia.nga.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Description :数据库连接和 stat 表操作
 */
public final class StatTable {
    private StatDbHelper helper;
    private SQLiteDatabase database;

    public StatTable(Context context) {
        helper = new StatDbHelper(context);
        database = helper.getWritableDatabase();
    }

    public final long insert(ContentValues value) {
        return database.insert("stat", null, value);
    }

    public final int delete(String whereClause, String[] whereArgs) {
        return database.delete("stat", whereClause, null);
    }

    public final Cursor query(String[] columns, String selection, String[] selectionArgs, String limit) {
        // Selects every column in table order, which StatRecorder.query relies on when it reads
        // values by index.
        return database.query("stat", null, selection, selectionArgs, null, null, null);
    }

}
