/*
 * Insert ad callbacks; one onCloseAd overload also says whether the ad was clicked.
 */
package cn.alletia.nga.properties;

public interface NGAInsertListener
{
    void onInitFinish();

    void onReadyAd();

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onCloseAd(boolean clickAd);

    void onErrorAd(int code, String message);
}
