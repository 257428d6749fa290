// Stand-in for the iAppPay billing SDK, an outside billing SDK that can't be had here: init keeps the
// app id. Nothing is ever paid through it.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.util.Log;

public final class IAppPay {
	private static String appId;

	private IAppPay() {
	}

	public static void init(Activity activity, int mode, String appId) {
		IAppPay.appId = appId;
		Log.d("IAppPay", "init appId=" + appId + " mode=" + mode);
	}
}
