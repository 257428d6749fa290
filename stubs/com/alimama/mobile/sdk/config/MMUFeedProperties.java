// Stand-in for the MMU ad SDK (com.alimama.*), an outside ad service that can't be had here.
// Feed ads are handed as data: success with one MMUAdInfo whose content is the slot id (the
// app draws it), or failure (code -1) for an empty slot id. The info's onClickAd() reports a
// click on the slot.
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.text.TextUtils;

import com.alimama.config.MMUAdInfo;
import com.alimama.listener.MMUFeedListener;

import java.util.Collections;

public final class MMUFeedProperties extends MmuProperties {

    private MMUFeedListener listener;

    public MMUFeedProperties(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setMMUFeedListener(MMUFeedListener listener) {
        this.listener = listener;
    }

    @Override
    void load() {
        handler.post(() -> {
            if (TextUtils.isEmpty(slotId)) {
                listener.onRequestFeedAdFail(slotId, -1);
                return;
            }
            MMUAdInfo adInfo = new MMUAdInfo(slotId, () -> handler.post(() -> listener.onClicked(slotId)));
            listener.onRequestFeedAdSuccess(slotId, Collections.singletonList(adInfo));
        });
    }
}
