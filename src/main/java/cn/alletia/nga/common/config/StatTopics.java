package cn.alletia.nga.common.config;

/**
 * Topic names posted to the server's base URL.
 */
public final class StatTopics {
    public static final String policyTopic = "sdk.ad.policy";
    public static final String bidTopic = "sdk.ad.bid";
    public static final String statTopic = "sdk.ad.stat";

    private StatTopics() {
    }
}
