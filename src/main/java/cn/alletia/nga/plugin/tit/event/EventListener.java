package cn.alletia.nga.plugin.tit.event;

/**
 * Callback for ad lifecycle events; InterstitialAd and BannerView implement it.
 */
public interface EventListener {
	
	public void onEvent(AdEvent e);

}
