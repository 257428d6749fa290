package cn.alletia.nga.plugin.tit.core.bridge;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.plugin.tit.core.BridgeWebView;
import cn.alletia.nga.plugin.tit.core.WebBridge;
import cn.alletia.nga.plugin.tit.core.ngJsBridge.JSBridgeProvider;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Answers the "gap:" prompts. The service names a registered class; its public static method named
 * by the action is called with the bridge and, if it takes one, the message as JSON (carrying the
 * callbackId). Whatever fails answers an error result.
 */
public final class PluginLoader {
  private final HashMap<String, Class<?>> services = new HashMap<String, Class<?>>();
  private WebBridge bridge;

  // The bridge makes its loader before its web view, so the view is not kept here
  public PluginLoader(BridgeWebView webView, WebBridge bridge) {
    this.bridge = bridge;
  }

  public final void init() {
    services.put("NGA", JSBridgeProvider.class);
  }

  public final String execute(String service, String action, String callbackId, String message, boolean async) {
    Class<?> serviceClass = services.get(service);
    if (serviceClass != null) {
      try {
        JSONObject args = new JSONObject(SdkUtils.isBlank(message) ? "{}" : message);
        args.put(JSBridgeProvider.KEY_CALLBACK_ID, callbackId);
        Object result;
        try {
          result = serviceClass.getMethod(action, WebBridge.class, JSONObject.class).invoke(null, bridge, args);
        } catch (NoSuchMethodException e) {
          result = serviceClass.getMethod(action, WebBridge.class).invoke(null, bridge);
        }
        return result == null ? "" : result.toString();
      } catch (Exception e) {
        SdkUtils.logError("gap call " + service + "::" + action, e.toString());
      }
    }
    return JSBridgeProvider.genCallbackJson(false, "NotFoundException", "{}").toString();
  }
}
