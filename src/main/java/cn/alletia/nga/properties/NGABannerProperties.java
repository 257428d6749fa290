/*
 * Holds a banner request's properties: the constructor passes the activity, ids and the container
 * the banner goes into to NGAProperties, and the typed controller and listener are kept in plain
 * fields.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties<NGABannerController, NGABannerListener>
{
    /**
     * Null until setController is called; getController returns it as stored.
     */
    private NGABannerController controller;
    private NGABannerListener listener;

    public NGABannerProperties(Activity activity, String appId, String positionId, ViewGroup container)
    {
        super(activity, appId, positionId, container);
    }

    @Override
    public void setController(NGABannerController controller)
    {
        this.controller = controller;
    }

    @Override
    public NGABannerController getController()
    {
        return controller;
    }

    @Override
    public void setListener(NGABannerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public NGABannerListener getListener()
    {
        return listener;
    }
}
