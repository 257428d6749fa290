// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Banner callbacks, in the order BannerProperties gives them.
package com.alimama.listener;

import android.view.ViewGroup;

public interface MMUListener {

    void onInitFinish();

    void onRequestAd();

    void onReceiveAd(ViewGroup adContainer);

    void onFailedReceiveAd();

    void onClickAd();

    boolean onCloseAd();
}
