/*
 * Opens the SQLite database that holds queued stat records and creates the stat table when the
 * database file is first made.
 */
package cn.alletia.nga.library.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class StatDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "nmall_provider.db";
    private static final int DB_VERSION = 6;

    public StatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: StatRecorder.query reads by index, with _id at 0, data 1, priority
        // 2, insert_time 3, extend1 4 and extend2 5.
        db.execSQL("CREATE TABLE IF NOT EXISTS stat" + "(" + "_id integer primary key AUTOINCREMENT,"
                + "data blob," + "priority int," + "insert_time long," + "extend1 int," + "extend2 text" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
