/*
 * Turns a JSON call string from the page into a reflective static call on a registered class.
 * Asynchronous results go back by running JavaScript in the WebView. JSBridgeProvider, under
 * "NGA", is the only registered class, and looked-up methods are cached in a static map shared by
 * all callers. callNative returns the method's string, or an empty string for bad JSON, an unknown
 * class or a null result.
 */
package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.plugin.tit.core.WebBridge;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeCallRouter {
  private static final HashMap<String, Class<?>> nativeClasses = new HashMap(2);
  private static final HashMap<String, Map<String, String>> nativeClassesAuthMap = new HashMap();
  private static final HashMap<String, Method> nativeMethods = new HashMap();

  static {
    nativeClasses.put("NGA", JSBridgeProvider.class);
  }

  public static String callNative(WebBridge pluginContext, WebView webView, String jsonStr) {
    if (!"".equals(jsonStr)) {
      try {
        return dispatchCall(pluginContext, webView, new NativeCallRequest(new JSONObject(jsonStr)));
      } catch (JSONException e) {
        SdkUtils.logError(String.format("call native error, jsonStr: %s, error:%s", jsonStr, e.toString()));
      }
    }
    return "";
  }

  // Finds the public static method of the registered class by name and invokes it;
  // on failure the caller's callback gets an error result.
  private static String dispatchCall(WebBridge pluginContext, WebView webView, NativeCallRequest request) {
    String result;
    try {
      String className = request.getClassName();
      Class<?> nativeClass = nativeClasses.get(className);
      if (nativeClass == null) {
        result = "";
      } else {
        String methodName = request.getMethodName();
        // Cache key is the method name plus "/args" when arguments are present, e.g.
        // "downloadApp/args" versus "getStatInfo"; the class name is not part of it.
        String methodKey = methodName + (request.getArgs() != null ? "/args" : "");
        Method method = nativeMethods.get(methodKey);
        if (method == null) {
          if (request.getArgs() != null) {
            method = nativeClass.getMethod(methodName, WebBridge.class, JSONObject.class);
          } else {
            method = nativeClass.getMethod(methodName, WebBridge.class);
          }
          nativeMethods.put(methodKey, method);
        }

        // Two parameters means the (WebBridge, JSONObject) form; a void method yields null, which
        // becomes "" below.
        if (method.getParameterTypes().length == 2) {
          result = (String) method.invoke(null, pluginContext, request.getArgs());
        } else {
          result = (String) method.invoke(null, pluginContext);
        }

        if (result == null) {
          result = "";
        }
      }
    } catch (Exception e) {
      // A missing public method, an invocation error or a non-String return ends here; with
      // arguments, the page's callback gets result false with "NotFoundException", and the
      // callback id is returned.
      SdkUtils.logError("JS call " + request.getClassName() + "::" + request.getMethodName(), e.getMessage());
      if (request.getArgs() != null) {
        result = request.getArgs().optString("callbackId", "");
        if (!TextUtils.isEmpty(result)) {
          sendCallback(webView, result, JSBridgeProvider.genCallbackJson(false, "NotFoundException", "{}"));
        }
      } else {
        result = "";
      }
    }

    return result;
  }

  public static void sendCallback(WebView webView, String callbackId, JSONObject callBack) {
    StringBuilder builder = new StringBuilder();
    builder.append("if(window.JSBridge && JSBridge.onCallback) JSBridge.onCallback(");
    // The callback id goes into the script as raw text, and the JSON payload reaches
    // JSBridge.onCallback URL-encoded.
    builder.append(callbackId).append(',').append(URLEncoder.encode(callBack.toString()));
    builder.append(')');
    String js = builder.toString();
    if (webView != null) {
      js = "javascript:" + js;
      // WebView must be driven from the main thread
      if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
        webView.loadUrl(js);
      } else if (webView.getHandler() == null) {
        new Handler(Looper.getMainLooper()).post(new LoadUrlRunnable(webView, js));
      } else {
        webView.post(new ViewLoadUrlRunnable(webView, js));
      }
    }
  }
}
