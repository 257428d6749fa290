/*
 * One stored stats row. data holds AES-encrypted JSON event counts. priority is 2 for whitelisted
 * actions and 3 for others. timestamp is the insertion time in milliseconds, which StatSender uses
 * to expire rows after seven days.
 */
package cn.alletia.nga.library.stat.sender;

public final class StatRecord {

    public int id;
    public byte[] data;
    public int priority;
    public long timestamp;
    public int extraInt;
    public String extraStr;

    public StatRecord(int id, byte[] data, int priority, long timestamp) {
        this.id = id;
        this.data = data;
        this.priority = priority;
        this.timestamp = timestamp;
    }

    public StatRecord(int id, byte[] data, int priority, long timestamp, int extraInt, String extraStr) {
        this(id, data, priority, timestamp);
        this.extraInt = extraInt;
        this.extraStr = extraStr;
    }
}
