/*
 * Counts analytics events in memory, persists the counts periodically as encrypted records, and
 * uploads merged records. logEvent builds a backtick-separated key from an action and its
 * arguments and increments that key's counter. flush moves all counters into AES-encrypted JSON
 * records: priority 2 for whitelisted actions and 3 for the rest. send drops rows older than seven
 * days, decrypts and sums the remaining rows, and posts them as a logs array. SendCallback then
 * deletes the sent rows when the server answers 200. The counters and lock are shared between the
 * threads calling logEvent and StatThread.
 */
package cn.alletia.nga.library.stat.sender;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.net.SiriusApi;
import cn.alletia.nga.common.net.dto.secure.Aes;
import cn.alletia.nga.library.prefs.ThreadLocalBuilders;
import cn.alletia.nga.library.stat.StatRecorder;
import cn.alletia.nga.library.database.InstanceProvider;
import cn.alletia.nga.library.database.StatTable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatSender extends StatTask {

    private static StatSender instance;
    private static StatTable dbHelper;
    /**
     * Maps an event key to the number of times it was logged since the last flush.
     */
    private final ConcurrentHashMap<String, Integer> counters;
    private final Object lock;
    private String logName = "sdk.biz.log";

    private StatSender(Context context) {
        super(context);
        this.counters = new ConcurrentHashMap(16, 0.9F, 1);
        this.lock = new Object();
    }

    /**
     * The database helper is created together with the singleton, so getDbHelper returns null
     * until getInstance has been called.
     */
    public static synchronized StatSender getInstance() {
        if (instance == null) {
            instance = new StatSender(AdManager.getInstance().getAppContext());
            dbHelper = new StatTable(AdManager.getInstance().getAppContext());
        }

        return instance;
    }

    public static StatTable getDbHelper() {
        return dbHelper;
    }

    public final void logEvent(String action, String act1) {
        this.logEvent(action, act1, null, null, null);
    }

    public final void logEvent(String action, String act1, String act2) {
        this.logEvent(action, act1, act2, null, null);
    }

    public final void logEvent(String action, String act1, String act2, String act3) {
        this.logEvent(action, act1, act2, act3, null);
    }

    public final void logEvent(String action, String act1, String act2, String act3, String act4) {
        // Null or empty arguments become empty fields. For example, logEvent("startup", "x")
        // produces "action=startup`a1=x`a2=`a3=`a4=`".
        StringBuilder builder = new StringBuilder();
        act1 = TextUtils.isEmpty(act1) ? "" : act1;
        act2 = TextUtils.isEmpty(act2) ? "" : act2;
        act3 = TextUtils.isEmpty(act3) ? "" : act3;
        act4 = TextUtils.isEmpty(act4) ? "" : act4;

        builder.append("action=").append(action).append('`').append("a1=").append(act1).append('`').append("a2=").append(act2).append('`').append("a3=").append(act3).append('`').append("a4=").append(act4).append('`');
        this.count(builder.toString());
    }

    public final void logEvent(String action, String act1, String act2, String act3, String act4, String act5) {
        StringBuilder builder = new StringBuilder();
        act1 = TextUtils.isEmpty(act1) ? "" : act1;
        act2 = TextUtils.isEmpty(act2) ? "" : act2;
        act3 = TextUtils.isEmpty(act3) ? "" : act3;
        act4 = TextUtils.isEmpty(act4) ? "" : act4;
        act5 = TextUtils.isEmpty(act5) ? "" : act5;
        builder.append("action=").append(action).append('`').append("a1=").append(act1).append('`').append("a2=").append(act2).append('`').append("a3=").append(act3).append('`').append("a4=").append(act4).append('`').append("a5=").append(act5).append('`');
        this.count(builder.toString());
    }

    /**
     * The get and put run under lock because ConcurrentHashMap alone does not make the
     * read-then-increment atomic. Without the lock, two threads logging the same key could lose a
     * count.
     */
    private void count(String event) {
        if (event != null) {
            synchronized (lock) {
                Integer freq = this.counters.get(event);
                try {
                    if (freq == null) {
                        this.counters.put(event, 1);
                    } else {
                        this.counters.put(event, freq + 1);
                    }
                } catch (OutOfMemoryError err) {
                    this.counters.clear();
                }
            }
        }
    }

    @Override
    public final void flush() {
        // An unlocked size check that skips work when nothing was logged. The drain itself happens
        // under lock.
        if (this.counters.size() != 0) {
            try {
                JSONObject inst = new JSONObject();
                JSONObject nonInst = new JSONObject();
                synchronized (this.lock) {
                    Iterator it = this.counters.keySet().iterator();

                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // Each key is removed as it is read, so anything logged after the drain
                        // starts a fresh count for the next flush.
                        int value = this.counters.remove(key).intValue();
                        // Takes the action name between the first '=' and the first backtick (char
                        // code 96). For example, "action=startup`a1=..." yields "startup".
                        if (StatWhitelist.isWhitelisted(key.substring(key.indexOf('=') + 1, key.indexOf(96)))) {
                            inst.put(key, value);
                        } else {
                            nonInst.put(key, value);
                        }
                    }
                }

                if (inst.length() > 0) {
                    // Whitelisted action counts are saved as one priority-2 record, and all other
                    // counts as one priority-3 record.
                    saveRecord(2, Aes.encrypt(inst.toString().getBytes(), Aes.key));
                }

                if (nonInst.length() > 0) {
                    saveRecord(3, Aes.encrypt(nonInst.toString().getBytes(), Aes.key));
                }

            } catch (OutOfMemoryError err) {
                this.counters.clear();
            } catch (Exception ex) {
                // not logged
            }
        }
    }

    @Override
    protected final void send(int priority) {
        try {
            // 604800000 ms is 7 × 24 × 3600 × 1000, which is seven days. Older rows are deleted
            // before the query runs.
            InstanceProvider.obtain(StatRecorder.class).deleteBefore(System.currentTimeMillis() - 604800000L);
            List list;
            StatRecorder recorder = InstanceProvider.obtain(StatRecorder.class);
            // Priority 1 selects every row. Any other value selects only rows with that priority.
            if (priority == 1) {
                list = recorder.query(null, null);
            } else {
                list = recorder.query("priority=?", new String[]{String.valueOf(priority)});
            }
            if (list != null && list.size() > 0) {
                HashMap logsMap = mergeCounts(list);
                if (logsMap.size() > 0) {
                    String logs = toJsonArray(logsMap);
                    // The ids come from the same list that was merged, so the later delete removes
                    // only rows included in this upload.
                    String ids = idList(list);
                    if (TextUtils.isEmpty(logs)) {
                        SdkUtils.logError("Stat# send no data");
                    } else {
                        JSONObject body = new JSONObject();

                        try {
                            body.put("logs", new JSONArray(logs));
                        } catch (JSONException ex) {
                            SdkUtils.logError(ex.getMessage());
                        }
                        // The upload happens only when an app key is set and AdManager is
                        // initialised. Otherwise the rows stay stored for a later send.
                        if (!TextUtils.isEmpty(AdManager.getInstance().getDeviceInfo().getAppKey()) && AdManager.getInstance().isInitialized()) {
                            body.put("appId", AdManager.getInstance().getAppId());
                            SiriusApi.postJson(logName, body, new SendCallback(this, ids));
                        }
                    }
                }
            }
        } catch (OutOfMemoryError err) {
            SdkUtils.logError(err.getMessage());
        } catch (Exception ex) {
            SdkUtils.logError(ex.getMessage());
        }

    }

    /**
     * Sums counts per event key across records. For example, rows {"k":2} and {"k":3} give k=5. A
     * JSONException from any row aborts the whole merge.
     */
    private static HashMap<String, Integer> mergeCounts(List<StatRecord> list) throws JSONException {
        HashMap logs = new HashMap();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            StatRecord rec = (StatRecord) it.next();
            String json = Aes.decrypt(rec.data, Aes.key);
            JSONObject counts = new JSONObject(json);
            Iterator keys = counts.keys();
            while (keys.hasNext()) {
                String evt = keys.next().toString();
                int newValue = counts.getInt(evt);
                Integer val = (Integer) logs.get(evt);
                if (val == null) {
                    logs.put(evt, newValue);
                } else {
                    logs.put(evt, val + newValue);
                }
            }
        }

        return logs;
    }

    /**
     * Each entry becomes the key, then "pv=", then the total, for example
     * "action=startup`a1=`a2=`a3=`a4=`pv=5". Because keys end with a backtick, pv is the last
     * field.
     */
    private static String toJsonArray(HashMap<String, Integer> logs) {
        JSONArray jsonArray = new JSONArray();
        StringBuilder logKey = ThreadLocalBuilders.obtain();
        Iterator it = logs.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            logKey.append((String) entry.getKey()).append("pv=").append(entry.getValue());
            jsonArray.put(logKey.toString());
            // The thread-local builder is cleared after each entry so the keys do not run
            // together.
            logKey.delete(0, logKey.length());
        }

        return jsonArray.toString();
    }

    private static void saveRecord(int priority, byte[] data) {
        InstanceProvider.obtain(StatRecorder.class).insert(new StatRecord(0, data, priority, System.currentTimeMillis()));
    }

    /**
     * Builds an SQL where clause such as "_id in (3,7)" by removing the trailing comma. send calls
     * it only with a non-empty list.
     */
    private static String idList(List<StatRecord> list) {
        StringBuilder idList = new StringBuilder();

        idList.append("_id in (");

        for (Iterator it = list.iterator(); it.hasNext(); idList.append(((StatRecord) it.next()).id).append(',')) {
            ;
        }

        return idList.deleteCharAt(idList.length() - 1).append(')').toString();
    }
}
