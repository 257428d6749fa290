/*
 * Holds a video ad request's properties without a container: null is passed to NGAProperties, and
 * the typed controller and listener sit in plain fields with no checks.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAVideoProperties extends NGAProperties<NGAVideoController, NGAVideoListener>
{
    /**
     * Set by VideoAdLoader.init to a VideoAdController; null before that.
     */
    private NGAVideoController controller;
    private NGAVideoListener listener;

    public NGAVideoProperties(Activity activity, String appId, String positionId)
    {
        super(activity, appId, positionId, null);
    }

    @Override
    public void setController(NGAVideoController controller)
    {
        this.controller = controller;
    }

    @Override
    public NGAVideoController getController()
    {
        return controller;
    }

    @Override
    public void setListener(NGAVideoListener listener)
    {
        this.listener = listener;
    }

    @Override
    public NGAVideoListener getListener()
    {
        return listener;
    }
}
