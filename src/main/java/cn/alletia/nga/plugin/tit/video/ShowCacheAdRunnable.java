/*
 * Callback that showAd passes to the loader; when run, it displays the queued ad through
 * showCacheAd.
 */
package cn.alletia.nga.plugin.tit.video;

final class ShowCacheAdRunnable implements Runnable
{
    private VideoAdController controller;
    ShowCacheAdRunnable(VideoAdController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void run()
    {
        controller.showCacheAd();
    }
}
