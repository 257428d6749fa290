/*
 * Holds a welcome ad request's properties with a container; only the listener is stored, and the
 * controller methods keep nothing.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Keeps no controller: the welcome ad closes by itself.
 */
public class NGAWelcomeProperties extends NGAProperties<NGAdController, NGAWelcomeListener>
{
    private NGAWelcomeListener listener;

    public NGAWelcomeProperties(Activity activity, String appId, String positionId, ViewGroup container)
    {
        super(activity, appId, positionId, container);
    }

    /**
     * Discards its argument, so a controller set here is lost.
     */
    @Override
    public void setController(NGAdController controller)
    {
    }

    /**
     * Always null, even after setController.
     */
    @Override
    public NGAdController getController()
    {
        return null;
    }

    @Override
    public void setListener(NGAWelcomeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public NGAWelcomeListener getListener()
    {
        return listener;
    }
}
