/*
 * Initialises the distribution SDK that matches the build's channel when the app process starts,
 * and keeps the application context in a static field so code without a Context can reach it
 * through getContextObject. CaveConfig.CAVE_CHANNEL is a compile-time constant, so a given build
 * always takes the same branch of the switch in onCreate.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import cn.alletia.nga.NGASDKFactory;

import com.duoku.platform.single.DKPlatform;
import com.gionee.game.offlinesdk.AppInfo;
import com.gionee.game.offlinesdk.GamePlatform;
import com.iapppay.sdk.main.IAppPay;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.GameCenterSettings;
import com.nearme.game.sdk.common.util.AppUtil;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wett.cooperation.container.TTSDKV2;

public class CaveApplication extends MultiDexApplication {
	/**
	 * Set at the start of onCreate, so getContextObject returns null if it is called before the
	 * application has been created.
	 */
	private static Context context;
	private static WandouGamesApi wandouGamesApi;
	@Override
	public void onCreate() {
		// The application context lives as long as the process, so holding it in a static field
		// does not keep any activity alive.
		context=getApplicationContext();
		// Channels without a case here get no setup at startup.
		switch (CaveConfig.CAVE_CHANNEL) {
		case CHANNEL_BAIDU:
			DKPlatform.getInstance().invokeBDInitApplication(this);
			break;
		case CHANNEL_UC:
			System.out.println("NGASDK--APPLICATION--");
			NGASDKFactory.getNGASDK().init(this, "YOUR_NGASDK_APP_ID");
			NGASDKFactory.getNGASDK().registerActivity(AppActivity.class);
			break;
		case CHANNEL_OPPO:
			// Application.onCreate runs once in every process of the app, so the current process
			// name is compared with the package name to initialise this SDK only in the main
			// process.
			if (getApplicationInfo().packageName.equals(AppUtil.getCurrentProcessName(this))) {
				String appKey = "YOUR_OPPO_APP_KEY";
				String appSecret = "YOUR_OPPO_APP_SECRET";
				GameCenterSettings gameCenterSettings = new GameCenterSettings(false, appKey, appSecret, false, true);
				GameCenterSDK.init(gameCenterSettings,this);
			}
			break;
		case CHANNEL_TT:
			TTSDKV2.getInstance().prepare(this);
			System.out.println("准备初始化开始1");
			break;
		case CHANNEL_JINLI:
			AppInfo appInfo = new AppInfo();                            // 创建新的AppInfo对象
			appInfo.setApiKey("YOUR_GIONEE_API_KEY");                 // 设置apiKey
			appInfo.setPrivateKey("YOUR_GIONEE_PRIVATE_KEY");                // 设置privateKey
			appInfo.setPayMode(AppInfo.PayMode.NO_ACCOUNT_BY_TRADE_DATA);  // 设置pay_mode
			GamePlatform.init(this, appInfo);
			System.out.println("准备初始化开始1");
			break;
		case CHANNEL_LIANXIANG:
			IAppPay.init(AppActivity.instance, 1,"YOUR_IAPPPAY_APP_ID");
			System.out.println("准备初始化开始1");
			break;
		default:
			break;
		}
		super.onCreate();
	}


	/**
	 * 获取全局上下文
	 */
	public static Context getContextObject(){
		return context;
	}

	private static final String API_KEY="YOUR_GIONEE_API_KEY";
	private static final String PRIVATE_KEY="YOUR_GIONEE_PRIVATE_KEY";

}
