// Stand-in for the Huawei game service SDK (com.huawei.gameservice.sdk), an outside sign-in SDK that
// can't be had here. init, login and checkUpdate ask the game for its sign and fail without one
// (the stand-in has no key registered for the game, so it accepts any sign); login signs in one
// player per process. Results go to the handler at once, on the caller's thread.
package com.huawei.gameservice.sdk;

import android.app.Activity;
import android.util.Log;

import com.huawei.gameservice.sdk.api.GameEventHandler;
import com.huawei.gameservice.sdk.api.Result;
import com.huawei.gameservice.sdk.api.UserResult;

import java.util.HashMap;
import java.util.UUID;

public final class GameServiceSDK {
	private static final String TAG = "GameServiceSDK";
	private static final int ERROR = -1;

	private static String appId;
	private static String cpId;
	private static String playerId;
	private static HashMap<String, String> playerInfo;
	private static boolean floatWindowShown;

	private GameServiceSDK() {
	}

	public static void init(Activity activity, String appId, String cpId, GameEventHandler handler) {
		GameServiceSDK.appId = appId;
		GameServiceSDK.cpId = cpId;
		Result result = new Result();
		result.rtnCode = signed(handler) ? 0 : ERROR;
		handler.onResult(result);
	}

	public static void login(Activity activity, GameEventHandler handler, int mode) {
		UserResult result = new UserResult();
		if (signed(handler)) {
			if (playerId == null) {
				playerId = UUID.randomUUID().toString().replace("-", "");
			}
			result.rtnCode = 0;
			result.isAuth = 0;
			result.isChange = 0;
			result.playerId = playerId;
		} else {
			result.rtnCode = ERROR;
		}
		Log.d(TAG, "login: " + result);
		handler.onResult(result);
	}

	/** Answers 0: there is no newer version of the game. */
	public static void checkUpdate(Activity activity, GameEventHandler handler) {
		Result result = new Result();
		result.rtnCode = signed(handler) ? 0 : ERROR;
		handler.onResult(result);
	}

	public static void addPlayerInfo(Activity activity, HashMap<String, String> info, GameEventHandler handler) {
		Result result = new Result();
		if (playerId != null) {
			playerInfo = info;
			result.rtnCode = 0;
		} else {
			result.rtnCode = ERROR;
		}
		handler.onResult(result);
	}

	/** A player signed in here is a new one: level 1. */
	public static void getPlayerLevel(Activity activity, GameEventHandler handler) {
		UserResult result = new UserResult();
		if (playerId != null) {
			result.rtnCode = 0;
			result.playerLevel = 1;
		} else {
			result.rtnCode = ERROR;
		}
		handler.onResult(result);
	}

	public static void showFloatWindow(Activity activity) {
		floatWindowShown = true;
		Log.d(TAG, "float window shown");
	}

	public static void hideFloatWindow(Activity activity) {
		floatWindowShown = false;
		Log.d(TAG, "float window hidden");
	}

	public static void destroy(Activity activity) {
		floatWindowShown = false;
		Log.d(TAG, "destroyed");
	}

	private static boolean signed(GameEventHandler handler) {
		String sign = handler.getGameSign(appId, cpId, String.valueOf(System.currentTimeMillis()));
		return sign != null && !sign.isEmpty();
	}
}
