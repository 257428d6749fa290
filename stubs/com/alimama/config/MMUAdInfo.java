// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// One ad handed as data: its content and its click, which stops once the info is destroyed.
package com.alimama.config;

import android.view.ViewGroup;

public final class MMUAdInfo {

    private final Object content;
    private Runnable click;

    public MMUAdInfo(Object content, Runnable click) {
        this.content = content;
        this.click = click;
    }

    public Object getContent() {
        return content;
    }

    public void onEvent(int what, String event) {
        // No MMU server stands behind the stand-in, so there is nobody to report the event to.
    }

    public void attachAdView(ViewGroup adView) {
        // The stand-in counts no impressions, so there is nothing to watch on the app's view.
    }

    public void onClickAd() {
        if (click != null) {
            click.run();
        }
    }

    public void onDestroy() {
        click = null;
    }
}
