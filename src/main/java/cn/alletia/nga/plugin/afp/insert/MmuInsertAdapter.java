/*
 * Starts an MMU SDK interstitial for one request. loadInsert copies the activity and slot id into
 * an SDK InsertProperties and attaches a MmuInsertListener that relays SDK callbacks back to the
 * request. It also stores a MmuInsertController on the request so the app can show, close or
 * cancel the ad.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.plugin.insert.InsertPluginBase;
import cn.alletia.nga.properties.NGAInsertProperties;

import com.alimama.mobile.sdk.MMUSDK;
import com.alimama.mobile.sdk.config.InsertProperties;
import com.alimama.mobile.sdk.config.MMUSDKFactory;
import com.alimama.mobile.sdk.config.MmuProperties;

/**
 * mmu联盟插页适配器
 */ 
public final class MmuInsertAdapter extends InsertPluginBase {
    /**
     * 加载插页广告
     * @param insertProperties 加载插页广告的参数封装
     * @see MMUSDK
     * @see InsertProperties
     * @see MMUSDKFactory
     */
    @Override
    public final void loadInsert(NGAInsertProperties insertProperties) {
        MMUSDK mmusdk = MMUSDKFactory.getMMUSDK();
        InsertProperties insert = new InsertProperties(insertProperties.getActivity(), insertProperties.getSlotId());
        insert.setShowMask(true);
        insert.setCanThrough(false);
        insert.setManualRefresh(false);
        insert.setMMUInterstitialListener(new MmuInsertListener(this, insertProperties));
        insert.setAcct(MmuProperties.ACCT.VIEW);
        // The controller is stored on the request before attach, so it is already in place when
        // the SDK starts calling back.
        insertProperties.setController(new MmuInsertController(this, insert));
        mmusdk.attach(insert);
    }
}
