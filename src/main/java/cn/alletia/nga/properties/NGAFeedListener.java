/*
 * Feed callbacks; onGetAdController hands over the base NGAdController type.
 */
package cn.alletia.nga.properties;

public interface NGAFeedListener
{
    void onGetAdController(NGAdController controller);

    void onShowAd();

    boolean onCloseAd();

    void onErrorAd(int code, String message);

    void onClickAd();
}
