/*
 * Wraps the Huawei game service SDK for the game: it initializes the SDK, shows and hides its
 * floating window with the activity lifecycle, signs SDK requests, logs the player in and checks
 * for updates. Each SDK call takes a GameEventHandler, and the SDK calls its getGameSign to sign
 * requests and its onResult to return results. Signing goes through createGameSign, which reads
 * buoyPrivateKey when the SDK asks, so that key must be assigned before init or login run. A
 * successful login stores the player id in userId and reports success to AndroidAccount.
 */
package com.zenrezo.game.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenrezo.game.util.HuaweiRSAUtil;
import com.avos.avoscloud.LogUtil;
import com.huawei.gameservice.sdk.GameServiceSDK;
import com.huawei.gameservice.sdk.api.GameEventHandler;
import com.huawei.gameservice.sdk.api.Result;
import com.huawei.gameservice.sdk.api.UserResult;

import java.util.HashMap;

import org.cocos2dx.cpp.AppActivity;

public class HuaWeiSDKUtil {
	private static final String TAG = "HuaWeiSDKUtil";
	public static int retCode = -1;
	/**
	 * Private key read by createGameSign on every sign request; it stays null until other code
	 * assigns it.
	 */
	public static String buoyPrivateKey = null;
	/**
	 * Player id from the last login that returned rtnCode 0 with isAuth 0; it is null before then.
	 */
	public static String userId;
	
