// Stand-in for the TT channel SDK, an outside channel SDK that can't be had here: only the
// application-start call CaveApplication makes; it keeps the application.
package com.wett.cooperation.container;

import android.app.Application;
import android.util.Log;

public class TTSDKV2 {
	private static final TTSDKV2 instance = new TTSDKV2();

	private Application application;

	public static TTSDKV2 getInstance() {
		return instance;
	}

	public void prepare(Application application) {
		this.application = application;
		Log.d("TTSDKV2", "prepared for " + application.getPackageName());
	}
}
