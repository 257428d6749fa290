/*
 * Maps the controller calls on the insert properties onto one InterstitialAd: showAd loads and
 * then shows at once, cancelAd calls the static reset, closeAd hides the popup.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.properties.NGAInsertController;

final class InterstitialController implements NGAInsertController {

	private InterstitialAd interstitial;

	InterstitialController(final InterstitialPlugin plugin,
			final InterstitialAd interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void showAd() {
		interstitial.load();
		interstitial.show();
	}

	@Override
	public void cancelAd() {
		InterstitialAd.reset();
	}

	@Override
	public void closeAd() {
		interstitial.hide();
	}

}
