/*
 * Sets the engine's GL surface view as content and forwards resume, pause and destroy to the
 * Huawei SDK only on the Huawei channel. The activity stores itself in a static field so other
 * classes can reach the current window.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;

import com.zenrezo.game.account.HuaWeiSDKUtil;
import com.zenrezo.game.account.TencentMsdk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The game's main window, over the engine's view. On the Huawei and Tencent channels it starts their
 * sign-in SDKs.
 */
public class AppActivity extends Activity {
	public static AppActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read by TencentMsdk and TencentMidas as the activity for login dialogs, sign-in and
		// billing setup.
		instance = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
		switch (CaveConfig.CAVE_CHANNEL) {
		case CHANNEL_HUAWEI:
			HuaWeiSDKUtil.initSdk(this);
			break;
		case CHANNEL_TENCENT:
			TencentMsdk.registerCallback(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CaveConfig.CAVE_CHANNEL == CaveConfig.CaveChannel.CHANNEL_HUAWEI) {
			HuaWeiSDKUtil.doOnResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (CaveConfig.CAVE_CHANNEL == CaveConfig.CaveChannel.CHANNEL_HUAWEI) {
			HuaWeiSDKUtil.doOnPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (CaveConfig.CAVE_CHANNEL == CaveConfig.CaveChannel.CHANNEL_HUAWEI) {
			HuaWeiSDKUtil.doOnDestroy(this);
		}
		super.onDestroy();
	}
}
