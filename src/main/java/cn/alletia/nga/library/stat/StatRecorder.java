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
            return store.insert(values);
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        } catch (OutOfMemoryError error) {
            SdkUtils.logError(error.toString());
        }
        return -1;
    }

    public final List<StatRecord> query(String selection, String[] selectionArgs) {
        Cursor mCursor = null;
        List<StatRecord> result = new ArrayList<StatRecord>();
        try {
            mCursor = store.query(null, selection, selectionArgs, null);
            if (mCursor != null && mCursor.moveToFirst()) {
                while (!mCursor.isAfterLast()) {
                    int id = mCursor.getInt(0);
                    byte[] data = mCursor.getBlob(1);
                    int priority = mCursor.getInt(2);
                    long insertTime = mCursor.getLong(3);
                    int extra1 = mCursor.getInt(4);
                    String extra2 = mCursor.getString(5);
                    StatRecord statRecord = new StatRecord(id, data, priority, insertTime, extra1, extra2);
                    result.add(statRecord);
                    mCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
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
            StringBuilder sbBullet = new StringBuilder();
            sbBullet.append("insert_time<").append(timestamp);
            result = store.delete(sbBullet.toString(), null);
        } catch (Exception e) {
            SdkUtils.logError(e.toString());
        }
        return result;
    }
}
