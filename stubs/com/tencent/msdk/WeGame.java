// Stand-in for Tencent MSDK (com.tencent.msdk), an outside sign-in SDK that can't be had here. It keeps
// one login record and delivers its notifications to the observer on the main thread. login shows the
// platform's sign-in as a plain dialog: "Allow" signs in (flag 0), "Cancel" answers the platform's
// user-cancel flag (QQ 1001, Weixin 2002). wakeup is the platform's game centre starting the game with
// an account: with no record or the same account it signs in (flag 0), with another account it answers
// 3003 and holds that account until switchToWokenUser.
package com.tencent.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;

import java.util.HashMap;
import java.util.UUID;

public class WeGame {
	public static final int WXPLATID = 1;
	public static final int QQPLATID = 2;

	private static final WeGame instance = new WeGame();

	private WGPlatformObserver observer;
	private LoginRet record;
	private WakeupRet woken;
	/** The account this device has on each platform, made on its first sign-in. */
	private final HashMap<Integer, String> accounts = new HashMap<Integer, String>();

	public static WeGame getInstance() {
		return instance;
	}

	public synchronized void setObserver(WGPlatformObserver observer) {
		this.observer = observer;
	}

	public void login(Activity activity, final int platform) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage((platform == QQPLATID ? "QQ" : "Weixin") + " sign-in");
		dialog.setCancelable(false);
		dialog.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				String openId;
				synchronized (WeGame.this) {
					openId = accounts.get(platform);
					if (openId == null) {
						openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
						accounts.put(platform, openId);
					}
				}
				notifyLogin(signIn(platform, openId));
			}
		});
		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				LoginRet ret = new LoginRet();
				ret.flag = platform == QQPLATID ? 1001 : 2002;
				ret.desc = "user cancelled";
				ret.platform = platform;
				notifyLogin(ret);
			}
		});
		dialog.show();
	}

	public synchronized void logout() {
		record = null;
	}

	/** A copy of the login record, or null when nobody is signed in. */
	public synchronized LoginRet getLoginRecord() {
		return record == null ? null : copy(record);
	}

	public void wakeup(int platform, String openId) {
		WakeupRet ret = new WakeupRet();
		ret.platform = platform;
		ret.open_id = openId;
		synchronized (this) {
			if (record == null || (record.platform == platform && record.open_id.equals(openId))) {
				signIn(platform, openId);
				ret.flag = 0;
				ret.desc = "success";
			} else {
				woken = ret;
				ret.flag = 3003;
				ret.desc = "account differs from the one signed in";
			}
		}
		final WakeupRet notified = ret;
		final WGPlatformObserver target = observer();
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.OnWakeupNotify(notified);
			}
		});
	}

	/** Signs in the account held by the last 3003 wakeup; false if there is none. */
	public boolean switchToWokenUser() {
		LoginRet ret;
		synchronized (this) {
			if (woken == null) {
				return false;
			}
			ret = signIn(woken.platform, woken.open_id);
			woken = null;
		}
		notifyLogin(ret);
		return true;
	}

	private synchronized LoginRet signIn(int platform, String openId) {
		record = new LoginRet();
		record.flag = 0;
		record.desc = "success";
		record.platform = platform;
		record.open_id = openId;
		return copy(record);
	}

	private synchronized WGPlatformObserver observer() {
		return observer;
	}

	private void notifyLogin(final LoginRet ret) {
		final WGPlatformObserver target = observer();
		if (target == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.OnLoginNotify(ret);
			}
		});
	}

	private static LoginRet copy(LoginRet from) {
		LoginRet ret = new LoginRet();
		ret.flag = from.flag;
		ret.desc = from.desc;
		ret.platform = from.platform;
		ret.open_id = from.open_id;
		return ret;
	}
}
