package com.zenrezo.game.account;

import android.util.Log;

/**
 * The game's side of sign-in. Each result is kept here for the game to read, with a count of how
 * often it came, and logged with the thread it came on.
 */
public class AndroidAccount {
	private static final String TAG = "AndroidAccount";

	private static int loginResult = -1;
	private static int loginCallbacks;
	private static int mainsceneReturns;
	private static int switchPlatform;
	private static int switchCalls;

	/** ret 1: signed in, 0: not. */
	public static synchronized void doLoginCallback(int ret) {
		loginResult = ret;
		loginCallbacks++;
		log("doLoginCallback " + ret);
	}

	public static synchronized void returnToMainscene() {
		mainsceneReturns++;
		log("returnToMainscene");
	}

	/** platform 1: Weixin, 2: QQ. */
	public static synchronized void tencentSwitchAcount(int platform) {
		switchPlatform = platform;
		switchCalls++;
		log("tencentSwitchAcount " + platform);
	}

	/** The last login result, -1 before any. */
	public static synchronized int getLoginResult() {
		return loginResult;
	}

	public static synchronized int getLoginCallbacks() {
		return loginCallbacks;
	}

	public static synchronized int getMainsceneReturns() {
		return mainsceneReturns;
	}

	/** The platform of the last account switch, 0 before any. */
	public static synchronized int getSwitchPlatform() {
		return switchPlatform;
	}

	public static synchronized int getSwitchCalls() {
		return switchCalls;
	}

	private static void log(String msg) {
		Log.d(TAG, msg + " on " + Thread.currentThread().getName());
	}
}
