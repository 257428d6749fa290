package com.zenrezo.game.pay;

import com.tencent.midas.MidasPay;
import com.zenrezo.game.account.TencentMsdk;

import org.cocos2dx.cpp.AppActivity;

/**
 * Midas billing for the signed-in Tencent user.
 */
public class TencentMidas {
	private static final String OFFER_ID = "YOUR_MIDAS_OFFER_ID";
	private static TencentMidas instance;

	private String openId;

	public static synchronized TencentMidas getInstanse() {
		if (instance == null) {
			instance = new TencentMidas();
		}
		return instance;
	}

	/** Sets Midas up for the user signed in now; nothing when nobody is. */
	public void init() {
		if (!TencentMsdk.isAutorize()) {
			return;
		}
		openId = TencentMsdk.openId;
		MidasPay.init(AppActivity.instance, OFFER_ID, openId, TencentMsdk.platform);
	}

	/** The user Midas was last set up for, null before. */
	public String getOpenId() {
		return openId;
	}
}
