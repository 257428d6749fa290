/*
 * Turns MMU SDK interstitial callbacks into calls on the app listener held by the request, and
 * records statistics for the main events. Each callback forwards to the app first and then
 * reports. Impressions, clicks and successful fetches go to both StatReporter and StatSender,
 * while closes and failures are logged only through StatSender. Every StatSender entry is tagged
 * with the insert ad type code as a string and the request's policy sid.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.common.AdType;
import cn.alletia.nga.library.stat.sender.StatSender;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.stat.ActionType;
import cn.alletia.nga.stat.EventType;
import cn.alletia.nga.stat.StatReporter;

import com.alimama.listener.MMUInterstitialListener;

/**
 * 插页广告回调接口
 */ 
final class MmuInsertListener implements MMUInterstitialListener {
    /**
     * 插页广告封装的参数
     */
    private NGAInsertProperties insertProperties;
    /**
     * 回调接口
     * @param insertAdapter 插页的适配器
     * @param insertProperties 插页广告封装的参数
     */
    MmuInsertListener(MmuInsertAdapter insertAdapter, NGAInsertProperties insertProperties) {
        this.insertProperties = insertProperties;
    }
    /**
     * 插页显示回调
     */
    @Override
    public final void onShowInterstitialScreen() {
        insertProperties.getListener().onShowAd();
        StatReporter.getInstance().reportEvent(insertProperties, ActionType.IMP.getValue());
        StatSender.getInstance().logEvent(EventType.IMP.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
    }
    /**
     * 插页过期回调
     */
    @Override
    public final boolean onInterstitialStaleDated() {
        // Returns false and tells neither the app nor the statistics, so a stale ad produces no
        // callback here.
        return false;
    }
    /**
     * 插页关闭回调
     * @param clickAd boolean值
     */
    @Override
    public final void onInterstitialCloseAd(boolean clickAd) {
        insertProperties.getListener().onCloseAd(clickAd);
        StatSender.getInstance().logEvent(EventType.CLOSE.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
    }
    /**
     * 插页点击关闭按钮回调
     */
    @Override
    public final boolean onInterstitialClickCloseButton() {
        // Forwards to the argument-less onCloseAd, logs nothing and returns false; the CLOSE
        // statistic is written only from onInterstitialCloseAd.
        insertProperties.getListener().onCloseAd();
        return false;
    }
    /**
     * 插页点击回调
     */
    @Override
    public final void onInterstitialClickAd() {
        insertProperties.getListener().onClickAd();
        StatReporter.getInstance().reportEvent(insertProperties, ActionType.CLICK.getValue());
        StatSender.getInstance().logEvent(EventType.CLICK.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
    }
    /**
     * 插页准备完成回调
     */
    @Override
    public final void onInterstitialReadyed() {
        insertProperties.getListener().onReadyAd();
        StatReporter.getInstance().reportEvent(insertProperties, ActionType.FETCH.getValue());
        StatSender.getInstance().logEvent(EventType.FETCH_SUCCESS.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
        // REQUEST is logged after the outcome, so one REQUEST entry follows each fetch, whether it
        // succeeded here or failed in onInterstitialFailed.
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
    }
    /**
     * 插页拉取失败回调
     */
    @Override
    public final void onInterstitialFailed() {
        // The SDK gives no reason here, so the app always gets code -1 with the callback name as
        // the message.
        insertProperties.getListener().onErrorAd(-1, "onInterstitialFailed");
        StatSender.getInstance().logEvent(EventType.FETCH_FAIL.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
        StatSender.getInstance().logEvent(EventType.REQUEST.getValue(), "" + AdType.INSERT.getCode(),insertProperties.getPolicySid());
    }
    /**
     * 插页初始化完成回调
     */
    @Override
    public final void onInitFinish() {
        insertProperties.getListener().onInitFinish();
    }
}
