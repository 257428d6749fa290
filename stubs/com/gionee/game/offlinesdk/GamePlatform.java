// Stand-in for the Gionee offline game SDK, an outside channel SDK that can't be had here: init keeps
// the game's AppInfo.
package com.gionee.game.offlinesdk;

import android.content.Context;
import android.util.Log;

public final class GamePlatform {
	private static AppInfo appInfo;

	private GamePlatform() {
	}

	public static void init(Context context, AppInfo info) {
		appInfo = info;
		Log.d("GamePlatform", "init");
	}
}
