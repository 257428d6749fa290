package cn.alletia.nga.plugin.tit.event;

/**
 * Callback for ad lifecycle events; InterstitialAd implements it.
 */
public interface EventListener {
	
	public void onEvent(AdEvent e);

}
