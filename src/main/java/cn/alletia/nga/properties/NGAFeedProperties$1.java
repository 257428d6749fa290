package cn.alletia.nga.properties;

/**
 * Fallback listener with no side effects. onCloseAd returns false.
 */
final class NGAFeedProperties$1 implements NGAFeedListener
{

    NGAFeedProperties$1()
    {
    }

    @Override
    public final void onGetAdController(NGAdController ngadcontroller)
    {
    }

    @Override
    public final void onShowAd()
    {
    }

    @Override
    public final boolean onCloseAd()
    {
        return false;
    }

    @Override
    public final void onErrorAd(int i, String s)
    {
    }

    @Override
    public final void onClickAd()
    {
    }
}
