// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here:
// its logger, writing to the Android log under the tag "MSDK".
package com.tencent.msdk.tools;

import android.util.Log;

public final class Logger {
	private static final String TAG = "MSDK";

	private Logger() {
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(Object msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
