/*
 * Uses JavaScript prompt() calls from the page as a message channel to native code, chosen by the
 * prompt's default value. 'gap:' prompts run a plugin action through the bridge's loader,
 * 'gap_poll:' returns a queued message from the bridge's listener, 'gap_init:' shows the view, and
 * 'gap_wml:' reloads the page a bounded number of times. Messages starting with a JSON class
 * marker go to the native call router, and anything else shows an ordinary prompt dialog.
 */
package cn.alletia.nga.plugin.tit.core;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.NativeCallRouter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeChromeClient extends WebChromeClient
{
  private WebBridge     bridge       = null;
  /**
   * Reload attempts per URL for 'gap_wml:' prompts; the map is created on the first such prompt
   * and kept for the client's lifetime.
   */
  private HashMap<String, Integer> reloadCounts = null;

  public BridgeChromeClient(WebBridge bridge)
  {
    this.bridge = bridge;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    // "gap:" prompts carry a JSON array describing a native call
    if(defaultValue != null && defaultValue.length() > 3 && "gap:".equals(defaultValue.substring(0, 4))) {
      try {
        // The text after 'gap:' must be a JSON array of service, action, callback id and async
        // flag; a missing or mistyped element throws and cancels the prompt, while the prompt
        // message carries the call's arguments.
        JSONArray array = new JSONArray(defaultValue.substring(4));
        String service = array.getString(0);
        String action = array.getString(1);
        String callbackId = array.getString(2);
        boolean asyncCallback = array.getBoolean(3);
        // The loader's return value becomes the string prompt() returns in the page script.
        result.confirm(bridge.loader.execute(service, action, callbackId, message, asyncCallback));
      } catch (JSONException e) {
        SdkUtils.logError(e.getMessage());
        result.cancel();
      }
    } else if(defaultValue != null && "gap_poll:".equals(defaultValue)) {
      result.confirm(bridge.listener.pollMessage());
    } else if(defaultValue != null && "gap_init:".equals(defaultValue)) {
      if(!SdkUtils.isBlank(message)) {
        try {
          // Parsed only as a check: the bridge is told the page is ready only for a valid JSON
          // message, but the view is shown either way.
          new JSONObject(message);
          bridge.onWmlReady();
        } catch(JSONException e) {

        }
      }

      if(view != null) {
        view.setVisibility(View.VISIBLE);
      }

      result.confirm("OK");
    } else if(defaultValue != null && "gap_wml:".equals(defaultValue) && view != null) {
      // All prompts with a null URL share one placeholder key in the reload counter.
      if(url == null) {
        url = "wml_hack_url";
      }
      // Reload the page at most three more times per url
      if(reloadCounts == null) {
        reloadCounts = new HashMap<String, Integer>();
        reloadCounts.put(url, 0);
        view.reload();
      } else {
        // Trace for one URL: the first prompt stores 0 and reloads, then later prompts raise the
        // count to 1, 2 and 3 with a reload each; at 3 no reload happens, so a URL is reloaded at
        // most four times in total.
        if(reloadCounts.containsKey(url)) {
          int counts = reloadCounts.get(url);
          if(counts < 3) {
            counts++;
            reloadCounts.put(url, counts);
            view.reload();
          }
        } else {
          reloadCounts.put(url, 0);
          view.reload();
        }
      }
      result.confirm("OK");
    } else if(message != null && message.startsWith("{\"clz\":\"NGA\""))
    {
      // The router's result string is returned to the script as the prompt value.
      result.confirm(NativeCallRouter.callNative(bridge, view, message));
    } else {
      // Fallback prompt: the text field is prefilled with the default value, and because the
      // dialog is not cancelable, the result is completed only by the OK or Cancel listener.
      AlertDialog.Builder dlg = new AlertDialog.Builder(bridge.getContext());
      dlg.setMessage(message);
      EditText input = new EditText(bridge.getContext());
      if(defaultValue != null) {
        input.setText(defaultValue);
      }
      dlg.setView(input);
      dlg.setCancelable(false);
      dlg.setPositiveButton(android.R.string.ok, new PromptConfirmListener(this, input, result));
      dlg.setNegativeButton(android.R.string.cancel, new PromptCancelListener(this, result));
      dlg.create();
      dlg.show();
    }

    // Returning true tells the web view the prompt is handled here; in the dialog branch the
    // result is completed later by a listener.
    return true;
  }
}
