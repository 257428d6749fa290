// Stand-in for the Oppo (nearme) game center SDK, an outside channel SDK that can't be had here: the
// name of the process this code runs in.
package com.nearme.game.sdk.common.util;

import android.app.Application;
import android.content.Context;

public final class AppUtil {
	private AppUtil() {
	}

	public static String getCurrentProcessName(Context context) {
		return Application.getProcessName();
	}
}
