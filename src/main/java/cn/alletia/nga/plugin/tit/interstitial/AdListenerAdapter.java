/*
 * Turns the numeric result codes sent by InterstitialAd into calls on the listener held in the
 * insert properties: 2 init finished, 1 error, 3 shown, 6 clicked, 5 closed. Nothing happens when
 * no listener is set, and other codes, such as 4, 7 and 9, are dropped.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.callback.ResultCallback;
import cn.alletia.nga.properties.NGAInsertProperties;

final class AdListenerAdapter implements ResultCallback {

	private NGAInsertProperties properties;

	AdListenerAdapter(final InterstitialPlugin plugin,
			final NGAInsertProperties properties) {
		this.properties = properties;
	}

	@Override
	public void onResult(SdkUtils result) {
		// Read on every result, so a listener set later still gets later results.
		if (properties.getListener() == null) {
			return;
		}
		switch (result.getCode()) {
		case 2:
			properties.getListener().onInitFinish();
			break;
		// Code 1 must carry exactly one Integer argument, the error code passed to onErrorAd;
		// otherwise an error is logged.
		case 1:
			if (result.getArgs().length != 1
					|| (!(result.getArgs()[0] instanceof Integer))) {
				SdkUtils.logError("AdEvent.Paras error for Banner("
						+ result + ")");
				return;
			}
			properties.getListener().onErrorAd((Integer) result.getArgs()[0], "Receive Ad Failed");
			break;
		case 3:
			properties.getListener().onShowAd();
			break;
		case 6:
			properties.getListener().onClickAd();
			break;
		case 5:
			properties.getListener().onCloseAd(false);
			break;
		}
	}
}
