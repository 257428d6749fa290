// Stand-in for LeanCloud's LogUtil (com.avos.avoscloud), an outside library that can't be had here:
// LogUtil.log.d writes to the Android log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
	public static class log {
		public static void d(String tag, String msg) {
			Log.d(tag, msg);
		}
	}
}
