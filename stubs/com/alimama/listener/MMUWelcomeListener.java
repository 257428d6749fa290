// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Splash callbacks, as WelcomeProperties gives them.
package com.alimama.listener;

import com.alimama.config.MMUAdInfo;

public interface MMUWelcomeListener {

    void onRequestAdSuccess(MMUAdInfo adInfo);

    void onWelcomeError(String errorMessage);

    void onWelcomeSucceed();

    void onWelcomeClickAd();

    void onWelcomeRealClickAd();

    void onWelcomeClose();
}
