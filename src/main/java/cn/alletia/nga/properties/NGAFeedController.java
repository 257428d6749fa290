package cn.alletia.nga.properties;

import java.util.List;

/**
 * Holds the feed ads of one request for the app.
 */
public class NGAFeedController implements NGAdController
{
    private final List<NGAAdInfo> adInfos;

    public NGAFeedController(List<NGAAdInfo> adInfos)
    {
        this.adInfos = adInfos;
    }

    public List<NGAAdInfo> getAdInfos()
    {
        return adInfos;
    }
}
