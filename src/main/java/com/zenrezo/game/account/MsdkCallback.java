/*
 * Receives Tencent MSDK callbacks for login, wake-up (the game started from QQ or WeChat), share,
 * relation, crash and card events. OnLoginNotify and OnWakeupNotify map the SDK flag to a status
 * of 1 or 0, log out on failure flags, queue scene changes on the Cocos2d-x GL thread, and both
 * end in handleLoginCallBack. That method reports to AndroidAccount and, on success, starts the
 * Xinyue request and Midas payment init. State is shared through static flags here and in
 * TencentMsdk: a QQ wake-up sets QQwalkUp, and the next successful login consumes it and sets
 * ISLOGINQQ. The constructor must run before any toast, because it sets mainActivity.
 */
package com.zenrezo.game.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenrezo.game.pay.TencentMidas;
import com.zenrezo.game.util.ToastUtil;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MsdkCallback implements WGPlatformObserver{

	/**
	 * Set by the constructor; the cast throws ClassCastException if the activity is not an
	 * AppActivity.
	 */
	public static AppActivity mainActivity = null;
	public static EPlatform Platform; 
	/**
	 * Overwritten at the end of every OnWakeupNotify together with walkUp.
	 */
	public static EPlatform walkUpPlatform = EPlatform.ePlatform_Weixin;
	public static boolean walkUp = false;

	public static String qqAppId = "YOUR_QQ_APP_ID";
	public static String qqAppKey = "YOUR_QQ_APP_KEY";
	public static String wxAppId = "YOUR_WX_APP_ID";
	
	
	
	/**
	 * Set by a QQ wake-up; a later flag-0 login clears it and sets ISLOGINQQ, and flag 2005 reads
	 * it without clearing it.
	 */
	public static boolean QQwalkUp = false;
	public static boolean WXwalkUp = false;
	public static boolean WXICONwalkUp = false;
	public static boolean ISLOGINWX = false; //false表示初始，true表示已经走过WX登录
	/**
	 * Once true, later QQ wake-ups no longer send the game back to the main scene.
	 */
	public static boolean ISLOGINQQ = false; //false表示初始，true表示已经走过QQ登录
	public static boolean ISQQwalkUp = false;
	
	MsdkCallback(Activity activity) {
		mainActivity = (AppActivity) activity;
	}

	public static void handleLoginCallBack(int ret){
		// A user-started login reports ret to the game and clears the flag, so each click reports
		// once. Any other notify reports, through judgeAutorize, whether someone is signed in.
		if(TencentMsdk.clickLogin) {
			TencentMsdk.clickLogin = false;
			AndroidAccount.doLoginCallback(ret);
		}else{
			 TencentMsdk.judgeAutorize();	
		}
		// Runs after either reporting path, so a successful automatic login also starts the Xinyue
		// request and Midas init.
		if(ret==1){
			TencentMsdk.requestXinyue();
			TencentMidas.getInstanse().init();
			
		}
	}
	
	//MSDK登录回调处理
	@Override
	public void OnLoginNotify(LoginRet ret) {
		
		System.out.println("MSDK----MSDKCALLBACK--OnLoginNotify登录开始调用");
		Logger.e("MSDK  OnLoginNotify  desc=" + ret.desc + " flag=" + ret.flag + "  openId="+ret.open_id +" platform="+ret.platform);
		String toast = null;
		
		int   loginSuccessStatus = 0;		//登陆状态，成功为1，失败为0
		// Pending switch-account state is cleared and any waiting indicator stopped before the
		// flag is examined, so each notify ends the wait.
		TencentMsdk.isSwitchAccount = false;
		TencentMsdk.wakeUpRet = null;
		TencentMsdk.stopWaiting();
		
		// These flags leave status 0 with no toast and no logout, yet are still reported as 0
		// below.
		switch (ret.flag) {
			case -3:
			case 1004:
			case 1005:
			case 2000:
			case 2001:
				
				break;
			case 0: {					//最常见的情况，成功登陆,按照自定义处理逻辑读取各种票据
				System.out.println("MSDK----MSDKCALLBACK--OnLoginNotify--eFlag_Succ，读取各种票据");
				TencentMsdk.isAutorize();
					
				// After a QQ wake-up no toast is shown; e.g. QQwalkUp true becomes ISLOGINQQ true
				// and QQwalkUp false.
				if (QQwalkUp == true ) {
					ISLOGINQQ = true;
					QQwalkUp = false;
				} else {
					toast = "登录成功";
				}
				
				System.out.println("MSDK----eFlag_WX_RefreshTokenSucc--OnLoginNotify");
				loginSuccessStatus = 1;
				break;
			}
			case 1000:
			case 2006: { 							//QQ登录失败，本地没有票据或者本地票据验证失败返回
				TencentMsdk.logOut();
					System.out.println("MSDK----eFlag_QQ_NoAcessToken--OnLoginNotify授权失败");
					toast = "授权失败";
					break;
				}
			case 2002: {							//微信拉起来后，用户点取消登录返回
				TencentMsdk.logOut();
				// queueEvent moves the scene change onto the Cocos2d-x GL thread rather than
				// running it on this callback's thread.
				Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
					@Override
					public void run() {
						AndroidAccount.returnToMainscene();
						System.out.println("MSDK----eFlag_WX_UserCancel--OnLoginNotify取消授权登录，返回游戏登录界面");
					}
				});
				toast = "取消授权登录";
				break;
				}
			case 1001: {							//QQWebView拉起来后，用户点取消登录返回
				TencentMsdk.logOut();
				toast = "取消授权登录";
				Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
					@Override
					public void run() {
						AndroidAccount.returnToMainscene();
					}
				});

				System.out.println("MSDK----eFlag_QQ_UserCancel-OnLoginNotify取消授权登录");
				break;
				}
			case 2003: {							//微信拉起来后，用户点拒绝登录返回****
				TencentMsdk.logOut();
				toast = "拒绝授权登录";
				System.out.println("MSDK----eFlag_WX_UserDeny--OnLoginNotify拒绝授权登录");
				break;
				}
			// Counts as success like flag 0 but leaves QQwalkUp and ISLOGINQQ unchanged, and
			// toasts only after a QQ wake-up.
			case 2005:{					//微信刷新票据成功  flag = 2005
				
				if (QQwalkUp) {
					toast = "登录成功";
				}
				System.out.println("MSDK----eFlag_WX_RefreshTokenSucc--OnLoginNotify");
				loginSuccessStatus = 1;
				break;
				}
			// Real-name authentication needed: status stays 0, with no logout and no toast.
			case 3005:{						//需要实名认证  flag = 3005
				System.out.println("MSDK----eFlag_Need_Realname_Auth--OnLoginNotify需要实名制认证");
				break;
				}
			case -2: {							// 本地没有票据或者本地票据验证失败返回 flag = -2	
				TencentMsdk.logOut();
				System.out.println("MSDK----eFlag_Local_Invalid--OnLoginNotify本地没有票据或者本地票据验证失败返回");
				break;
				}
			default: {
				// Every flag not listed above logs out and reports 0.
				TencentMsdk.logOut();
				System.out.println("MSDK----OnLoginNotify其余登录失败逻辑");
				break;
				}
			}
		
		if(toast!=null){
			// Shown only for flags that set a toast text, and always on mainActivity.
			ToastUtil.showCenterToast(toast, mainActivity);
		}
		// Every login notify, whatever its flag, ends here.
		handleLoginCallBack(loginSuccessStatus);
	}

	

	
	//MSDK分享回调
	@Override
	public void OnShareNotify(ShareRet shareRet) {

		Logger.e("MSDK  OnShareNotify  desc=" + shareRet.desc);
		// Flag 0 is ignored; any other flag logs its description.
		switch (shareRet.flag) {
		case 0: {
			break;
		}
		default:
			Logger.d(shareRet.desc);
			break;
		}
	}

	//MSDK拉取回调处理
	@Override
	public void OnWakeupNotify(final WakeupRet wakeupRet) {
		Logger.e("MSDK  OnWakeupNotify  desc=" + wakeupRet.desc);
		Logger.e("called");
		Logger.d(wakeupRet.toString() + ":" + "flag:" + wakeupRet.flag);
		Logger.d(wakeupRet.toString() + "desc:" + wakeupRet.desc);
		Logger.d(wakeupRet.toString() + "platform:" + wakeupRet.platform);

			// The wait is stopped before the platform checks, so it ends even for unknown
			// platforms.
			TencentMsdk.stopWaiting();
			if (EPlatform.ePlatform_QQ.val() == wakeupRet.platform){
				//QQ被拉起
				System.out.println("MSDK----OnWakeupNotify第一次从QQ游戏中心启动");
				// On a QQ wake-up before any QQ login through this path, the game returns to the
				// main scene; QQwalkUp is then set for the next login notify.
				if(ISLOGINQQ == false){
					Cocos2dxGLSurfaceView.getInstance().queueEvent( new Runnable() {
						@Override
						public void run() {
							AndroidAccount.returnToMainscene();
							System.out.println("MSDK------>GLV-WX-OnLoginNotify取消授权登录，返回游戏登录界面");
						}
					});

				}

				MsdkCallback.QQwalkUp = true;
			}
			if(EPlatform.ePlatform_Weixin.val() == wakeupRet.platform){
				//微信被拉起
				MsdkCallback.WXwalkUp = true;
				System.out.println("MSDK----OnWakeupNotify第一次从微信游戏中心启动");
			}

			int loginSuccessStatus = 0;
		// Flags 0 and 3004 give status 1; 3002 keeps 0 with no logout; 3003 asks which account to
		// use; 3001 and all others log out.
		if (wakeupRet.flag != 0 && 3004 != wakeupRet.flag) {
			
			if (3002 != wakeupRet.flag ) {
				
				// 拉起自动登录普通错误
			
				

				if(wakeupRet.flag == 3003){
					//游戏拉起的QQ或者WX，跟本地游戏登录的QQ或者WX，不一致，出选择框
						AlertDialog.Builder alert = new AlertDialog.Builder(AppActivity.instance);
						// The local-account button only logs; the wake-up button stores wakeupRet,
						// sets the switch flag and starts the switch on the GL thread.
						alert.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
						alert.setPositiveButton("本地账号",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								System.out.println("使用当前游戏账号");
								}
							});

						alert.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								TencentMsdk.isSwitchAccount = true;
								TencentMsdk.wakeUpRet = wakeupRet;
								Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
									@Override
									public void run() {
										// Maps WeChat to 1 and QQ to 2, defaulting to 1; e.g.
										// platform QQPLATID gives tencentSwitchAcount(2).
										int platformNum = 1;
										if (wakeupRet.platform == WeGame.WXPLATID) {
											platformNum = 1;
										} else if (wakeupRet.platform == WeGame.QQPLATID) {
											platformNum = 2;
										}
										AndroidAccount.tencentSwitchAcount(platformNum);
									}
								});
								}});
						alert.show();
						System.out.println("当前游戏存在异账号");
						} else if(wakeupRet.flag == 3001){

						TencentMsdk.logOut();

					} else {
						TencentMsdk.logOut();
					}

			}

		} else {
		
			loginSuccessStatus = 1;
			
		}
		
		// Runs before the user answers the 3003 dialog, so that case reports status 0 first.
		handleLoginCallBack(loginSuccessStatus);	
		walkUp = true;
		// Any platform value other than the WeChat ordinal is recorded as QQ.
		if(wakeupRet.platform == EPlatform.ePlatform_Weixin.ordinal()){
			walkUpPlatform = EPlatform.ePlatform_Weixin;
		}else{
			walkUpPlatform = EPlatform.ePlatform_QQ;
		}
	
	}

	@Override
	public void OnRelationNotify(RelationRet relationRet) {
		Logger.d("OnRelationNotify" + relationRet.toString());
		Logger.e("MSDK  OnRelationNotify  desc=" + relationRet.desc);
	}

	@Override
	public void OnFeedbackNotify(int flag, String desc) {
		Logger.e("MSDK  OnRelationNotify  desc=" + desc);
		Logger.d(String.format(Locale.CHINA, "flag: %d; desc: %s;",
				flag, desc));
	}

	/**
	 * Returns a timestamp string in the device's default time zone as extra crash text.
	 */
	@Override
	public String OnCrashExtMessageNotify() {
		Logger.e("MSDK  OnCrashExtMessageNotify");
		Logger.d(String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
		Date nowTime = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String retStr = sdf.format(nowTime);
		return "new Upload extra crashing message for bugly on "
				+ retStr;
	}
	
	@Override
	public byte[] OnCrashExtDataNotify() {
		// No extra binary data is attached to crash reports.
		return null;
	}
	
	@Override
	public void OnLocationNotify(RelationRet relationRet) {
		Logger.d(relationRet);
	}
	
	
	@Override
	public void OnLocationGotNotify(LocationRet locationRet) {
		Logger.d(locationRet.toString());
	}
	
	@Override
	public void OnAddWXCardNotify(CardRet cardRet) {
		Logger.d(cardRet.toString());
		// Each flag only logs the card result.
		if (cardRet.flag == 0) {
	
			Logger.d(cardRet.toString());
		} else {
			Logger.d(cardRet.toString());
		}
	}
	

}
