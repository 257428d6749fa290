/*
 * Starts an MMU SDK splash ad. loadWelcome builds a WelcomeProperties from the request's activity
 * and slot id, passing two fixed long values and a MmuWelcomeListener straight to the constructor.
 * It then places the ad in the request's container and attaches it. Unlike the interstitial path,
 * no controller is stored on the request.
 */
package cn.alletia.nga.plugin.afp.welcome;

import cn.alletia.nga.plugin.welcome.WelcomePluginBase;
import cn.alletia.nga.properties.NGAWelcomeProperties;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;
import com.alimama.mobile.sdk.config.WelcomeProperties;

/**
 * mmu联盟开屏广告适配器
 */ 
public final class MmuWelcomeAdapter extends WelcomePluginBase {
    /**
     * 开屏广告加载
     * @param welcomeProperties 开屏广告封装参数
     * @see MMUSDK
     * @see MMUSDKFactory
     * @see WelcomeProperties
     */
    @Override
    public final void loadWelcome(NGAWelcomeProperties welcomeProperties) {
        MMUSDK mmusdk = MMUSDKFactory.getMMUSDK();
        WelcomeProperties welcome = new WelcomeProperties(welcomeProperties.getActivity(), welcomeProperties.getSlotId(), 1000L, 3000L, new MmuWelcomeListener(this, welcomeProperties));
        welcome.setWelcomeContainer(welcomeProperties.getContainer());
        welcome.setAcct(MmuProperties.ACCT.VIEW);
        mmusdk.attach(welcome);
    }
}
