package cn.alletia.nga.plugin.tit.core.ngJsBridge;

import org.json.JSONObject;

/**
 * A call from the page: {"clz":"NGA","method":"getEnv","args":{"key":"system_version"}}; "args" may
 * be left out for methods that take only the bridge.
 */
final class NativeCallRequest {
  private JSONObject request;

  NativeCallRequest(JSONObject request) {
    this.request = request;
  }

  final String getClassName() {
    return request.optString("clz");
  }

  final String getMethodName() {
    return request.optString("method");
  }

  final JSONObject getArgs() {
    return request.optJSONObject("args");
  }
}
