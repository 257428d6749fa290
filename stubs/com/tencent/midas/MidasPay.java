// Stand-in for Tencent's Midas billing SDK, an outside billing SDK that can't be had here: it sets up
// billing for a signed-in user and keeps who that is. Nothing is ever paid through it.
package com.tencent.midas;

import android.app.Activity;
import android.util.Log;

public final class MidasPay {
	private static final String TAG = "MidasPay";

	private static String offerId;
	private static String openId;
	private static int platform;

	private MidasPay() {
	}

	public static synchronized void init(Activity activity, String offerId, String openId, int platform) {
		MidasPay.offerId = offerId;
		MidasPay.openId = openId;
		MidasPay.platform = platform;
		Log.d(TAG, "init offerId=" + offerId + " openId=" + openId + " platform=" + platform);
	}
}
