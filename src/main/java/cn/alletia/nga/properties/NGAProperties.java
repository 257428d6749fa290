/*
 * Holds one ad request's state: fixed placement values set by the constructor, and values chosen
 * by the server that are set later through setters. The activity is reached only through a weak
 * reference, so this object does not keep it alive and getActivity can return null. Subclasses
 * supply typed storage for the controller and listener through the four abstract methods.
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * One ad request: where it shows (activity, position, container), what the server chose for it
 * (policy session, platform, slot, impression) and the app's controller and listener.
 */
public abstract class NGAProperties<C extends NGAdController, L>
{
    private final WeakReference<Activity> activity;
    private final String appId;
    private final String positionId;
    /**
     * May be null; the insert and video subclasses always pass null.
     */
    private final ViewGroup container;
    /**
     * These five start null and stay null until their setters run; nothing here checks or
     * synchronizes them.
     */
    private String policySid;
    private String platformId;
    private String platformList;
    private String slotId;
    private String impId;

    public NGAProperties(Activity activity, String appId, String positionId, ViewGroup container)
    {
        this.activity = new WeakReference<>(activity);
        this.appId = appId;
        this.positionId = positionId;
        this.container = container;
    }

    /**
     * Held weakly: null once the activity is gone.
     */
    public Activity getActivity()
    {
        return activity.get();
    }

    public String getAppId()
    {
        return appId;
    }

    public String getPositionId()
    {
        return positionId;
    }

    public ViewGroup getContainer()
    {
        return container;
    }

    public String getPolicySid()
    {
        return policySid;
    }

    public void setPolicySid(String policySid)
    {
        this.policySid = policySid;
    }

    public String getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(String platformId)
    {
        this.platformId = platformId;
    }

    public String getPlatformList()
    {
        return platformList;
    }

    public void setPlatformList(String platformList)
    {
        this.platformList = platformList;
    }

    public String getSlotId()
    {
        return slotId;
    }

    public void setSlotId(String slotId)
    {
        this.slotId = slotId;
    }

    public String getImpId()
    {
        return impId;
    }

    public void setImpId(String impId)
    {
        this.impId = impId;
    }

    public abstract C getController();

    public abstract void setController(C controller);

    public abstract L getListener();

    public abstract void setListener(L listener);
}
