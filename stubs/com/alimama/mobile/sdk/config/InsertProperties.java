// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// An interstitial: init, then ready (or failed for an empty slot id). The controller's show()
// opens a dialog with a green "Ad" placeholder (a click on the ad) and a grey "Close" button;
// the button, close() and cancel() end it with a close callback saying whether the ad was
// clicked. A ready ad shows once; cancel() drops it; show() without one reports it stale.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alimama.listener.MMUInterstitialListener;

public final class InsertProperties extends MmuProperties {

    private final Controller controller = new Controller();
    private boolean showMask;
    private boolean canThrough;
    private MMUInterstitialListener listener;
    private boolean ready;
    private boolean clicked;
    private Dialog dialog;

    public InsertProperties(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setShowMask(boolean showMask) {
        this.showMask = showMask;
    }

    public void setCanThrough(boolean canThrough) {
        this.canThrough = canThrough;
    }

    public void setManualRefresh(boolean manualRefresh) {
        // The stand-in loads one ad per attach and never refreshes, so the mode changes nothing.
    }

    public void setMMUInterstitialListener(MMUInterstitialListener listener) {
        this.listener = listener;
    }

    public Controller getController() {
        return controller;
    }

    @Override
    void load() {
        handler.post(() -> {
            listener.onInitFinish();
            if (TextUtils.isEmpty(slotId)) {
                listener.onInterstitialFailed();
                return;
            }
            ready = true;
            listener.onInterstitialReadyed();
        });
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
            listener.onInterstitialCloseAd(clicked);
        }
    }

    public final class Controller {

        public void show(boolean animate) {
            handler.post(() -> {
                if (!ready) {
                    listener.onInterstitialStaleDated();
                    return;
                }
                ready = false;
                clicked = false;
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(placeholder(activity, Color.GREEN, "Ad", v -> {
                    clicked = true;
                    listener.onInterstitialClickAd();
                }), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
                layout.addView(placeholder(activity, Color.GRAY, "Close", v -> {
                    listener.onInterstitialClickCloseButton();
                    dismiss();
                }));
                dialog = new Dialog(activity);
                dialog.setCancelable(false);
                dialog.setContentView(layout);
                if (!showMask) {
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
                if (canThrough) {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                }
                if (!animate) {
                    dialog.getWindow().setWindowAnimations(0);
                }
                dialog.show();
                listener.onShowInterstitialScreen();
            });
        }

        public void close() {
            handler.post(InsertProperties.this::dismiss);
        }

        public void cancel() {
            handler.post(() -> {
                ready = false;
                dismiss();
            });
        }
    }
}
