/*
 * Banner lifecycle callbacks; onCloseAd returns a boolean to its caller.
 */
package cn.alletia.nga.properties;

public interface NGABannerListener
{
    void onInitFinish();

    void onRequestAd();

    void onShowAd();

    void onClickAd();

    boolean onCloseAd();

    void onErrorAd(int code, String message);
}
