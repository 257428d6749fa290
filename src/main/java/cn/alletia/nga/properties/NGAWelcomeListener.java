/*
 * Welcome ad callbacks; onClickAd and onRealClickAd are separate click events.
 */
package cn.alletia.nga.properties;

public interface NGAWelcomeListener
{
    void onReadyAd();

    void onShowAd();

    void onClickAd();

    void onRealClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);
}
