// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Interstitial callbacks, as InsertProperties gives them.
package com.alimama.listener;

public interface MMUInterstitialListener {

    void onInitFinish();

    void onInterstitialReadyed();

    void onInterstitialFailed();

    void onShowInterstitialScreen();

    void onInterstitialClickAd();

    boolean onInterstitialClickCloseButton();

    void onInterstitialCloseAd(boolean clickAd);

    boolean onInterstitialStaleDated();
}
