/*
 * Relays MMU SDK splash callbacks to the app listener on the request and records statistics tagged
 * with the welcome ad type code and the policy sid. Every callback calls the app listener first.
 * Successful requests, clicks and displays also go to StatReporter, while errors and closes are
 * logged only through StatSender.
 */
package cn.alletia.nga.plugin.afp.welcome;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.EventType;
import cn.alletia.nga.stat.StatReporter;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUWelcomeListener;

/**
 * 开屏广告回调接口
 */
final class MmuWelcomeListener implements MMUWelcomeListener {
    /**
     * 开屏广告封装参数
     */
    private NGAWelcomeProperties welcomeProperties;
    /**
     * 开屏广告回调接口
     * @param welcomeAdapter 开屏广告适配器
     * @param welcomeProperties 开屏广告封装参数
     */
    MmuWelcomeListener(MmuWelcomeAdapter welcomeAdapter, NGAWelcomeProperties welcomeProperties) {
        this.welcomeProperties = welcomeProperties;
    }
    /**
     * 开屏广告请求成功
     * @param adInfo 开屏广告返回的参数
     * @see MMUAdInfo
     */
    @Override
    public final void onRequestAdSuccess(MMUAdInfo adInfo) {
        welcomeProperties.getListener().onReadyAd();
        StatReporter.getInstance().reportEvent(welcomeProperties, ActionType.FETCH.getValue());
        // FETCH_SUCCESS and then REQUEST are logged, mirroring onWelcomeError, so one REQUEST
        // entry follows each fetch outcome.
        StatSender.getInstance().logEvent(EventType.FETCH_SUCCESS.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
    }
    /**
     * 开屏广告点击
     */
    @Override
    public final void onWelcomeClickAd() {
        welcomeProperties.getListener().onClickAd();
        StatReporter.getInstance().reportEvent(welcomeProperties, ActionType.CLICK.getValue());
        StatSender.getInstance().logEvent(EventType.CLICK.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
    }
    /**
     * 开屏广告真实点击
     */
    @Override
    public final void onWelcomeRealClickAd() {
        // Only forwarded; unlike onWelcomeClickAd it writes no statistics.
        welcomeProperties.getListener().onRealClickAd();
    }
    /**
     * 开屏广告错误回调
     * @param errorMessage 错误信息描述
     */
    @Override
    public final void onWelcomeError(String errorMessage) {
        // The app always receives code -1 with the SDK's message, and the same message is appended
        // to the FETCH_FAIL log entry.
        welcomeProperties.getListener().onErrorAd(-1,errorMessage);
        StatSender.getInstance().logEvent(EventType.FETCH_FAIL.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid(),errorMessage);
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
    }
    /**
     * 开屏广告展示回调
     */
    @Override
    public final void onWelcomeSucceed() {
        // onShowAd and the impression statistic come from this display callback, not from
        // onRequestAdSuccess, which only marks the ad ready.
        welcomeProperties.getListener().onShowAd();
        StatReporter.getInstance().reportEvent(welcomeProperties, ActionType.IMP.getValue());
        StatSender.getInstance().logEvent(EventType.IMP.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
    }
    /**
     * 开屏广告关闭
     */
    @Override
    public final void onWelcomeClose() {
        // A close reaches the app listener and StatSender, but not StatReporter.
        welcomeProperties.getListener().onCloseAd();
        StatSender.getInstance().logEvent(EventType.CLOSE.getValue(), "" + AdType.WELCOME.getCode(),welcomeProperties.getPolicySid());
    }
}
