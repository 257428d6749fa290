/*
 * Handles Cancel in the download confirmation dialog by reporting AdReturnApplication, which pairs
 * with the AdLeftApplication sent before the dialog; no download starts.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.content.DialogInterface;

import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.event.AdEvent;
import cn.alletia.nga.plugin.tit.event.AdEventType;

final class NegativeClickListener implements DialogInterface.OnClickListener {
  private WebBridge pluginContext;

  NegativeClickListener(WebBridge webBridge) {
    pluginContext = webBridge;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    pluginContext.dispatchEvent(new AdEvent(AdEventType.AdReturnApplication));
  }
}
