/*
 * Cancels the held JsPromptResult when its dialog button is clicked, so the page's prompt() call
 * returns null.
 */
package cn.alletia.nga.plugin.tit.core;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

final class PromptCancelListener implements DialogInterface.OnClickListener {
  private JsPromptResult result;

  PromptCancelListener(BridgeChromeClient client, JsPromptResult result) {
    this.result = result;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    result.cancel();
  }
}
