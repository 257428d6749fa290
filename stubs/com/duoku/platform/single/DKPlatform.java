// Stand-in for the Baidu (Duoku) single-player channel SDK, an outside channel SDK that can't be had
// here: only the application-start call CaveApplication makes; it keeps the application.
package com.duoku.platform.single;

import android.app.Application;
import android.util.Log;

public class DKPlatform {
	private static final DKPlatform instance = new DKPlatform();

	private Application application;

	public static DKPlatform getInstance() {
		return instance;
	}

	public void invokeBDInitApplication(Application application) {
		this.application = application;
		Log.d("DKPlatform", "initialised for " + application.getPackageName());
	}
}
