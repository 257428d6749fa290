// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// A splash ad: success, then an orange "Ad" placeholder filling the welcome container and
// succeed (shown); a click on it is a click and a real click; it is removed with a close
// callback after the display time. An empty slot id fails with an error.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUWelcomeListener;

public final class WelcomeProperties extends MmuProperties {

    private final long displayTime;
    private final MMUWelcomeListener listener;
    private ViewGroup container;

    /**
     * @param timeout the longest wait for the ad; the stand-in answers at once, so it never runs out
     * @param displayTime how long the ad is shown, in milliseconds
     */
    public WelcomeProperties(Activity activity, String slotId, long timeout, long displayTime,
                             MMUWelcomeListener listener) {
        super(activity, slotId);
        this.displayTime = displayTime;
        this.listener = listener;
    }

    public void setWelcomeContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(slotId)) {
                listener.onWelcomeError("empty slot id");
                return;
            }
            listener.onRequestAdSuccess(new MMUAdInfo(slotId, this::click));
            View adView = placeholder(activity, Color.rgb(255, 140, 0), "Ad", v -> click());
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onWelcomeSucceed();
            handler.postDelayed(() -> {
                container.removeView(adView);
                listener.onWelcomeClose();
            }, displayTime);
        });
    }

    private void click() {
        listener.onWelcomeClickAd();
        listener.onWelcomeRealClickAd();
    }
}
