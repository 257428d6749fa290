/*
 * Video ad controls: preload, cache check and show, direct show, close, destroy.
 */
package cn.alletia.nga.properties;

public interface NGAVideoController extends NGAdController
{
    void preloadAd();

    boolean hasCacheAd();

    void showCacheAd();

    void showAd();

    void closeAd();

    void destroyAd();
}
