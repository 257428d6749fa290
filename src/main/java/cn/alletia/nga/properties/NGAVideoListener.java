/*
 * Video ad callbacks: preload, completion, close and coded errors.
 */
package cn.alletia.nga.properties;

public interface NGAVideoListener
{
    void onPreloadAd();

    void onCompletedAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
