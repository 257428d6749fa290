/*
 * Stores and reads StatRecord rows through the StatTable obtained from StatSender, converting
 * between record fields and the stat table's columns. Every method catches and logs errors instead
 * of throwing, so callers see -1, an empty list or 0 on failure. The constructor is private, so
 * only reflective creation such as InstanceProvider.obtain can build it.
 */
package cn.alletia.nga.library.stat;

import android.content.ContentValues;
import android.database.Cursor;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.library.stat.sender.StatRecord;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.library.database.StatTable;

import java.util.ArrayList;
import java.util.List;

/**
 * notes : 数据库操作
 */
public class StatRecorder {
    private StatTable store;

    private StatRecorder() {
        AdManager.getInstance().getAppContext();
        // 初始化数据库
        StatSender.getInstance();
        store = StatSender.getDbHelper();
    }

    public final long insert(StatRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put("data", record.data);
            values.put("priority", record.priority);
            values.put("insert_time", record.timestamp);
            values.put("extend1", record.extraInt);
            values.put("extend2", record.extraStr);
            // Returns the new row id, or -1 from SQLite if the insert fails.
            return store.insert(values);
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        } catch (OutOfMemoryError error) {
            SdkUtils.logError(error.toString());
        }
        // Reached only after an exception or OutOfMemoryError has been logged.
        return -1;
    }

    public final List<StatRecord> query(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        List<StatRecord> result = new ArrayList<StatRecord>();
        try {
            cursor = store.query(null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Columns are read by position, matching the CREATE TABLE order in
                    // StatDbHelper: a row (7, blob, 2, 1500, 0, null) becomes StatRecord(7, blob,
                    // 2, 1500, 0, null).
                    int id = cursor.getInt(0);
                    byte[] data = cursor.getBlob(1);
                    int priority = cursor.getInt(2);
                    long insertTime = cursor.getLong(3);
                    int extra1 = cursor.getInt(4);
                    String extra2 = cursor.getString(5);
                    StatRecord statRecord = new StatRecord(id, data, priority, insertTime, extra1, extra2);
                    result.add(statRecord);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        } finally {
            // Closed on every path, including errors, so no cursor stays open; the result may hold
            // rows read before a failure.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public final int deleteWhere(String selection) {
        int result = 0;
        try {
            result = store.delete(selection + "", null);
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        }
        return result;
    }

    public final int deleteBefore(long timestamp) {
        int result = 0;
        try {
            StringBuilder where = new StringBuilder();
            where.append("insert_time<").append(timestamp);
            // For timestamp 1500 the clause is insert_time<1500, so a row stamped exactly 1500 is
            // kept.
            result = store.delete(where.toString(), null);
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        }
        return result;
    }
}