	/**
	 * Signs the UTF-8 bytes of authKey with SHA256withRSA and buoyPrivateKey; any exception is
	 * printed and null is returned, so the SDK then receives a null sign.
	 */
	private static String createGameSign(String authKey){
		String gameSign = null;
		try {
			gameSign = HuaweiRSAUtil.sha256WithRsa(authKey.getBytes("UTF-8"), buoyPrivateKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gameSign;
	}
	
	// 校验玩家信息是否被篡改
	protected static boolean checkSign(String data, String gameAuthSign){
		boolean isOK = false;
		String rsaPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmKLBMs2vXosqSR2rojMzioTRVt8oc1ox2uKjyZt6bHUK0u+OpantyFYwF3w1d0U3mCF6rGUnEADzXiX/2/RgLQDEXRD22er31ep3yevtL/r0qcO8GMDzy3RJexdLB6z20voNM551yhKhB18qyFesiPhcPKBQM5dnAOdZLSaLYHzQkQKANy9fYFJlLDo11I3AxefCBuoG+g7ilti5qgpbkm6rK2lLGWOeJMrF+Hu+cxd9H2y3cXWXxkwWM1OZZTgTq3Frlsv1fgkrByJotDpRe8SwkiVuRycR0AHsFfIsuZCFwZML16EGnHqm2jLJXMKIBgkZTzL8Z+201RmOheV4AQIDAQAB";
		try {
			// Every exception is swallowed, so a malformed signature or encoding error yields
			// false instead of propagating.
			isOK = HuaweiRSAUtil.verify(data.getBytes("UTF-8"), rsaPublicKey, gameAuthSign);
		} catch (Exception e) {
		}
		return isOK;
	}
	
	/**
	 * The context argument is not used; the SDK is registered with AppActivity.instance, which
	 * must already be set.
	 */
	public static void initSdk(Activity context) {
		LogUtil.log.d(TAG, "huawei initSdk");
		String appId = "YOUR_HUAWEI_APP_ID";
		String cpId = "YOUR_HUAWEI_CP_ID";
		

		GameServiceSDK.init(AppActivity.instance, appId, cpId, new GameEventHandler() {
			@Override
			public String getGameSign(String appId, String cpId, String ts) {
				System.out.println("HWSDK--->初始化失败");
				// The signed text is the plain concatenation with no separator, e.g. appId "A",
				// cpId "B", ts "123" gives "AB123".
				return createGameSign(appId + cpId + ts);
			}

			@Override
			public void onResult(Result result) {
				System.out.println("HWSDK--->初始化成功");
				// The update check runs on every init result, since rtnCode is not inspected here.
				checkUpdate();
			}
		});
	}
	
	
	/**
	 * Meant to pair with doOnPause so the floating window shows only while the activity is in the
	 * foreground.
	 */
	public static void doOnResume(Activity context) {
		GameServiceSDK.showFloatWindow(context);
		System.out.println("HWSDK--->doOnResume");
	}
	
	public static void doOnPause(Activity context) {
		GameServiceSDK.hideFloatWindow(context);
		System.out.println("HWSDK--->doOnPause");
	}
	
	public static void doOnDestroy(Activity context) {
		GameServiceSDK.destroy(context);
		System.out.println("HWSDK--->doOnDestroy");
	}
	

	/**
	 * loginmethod is ignored and the SDK login always gets 1 as its last argument; posting to the
	 * main looper lets callers on other threads, such as the game thread, start the login.
	 */
	public static void login(int loginmethod){
		System.out.println("HWSDK--->点击登录");
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				GameServiceSDK.login(AppActivity.instance, new GameEventHandler() {
					 @Override
		              public String getGameSign(String appId, String cpId, String ts) {
						  return createGameSign(appId + cpId + ts);
		              }
					 
					@Override
					public void onResult(Result result) {
						// Assumes every login result is a UserResult, so the cast would throw on
						// any other Result type.
						UserResult userResult = (UserResult) result;
						
						// These checks are separate ifs, not else-if, so rtnCode 8 logs here and
						// also logs the general failure below.
						if(userResult.rtnCode == 8){
							//游戏需要更新
							System.out.println("HWSDK--->初始化失败->" + userResult.toString());
						}
						if (userResult.rtnCode != 0) {
							//登录失败
							System.out.println("HWSDK---->登录失败");
						}
						// Only rtnCode 0 with isAuth 0 reaches AndroidAccount; failures and the
						// isAuth 1 or isChange 1 cases are only logged and send no callback.
						if (userResult.rtnCode == 0 && userResult.isAuth != null && userResult.isAuth == 0) {
							// 登录成功
							System.out.println("HWSDK-->login success:" + userResult.toString());

							userId = userResult.playerId;
							System.out.println("HWSDK  USERID--->" + userId);
							
							AndroidAccount.doLoginCallback(1);
							
						}
						if (userResult.rtnCode == 0 && userResult.isAuth != null && userResult.isAuth == 1) {
							// 登录成功
							System.out.println("HWSDK-->login 签名校验:" + userResult.toString());
						}
						if (userResult.rtnCode == 0 && userResult.isChange != null && userResult.isChange == 1) {
							// 登录成功
							System.out.println("HWSDK-->切换账号需要重新登录返回主界面:" + userResult.toString());
						}
						
					
					}
				}, 1);
			}
		});
		
	}
	
	/**
	 * Sends a fixed map of player details; this handler's getGameSign returns null.
	 */
	private void addPlayerInfo(){
		HashMap<String, String> playerInfo = new HashMap<String, String>();
		playerInfo.put("gameRank", "15 level");
		playerInfo.put("gameRole", "hunter");
		playerInfo.put("gameArea", "20");
		playerInfo.put("gameSociaty", "Red Cliff II");
		GameServiceSDK.addPlayerInfo(AppActivity.instance, playerInfo, new GameEventHandler() {
			@Override
			public void onResult(Result result) {
				if (result.rtnCode != 0) {
					System.out.println("HWSDK--->add player info failed:" + result.rtnCode);
				}
			}

			@Override
			public String getGameSign(String appId, String cpId, String ts) {
				return null;
			}
		});
	}
	
	/**
	 * Logs the player level from the UserResult on success, or the return code on failure.
	 */
	private static void getPlayerLevel(){
		GameServiceSDK.getPlayerLevel(AppActivity.instance, new GameEventHandler() {
			@Override
			public void onResult(Result result) {
				if (result.rtnCode != 0) {
					System.out.println("get player level failed:" + result.rtnCode);
				} else {
					UserResult userResult = (UserResult) result;
					System.out.println("player level:" + userResult.playerLevel);
				}
			}

			@Override
			public String getGameSign(String appId, String cpId, String ts) {
				return null;
			}
		});
	}

	private static void checkUpdate() {
		GameServiceSDK.checkUpdate(AppActivity.instance, new GameEventHandler() {
			@Override
			public void onResult(Result result) {
				if (result.rtnCode != 0) {
					System.out.println("HWSDK-->check update failed:" + result.rtnCode);

				}
			}

			@Override
			public String getGameSign(String appId, String cpId, String ts) {
				// Signs the same appId+cpId+ts concatenation as init and login.
				return createGameSign(appId + cpId + ts);
			}
		});
	}
	
}
