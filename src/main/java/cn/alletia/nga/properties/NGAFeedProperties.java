/*
 * Feed-ad settings that hold the ad listener only through a weak reference. getListener falls back
 * to a shared do-nothing listener when none was set or the set one has been collected, so callers
 * need no null check. No controller is stored: setController ignores its argument and
 * getController returns null.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class NGAFeedProperties extends NGAProperties<NGAFeedController, NGAFeedListener>
{
    private static final NGAFeedListener EMPTY_LISTENER;
    private WeakReference<NGAFeedListener> listener;

    static
    {
        EMPTY_LISTENER = new EmptyFeedListener();
    }

    public NGAFeedProperties(Activity activity, String appId, String positionId)
    {
        super(activity, appId, positionId, null);
    }

    @Override
    public void setController(NGAFeedController controller)
    {
    }

    @Override
    public NGAFeedController getController()
    {
        return null;
    }

    @Override
    public void setListener(NGAFeedListener listener)
    {
        // Only a weak reference is kept, so the caller must hold its own strong reference.
        // Otherwise, once the listener is collected, callbacks go to the empty listener.
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public NGAFeedListener getListener()
    {
        NGAFeedListener feedListener = null;
        if(listener != null)
            feedListener = listener.get();
        if(feedListener == null)
            feedListener = EMPTY_LISTENER;
        return feedListener;
    }

    private static final class EmptyFeedListener implements NGAFeedListener
    {

        EmptyFeedListener()
        {
        }

        @Override
        public final void onGetAdController(NGAdController controller)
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
        public final void onErrorAd(int code, String message)
        {
        }

        @Override
        public final void onClickAd()
        {
        }
    }
}
