/*
 * Exercises the stat pipeline from both ends. Events go in through StatSender.logEvent, and flush
 * writes them as encrypted rows through the StatRecorder that InstanceProvider supplies. The
 * background thread posts them to sdk.biz.log, and DeleteStatTask removes rows by id. Helpers
 * decrypt every stored row and scan every request the AdServer received, matching on a sid made
 * unique per test. Tests that must read rows before the thread sends them hold
 * TestSupport.statsLock while logging, flushing and querying.
 */
package cn.alletia.nga.library.stat.sender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.net.dto.secure.Aes;
import cn.alletia.nga.library.database.InstanceProvider;
import cn.alletia.nga.library.stat.StatRecorder;
import cn.alletia.stub.server.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Events counted, flushed AES-encrypted into SQLite, sent to sdk.biz.log, deleted on a 200. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static StatRecorder recorder() {
        // Each call asks InstanceProvider again, so no recorder is cached in the test.
        return InstanceProvider.obtain(StatRecorder.class);
    }

    /** The stored records (decrypted with the native key) that mention text. */
    private static List<StatRecord> stored(String text) {
        List<StatRecord> found = new ArrayList<>();
        // query(null, null) is used to fetch every row. Filtering happens here on the decrypted
        // text, so a per-test sid picks out only that test's rows.
        for (StatRecord record : recorder().query(null, null)) {
            // String.valueOf turns a null decrypt result into the text null, which simply fails to
            // match.
            if (String.valueOf(Aes.decrypt(record.data, Aes.key)).contains(text)) {
                found.add(record);
            }
        }
        return found;
    }

    private static boolean logged(String line) {
        // A match needs the exact log line inside data.logs and the test app id in data.appId of
        // the same request.
        for (AdServer.Request request : AdServer.received("sdk.biz.log")) {
            try {
                JSONObject data = new JSONObject(request.json).getJSONObject("data");
                JSONArray logs = data.getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) {
                    if (line.equals(logs.getString(i)) && AdServer.APP_ID.equals(data.getString("appId"))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // BooleanSupplier can't throw checked exceptions, so a body that is not the
                // expected JSON fails the test through an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** The stats thread (started by the SDK init, every 10 s, sends at most every 30 s) does it all. */
    @Test
    public void statThreadSendsLoggedEventAndDeletesIt() {
        assertTrue(TestSupport.sdkReady());
        // nanoTime makes the sid unique, so rows or log lines left by earlier tests can't satisfy
        // the checks.
        String sid = "sid" + System.nanoTime();
        StatSender.getInstance().logEvent("imp", "1", sid);
        // The expected line joins the fields with backticks: the action, a1 from the second
        // argument, a2 the sid, empty a3 and a4, and pv the count 1.
        BooleanSupplier sent = () -> logged("action=imp`a1=1`a2=" + sid + "`a3=`a4=`pv=1");
        // Up to three waitFor calls run in a row, since a send can lag the event by up to the 30 s
        // send interval.
        assertTrue(TestSupport.waitFor(sent) || TestSupport.waitFor(sent) || TestSupport.waitFor(sent));
        // Once the send has been seen, the rows carrying this sid must disappear, which shows the
        // delete after the server's answer ran.
        assertTrue(TestSupport.waitFor(() -> stored(sid).isEmpty()));
    }

    /** flush merges identical events and splits whitelisted ones (priority 2) from the rest (3). */
    @Test
    public void flushMergesEventsAndSplitsByWhitelist() throws Exception {
        assertTrue(TestSupport.sdkReady());
        String sid = "sid" + System.nanoTime();
        StatSender sender = StatSender.getInstance();
        List<StatRecord> records;
        // Holding the lock keeps the stats thread from flushing or sending in between. The flush
        // here then sees all four events, and the rows are still there to read.
        synchronized (TestSupport.statsLock()) {
            for (int i = 0; i < 3; i++) {
                sender.logEvent("imp", sid);
            }
            sender.logEvent("startup", sid);
            sender.flush();
            records = stored(sid);
        }
        // Worked example: the three imp events merge into one row with count 3. The whitelisted
        // startup event gets its own row, which makes two rows.
        assertEquals(2, records.size());
        for (StatRecord record : records) {
            JSONObject counts = new JSONObject(Aes.decrypt(record.data, Aes.key));
            assertEquals(1, counts.length());
            String event = counts.keys().next();
            assertEquals(event.startsWith("action=startup`") ? 2 : 3, record.priority);
            assertEquals(event.startsWith("action=startup`") ? 1 : 3, counts.getInt(event));
        }
    }

    /** A sent batch's id list deletes exactly its records. */
    @Test
    public void deleteTaskRemovesListedRecordsOnly() {
        assertTrue(TestSupport.sdkReady());
        List<StatRecord> records = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Rows are inserted directly, bypassing StatSender, each with priority 3 and encrypted
            // empty JSON; insert returns the new row id.
            long id = recorder().insert(new StatRecord(0, Aes.encrypt("{}".getBytes(), Aes.key), 3, System.currentTimeMillis()));
            // These copies keep only the returned id, with null data and zero time.
            records.add(new StatRecord((int) id, null, 3, 0));
        }
        delete(records.subList(0, 2));
        List<Integer> left = new ArrayList<>();
        for (StatRecord record : recorder().query(null, null)) {
            left.add(record.id);
        }
        // The first two ids are gone and the third remains, so the delete removed exactly the
        // listed ids.
        assertFalse(left.contains(records.get(0).id) || left.contains(records.get(1).id));
        assertTrue(left.contains(records.get(2).id));
        // The remaining row is deleted too, so it doesn't linger in the table other tests read.
        delete(records.subList(2, 3));
    }

    private static void delete(List<StatRecord> batch) {
        // idList is private in StatSender, so ReflectionHelpers calls it to build the id string
        // the delete task takes.
        String ids = ReflectionHelpers.callStaticMethod(StatSender.class, "idList",
                ReflectionHelpers.ClassParameter.from(List.class, batch));
        // run is called directly on this thread, so the rows are already gone when the query above
        // runs.
        new DeleteStatTask(StatSender.getInstance(), 0, ids).run();
    }
}
