/*
 * install wires one InterstitialAd to the given properties: an AdListenerAdapter relays its
 * results, and an InterstitialController set on the properties drives it.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.plugin.base.InsertPluginBase;
import cn.alletia.nga.properties.NGAInsertProperties;

public final class InterstitialPlugin extends InsertPluginBase {
	
	public InterstitialPlugin(){}

	@Override
	public void install(final NGAInsertProperties properties) {
		final InterstitialAd ad = new InterstitialAd(properties.getActivity(), properties);
		ad.setListener(new AdListenerAdapter(this, properties));
		properties.setController(new InterstitialController(this, ad));
	}
}
