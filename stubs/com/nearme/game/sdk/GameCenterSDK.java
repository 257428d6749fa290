// Stand-in for the Oppo (nearme) game center SDK, an outside channel SDK that can't be had here: init
// keeps the settings.
package com.nearme.game.sdk;

import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.common.model.biz.GameCenterSettings;

public final class GameCenterSDK {
	private static GameCenterSettings settings;

	private GameCenterSDK() {
	}

	public static void init(GameCenterSettings gameCenterSettings, Context context) {
		settings = gameCenterSettings;
		Log.d("GameCenterSDK", "init appKey=" + gameCenterSettings.appKey);
	}
}
