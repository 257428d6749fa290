/*
 * Names the actions whose counts StatSender files as priority-2 records. Any action not listed
 * goes to priority 3. Only the presence of a name matters, because isWhitelisted ignores the
 * mapped value. Matching is exact and case-sensitive against the text between "action=" and the
 * first backtick of an event key.
 */
package cn.alletia.nga.library.stat.sender;

import java.util.HashMap;
import java.util.Map;

final class StatWhitelist {
    private static final Map<String, Integer> whitelist = new HashMap();

    static {
        whitelist.put("startup", Integer.valueOf(2));
        whitelist.put("err_uuid", Integer.valueOf(2));
        whitelist.put("activate", Integer.valueOf(2));
        whitelist.put("msg_request", Integer.valueOf(2));
        whitelist.put("btn_down", Integer.valueOf(2));
        whitelist.put("btn_delete", Integer.valueOf(2));
        whitelist.put("downsuccess", Integer.valueOf(2));
        whitelist.put("downloadfailed", Integer.valueOf(2));
        whitelist.put("breakdown", Integer.valueOf(2));
        whitelist.put("jnibreakdown", Integer.valueOf(2));
        whitelist.put("btn_play", Integer.valueOf(2));
        whitelist.put("detail_game", Integer.valueOf(2));
        whitelist.put("ipc_conn", Integer.valueOf(2));
    }

    /**
     * A name not in the map, including null, returns false.
     */
    public static boolean isWhitelisted(String event) {
        return whitelist.get(event) != null;
    }
}
