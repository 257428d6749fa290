/*
 * Event kinds reported to stats, each holding the string getValue returns for it. They span SDK
 * setup and init, ad requests, fetch outcomes, display and user interaction, downloads and their
 * results, and video playback stages.
 */
package cn.alletia.nga.stat;

public enum EventType {

    SETUP("setup"),
    ACTIVE("active"),
    APPLIST("applist"),
    REQUEST("request"),
    ATTACH("attach"),
    CLICK("click"),
    CLOSE("close"),
    DOWNLOAD("download"),
    DOWNLOAD_FAIL("download_fail"),
    DOWNLOAD_SO("download_so"),
    DOWNLOAD_SUCCESS("download_success"),
    FETCH_FAIL("fetch_fail"),
    FETCH_SUCCESS("fetch_success"),
    IMP(""),
    INIT_FAIL("init_fail"),
    INIT_SUCCESS("init_success"),
    UN7Z_SO_FAIL(""),
    UN7Z_SO_SUCCESS("un7z_so_success"),
    VIDEO_CANCEL("video_cancel"),
    VIDEO_PRE_PLAY("video_pre_play"),
    VIDEO_PLAY_FAIL("video_play_fail"),
    VIDEO_PLAY_SUCCESS("video_play_success");

    private String value;

    EventType(String eventType) {
        this.value = eventType;
    }

    public final String getValue() {
        return value;
    }
}
