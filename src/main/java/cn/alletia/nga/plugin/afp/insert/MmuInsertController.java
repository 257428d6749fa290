/*
 * Lets the app drive a loaded MMU interstitial through the SDK controller held by the
 * InsertProperties that MmuInsertAdapter built. Each of the three calls reads that controller at
 * call time instead of keeping its own reference.
 */
package cn.alletia.nga.plugin.afp.insert;

import cn.alletia.nga.properties.NGAInsertController;

import com.alimama.mobile.sdk.config.InsertProperties;

/**
 * 插页广告控制类
 * @see NGAInsertController
 */ 
final class MmuInsertController implements NGAInsertController {
    /**
     * 插页封装参数
     */
    private InsertProperties insertProperties;
    /**
     * 插页广告控制类
     * @param insertAdapter 插页的适配器
     * @param insertProperties 插页封装参数
     */
    MmuInsertController(MmuInsertAdapter insertAdapter, InsertProperties insertProperties) {
        this.insertProperties = insertProperties;
    }
    /**
     * 隐藏插页广告
     */
    @Override
    public final void closeAd() {
        insertProperties.getController().close();
    }
    /**
     * 取消插页广告
     */
    @Override
    public final void cancelAd() {
        insertProperties.getController().cancel();
    }
    /**
     * 显示插页广告
     */
    @Override
    public final void showAd() {
        insertProperties.getController().show(true);
    }
}
