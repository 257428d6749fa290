/*
 * Relays the outcome of a server request back to the page's JavaScript. A successful first result
 * is parsed as a JSON string and sent with result true. A parse error or a request failure is
 * logged and sent with result false and the error message.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.plugin.tit.core.WebBridge;

import org.json.JSONObject;

final class ApiCallback implements SdkUtils.Callback {
  private String callbackId;
  private WebBridge pluginContext;

  ApiCallback(String callbackId, WebBridge pluginContext) {
    this.callbackId = callbackId;
    this.pluginContext = pluginContext;
  }

  @Override
  public final void onSuccess(Object[] results) {
    // Nothing reaches the page when the callback id is null or empty, or when the first result is
    // null.
    if (this.callbackId != null && !this.callbackId.isEmpty() && results[0] != null) {
      try {
        JSONObject jsonObject = new JSONObject((String) results[0]);
        JSBridgeProvider.callbackJS( this.pluginContext.getWebView(), this.callbackId, true, "",
            jsonObject);
      } catch (Exception e) {
        SdkUtils.logError("request err", e.getMessage());
        JSBridgeProvider.callbackJS(this.pluginContext.getWebView(), this.callbackId, false, e.getMessage(), new JSONObject());
      }
    }

  }

  @Override
  public final void onFailure(Exception e) {
    SdkUtils.logError("request err", e.getMessage());
    JSBridgeProvider.callbackJS(this.pluginContext.getWebView(), this.callbackId, false, e.getMessage(), new JSONObject());

  }
}
