package com.zenrezo.game.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WakeupRet;

import org.cocos2dx.cpp.AppActivity;

/**
 * The game's use of Tencent MSDK sign-in (QQ or Weixin). MsdkCallback gets the MSDK's notifications.
 */
public class TencentMsdk {
	private static final String TAG = "TencentMsdk";

	/** Set by a login the user started; MsdkCallback clears it when the result reaches the game. */
	public static volatile boolean clickLogin = false;
	/** Set when the user picked the woken account in the wakeup dialog: the next login switches to it. */
	public static volatile boolean isSwitchAccount = false;
	public static volatile WakeupRet wakeUpRet = null;
	/** The signed-in account as isAutorize last read it, null when nobody is signed in. */
	public static volatile String openId = null;
	public static volatile int platform = 0;

	private static ProgressDialog waitingDialog;

	public static void registerCallback(Activity activity) {
		WeGame.getInstance().setObserver(new MsdkCallback(activity));
	}

	/** A login the user started, on WeGame.WXPLATID or QQPLATID; may be called from any thread. */
	public static void login(final int platform) {
		clickLogin = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				waitingDialog = ProgressDialog.show(AppActivity.instance, null, "登录中...");
				if (!(isSwitchAccount && WeGame.getInstance().switchToWokenUser())) {
					WeGame.getInstance().login(AppActivity.instance, platform);
				}
			}
		});
	}

	/** Dismisses the waiting dialog of a login; on the main thread. */
	public static void stopWaiting() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	public static void logOut() {
		WeGame.getInstance().logout();
		openId = null;
		platform = 0;
	}

	/** Reads the MSDK login record: true if someone is signed in. */
	public static boolean isAutorize() {
		LoginRet ret = WeGame.getInstance().getLoginRecord();
		if (ret != null && ret.flag == 0) {
			openId = ret.open_id;
			platform = ret.platform;
			return true;
		}
		openId = null;
		platform = 0;
		return false;
	}

	/** For a login the user didn't start: tells the game whether someone is signed in. */
	public static void judgeAutorize() {
		AndroidAccount.doLoginCallback(isAutorize() ? 1 : 0);
	}

	/** The Xinyue club has no service here: the request for the signed-in user is only logged. */
	public static void requestXinyue() {
		Log.d(TAG, "requestXinyue openId=" + openId);
	}
}
