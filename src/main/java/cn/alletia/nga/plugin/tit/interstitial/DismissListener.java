/*
 * Turns any dismissal of the popup's dialog into an AdClosed event for the owning InterstitialAd,
 * whose onEvent then calls hide().
 */
package cn.alletia.nga.plugin.tit.interstitial;

import android.content.DialogInterface;

import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.AdEventType;

final class DismissListener implements DialogInterface.OnDismissListener{
    
    private PopupDialog owner;

    DismissListener(PopupDialog dialog){
        this.owner = dialog;
    }
    @Override
    final public void onDismiss(DialogInterface dialog) {
        owner.listener.onEvent(new AdEvent(AdEventType.AdClosed));
    }
}
