// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// A banner: init, request, then a blue "Ad" placeholder added to the container and receive (or
// failed receive for an empty slot id). A click on the placeholder is a click on the ad; the
// controller's close() hides it and tells the listener, show() shows it again.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.listener.MMUListener;

public final class BannerProperties extends MmuProperties {

    private final ViewGroup container;
    private final Controller controller = new Controller();
    private boolean stretch;
    private MMUListener listener;
    private View adView;

    public BannerProperties(Activity activity, String slotId, ViewGroup container) {
        super(activity, slotId);
        this.container = container;
    }

    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    public void setManualRefresh(boolean manualRefresh) {
        // The stand-in never refreshes a banner, so the mode changes nothing.
    }

    public void setMMUListener(MMUListener listener) {
        this.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    @Override
    void load() {
        handler.post(() -> {
            listener.onInitFinish();
            listener.onRequestAd();
            if (TextUtils.isEmpty(slotId)) {
                listener.onFailedReceiveAd();
                return;
            }
            adView = placeholder(activity, Color.BLUE, "Ad", v -> listener.onClickAd());
            container.addView(adView, new ViewGroup.LayoutParams(
                    stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listener.onReceiveAd(container);
        });
    }

    public final class Controller {

        public void show() {
            handler.post(() -> {
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }

        public void close() {
            handler.post(() -> {
                if (adView != null && adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                    listener.onCloseAd();
                }
            });
        }
    }
}
