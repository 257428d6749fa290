/*
 * Holds an insert ad request's properties with no container: the constructor always passes null
 * for it to NGAProperties, and the typed controller and listener live in plain fields.
 */
package cn.alletia.nga.properties;

import android.app.Activity;

public class NGAInsertProperties extends NGAProperties<NGAInsertController, NGAInsertListener>
{
    private NGAInsertController controller;
    private NGAInsertListener listener;

    /**
     * getContainer returns null for these properties.
     */
    public NGAInsertProperties(Activity activity, String appId, String positionId)
    {
        super(activity, appId, positionId, null);
    }

    @Override
    public void setController(NGAInsertController controller)
    {
        this.controller = controller;
    }

    @Override
    public NGAInsertController getController()
    {
        return controller;
    }

    @Override
    public void setListener(NGAInsertListener listener)
    {
        this.listener = listener;
    }

    @Override
    public NGAInsertListener getListener()
    {
        return listener;
    }
}
