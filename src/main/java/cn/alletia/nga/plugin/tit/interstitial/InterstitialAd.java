/*
 * Hosts an interstitial ad page in a WebView and reports its lifecycle to a ResultCallback as
 * numeric codes. The constructor builds the WebView through a WebBridge and makes this object the
 * bridge's listener, so page events arrive in onEvent. load() builds the ad URL from the stored
 * t_url setting and the insert properties; show() puts the WebView in a PopupDialog. Dismissing
 * that dialog returns as AdClosed, which runs hide() to restore orientation and send code 5. The
 * shown flag is static, so every instance shares it.
 */
package cn.alletia.nga.plugin.tit.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.callback.ResultCallback;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.setting.SettingManager;
import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.EventListener;
import cn.alletia.nga.properties.NGAInsertProperties;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class InterstitialAd implements EventListener{
	
	private final String appId;
	private final String positionId;
	
	private WebView webView;
	private ResultCallback listener;
	private WebBridge webBridge;
	/**
	 * Weak so the ad does not keep the activity alive; show() logs and returns once it has been
	 * collected.
	 */
	private WeakReference<Activity> activityRef;
	/**
	 * Requested orientation each activity had before doShow locked it; hide() removes the entry
	 * and reapplies that value.
	 */
	private Map<Activity,Integer> activityOrientations = new WeakHashMap<Activity,Integer>(1);
	private static boolean shown = false;
	private NGAInsertProperties properties;
	private boolean loading = false;
	/**
	 * Requested orientations that let the screen turn with the sensor or user; doShow locks only
	 * these and leaves a fixed orientation as it is.
	 */
	private static final Set<Integer> allowedOrientations = Collections.unmodifiableSet(new HashSet<Integer>(Arrays.asList(
			ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_USER,
			ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
			ActivityInfo.SCREEN_ORIENTATION_FULL_USER)));
	private PopupDialog popup;
	
	public InterstitialAd(Activity activity, NGAInsertProperties properties){
		activityRef = new WeakReference<Activity>(activity);
		this.properties = properties;
		appId = properties.getAppId();
		positionId = properties.getPositionId();
        webBridge = new WebBridge(activity);
        webView = webBridge.createWebView();
        webBridge.setAppInfo(AdManager.getInstance().getAppInfo());
        webBridge.setDeviceInfo(AdManager.getInstance().getDeviceInfo());
        webBridge.setListener(InterstitialAd.this);
        // 300 by 250 dp in pixels for this density, e.g. 600 by 500 at density 2; PopupDialog
        // sizes the popup from these pixel values.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, activity.getResources().getDisplayMetrics()), 
        		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, activity.getResources().getDisplayMetrics())
        );
        webView.setLayoutParams(lp);
	}
	/**
	 * Shows the ad in a popup dialog over the given activity. An activity whose
	 * orientation follows the device is first locked to its current orientation.
	 */
	private void doShow(boolean autodestroy,Activity activity){
		if(!shown ){
			if(activity == null){
				SdkUtils.logError("Activity param for doshow Method should not be null");
				return;
			}
			try{
				final int currentOrientation = 
						activity.getRequestedOrientation();
						if(allowedOrientations.contains(currentOrientation)){
							final int orientation = activity.getResources().getConfiguration().orientation;
							final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
							// Locks to the orientation on screen now, picking the reverse variant
							// for rotation 180 or 270 in landscape, or 180 or 90 in portrait; e.g.
							// landscape at ROTATION_270 becomes REVERSE_LANDSCAPE.
							if(orientation == Configuration.ORIENTATION_LANDSCAPE){
								if(supportsRotation() && ( rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270 )){
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								}else{
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								}
							}else{
								if(supportsRotation() && ( rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_90 )){
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								}else{
									activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
							}
							// Saves the previous request, not the locked one, so hide() can put it
							// back.
							activityOrientations.put(activity, currentOrientation);
						}
						activity.getRequestedOrientation();
				popup = new PopupDialog(activity, webView, true, false, this);
				popup.show();
				// Code 4 goes out before shown is set, so a throw from the listener lands in the
				// catch and leaves shown false.
				if(this.listener != null)this.listener.onResult(new SdkUtils(4));
				shown = true ;
			}catch(Throwable t){
				shown = false;
				SdkUtils.logError("UNKNOWN Exception", t.getMessage());
			}
			
		}
	}
	public static void reset(){
	}
	/**
	 * Only if a popup was ever created: clears shown, restores the orientation doShow locked and,
	 * if the popup was shown, sends 5.
	 */
	final public void hide(){
		// popup is kept after dismissal, so a second hide() finds shown false and sends nothing,
		// and the dismiss call does nothing because PopupDialog has cleared its dialog.
		if(popup != null){
			popup.dismiss();
			boolean wasShown = shown;
			shown = false;
			Activity activity = activityRef.get();
			// Looks up only the activity held by activityRef, the one show() passes to doShow;
			// once it is collected nothing is restored.
			if(activityOrientations.containsKey(activity))activity.setRequestedOrientation(activityOrientations.remove(activity));
			if(wasShown && this.listener != null)this.listener.onResult(new SdkUtils(5));
		}
	}
	/**
	 * On API level 8 (FROYO) and below, doShow uses only plain LANDSCAPE or PORTRAIT.
	 */
	private static boolean supportsRotation() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
	}
	
	/**
	 * Codes sent: Clicked 6, AdLeftApplication 7, AdLoadSucc 2, AdLoadFail 1 with the error code
	 * (603 if absent), AdReady 3, ResourceLoadFail 9 with 405; AdClosed 5 through hide().
	 */
	@Override
	final public void onEvent(AdEvent e) {
		switch (e.getType()) {
		case Clicked:
			if (this.listener != null) {
				this.listener.onResult(new SdkUtils(6));
			}
			break;

		case AdLeftApplication:
			// Listener failures are swallowed for this event only; in the other cases they reach
			// the caller of onEvent.
			try {
				if (this.listener != null) {
					this.listener.onResult(new SdkUtils(7));
				}
			} catch (Throwable t) {
				// failures of the listener are ignored here
			}
			break;
		case AdClosed:
			this.hide();
			break;
		case AdLoadSucc:
			boolean fullScreen = e.getData().optBoolean("fullScreen", false);
			boolean clsBtnExp = e.getData().optBoolean("closeBtnExp", false);
			if (this.listener != null) {
				this.listener.onResult(new SdkUtils(2));
			}
			break;
		case AdLoadFail:
			if (this.listener != null) {
				// optInt gives 603 when errorCode is absent or not numeric; one Integer is the
				// shape AdListenerAdapter requires for code 1.
				this.listener.onResult(new SdkUtils(1, new Object[]{e.getData().optInt("errorCode", 603)}));
			}
			break;
		case AdReady:
			if (this.listener != null) {
				this.listener.onResult(new SdkUtils(3));
			}
			break;
		case ResourceLoadFail:
			if (this.listener != null) {
				this.listener.onResult(new SdkUtils(9, new Object[]{405}));
			}
			break;
		default:
			break;
		}
	}

	public void load(){
		if(!loading && webView != null){
			loading = true;

			final SettingManager setting = AdManager.getInstance().getConfigStoreRef();
			StringBuilder url = new StringBuilder(setting.getString("t_url"));
			// Uses & when t_url already has a ? after its first character, else ?; e.g. a base
			// ending in ?x=1 gets &appkey=..., one without ? gets ?appkey=...
			url.append(url.indexOf("?")> 0 ? "&" : "?")
			.append("appkey=")
			.append(appId)
			.append("&placementId=")
			.append(positionId)
			.append("&type=")
			.append(AdType.INSERT.getCode())
			.append("&pid=")
			.append(properties.getPlatformId())
			.append("&policy=")
			.append(properties.getPolicySid())
			.append("&hasClose=1");

			webBridge.loadUrl(url.toString());
			loading = false;
		}
	}
	public void setListener(ResultCallback listener){
		this.listener = listener;
	}
	public void show() {
		Activity activity = activityRef.get();
		if(activity == null){
			SdkUtils.logError("Show Interstitial AD Error for no Activity specified by the showAsPopupWindown method and init Activity specified by constructor is released by GC");
			SdkUtils.logError("构造插屏广告时的Activity已经被系统回收，如果需要跨Activity展示插屏广告请在showAsPopupWindown方法中指定Activity参数");
			return ;
		}
		this.doShow(false,activity);
	}
}
