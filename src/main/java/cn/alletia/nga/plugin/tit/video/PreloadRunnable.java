/*
 * Callback that preloadAd passes to the loader; when run, it notifies the ad listener through
 * onPreloadAd.
 */
package cn.alletia.nga.plugin.tit.video;

final class PreloadRunnable implements Runnable
{
    private VideoAdController controller;

    PreloadRunnable(VideoAdController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        controller.manager.properties.getListener().onPreloadAd();
    }
}
