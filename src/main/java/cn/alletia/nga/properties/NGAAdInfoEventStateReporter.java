/*
 * Callback taking an int code and an event string for one ad.
 */
package cn.alletia.nga.properties;

public interface NGAAdInfoEventStateReporter
{
    void onEvent(int what, String event);
}
