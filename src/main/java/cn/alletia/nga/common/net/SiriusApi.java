/*
 * Builds the SDK's two kinds of server call on the shared NetworkClient. initSystem is a blocking
 * call over the https base and returns the server's data object. postJson sends JSON over the http
 * base and hands the result to a callback. Every URL carries a fresh random id.
 */
package cn.alletia.nga.common.net;

import cn.alletia.nga.common.ChannelUtils;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.config.ApiConfig;
import cn.alletia.nga.common.device.AppInfo;
import cn.alletia.nga.common.device.DeviceInfo;
import cn.alletia.nga.common.net.dto.Base64Request;
import cn.alletia.nga.common.net.dto.JsonRequest;
import cn.alletia.nga.common.net.dto.NetRequest;
import cn.alletia.nga.common.net.dto.NetResponse;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class SiriusApi {

    private final static String baseUrl = ApiConfig.getHttpBaseUrl();
    private final static String httpsBaseUrl = ApiConfig.getHttpsBaseUrl();
    private static NetworkClient client = NetworkClientImpl.getInstance();

    public static JSONObject initSystem(final String appId, final AppInfo appInfo, final DeviceInfo deviceInfo) {
        // The same random id goes into both the URL and the body.
        String id = UUID.randomUUID().toString();
        String realUrl = httpsBaseUrl + "sdk.sys.init?id=" + id + "&sb=170531163456";

        JSONObject params = new JSONObject();
        try {
            params.put("id",id);
            JSONObject data = new JSONObject();
            data.put("appId",appId);
            params.put("data",data);
            // If any put fails, the error is logged and the partly filled params are still sent.
            params.put("client", ChannelUtils.getDeviceInfo(appInfo, deviceInfo, realUrl));
        } catch (JSONException e) {
            SdkUtils.logError(e.getMessage());
        }

        Base64Request base64Request = new Base64Request(realUrl, NetRequest.PayloadType.TYPE_JSON,params.toString().getBytes());
        // TYPE_JSON makes RequestTask send a POST; High puts it ahead of queued Mid and Low work.
        Future<NetResponse> future = client.submit(base64Request, NetworkClient.Priority.High);

        try {
            // Blocks the calling thread until the request finishes.
            NetResponse response = future.get();
            JSONObject json = new JSONObject(response.getBodyString());
            JSONObject state = json.getJSONObject("state");
            Long code = state.optLong("code",0);
            // Accepts any code whose decimal text starts with 200, e.g. 200 or 2001; a missing
            // code defaults to 0 and fails.
            if(code.toString().indexOf("200") == 0){
                return json.getJSONObject("data");
            }else{
                SdkUtils.logError("code.toString()" + code.toString() + "body.toString()" + params.toString());
            }

        } catch (JSONException e) {
            SdkUtils.logError(e.getMessage());
        } catch (InterruptedException | ExecutionException e) {
            // Rethrown unchecked, so callers get the original InterruptedException or
            // ExecutionException without a throws clause.
            throw sneakyThrow(e);
        }

        return null;
    }

    public static void postJson(String url, final JSONObject body, ResponseCallback callback) {
        // Strips one leading slash, so /ad/list and ad/list both become baseUrl + ad/list.
        int slashIndex = url.indexOf("/");
        String path = url;
        if (slashIndex == 0) {
            path = url.substring(1);
        }
        String realUrl = baseUrl + path + "?id=" + UUID.randomUUID().toString() + "&sb=170531163456";
        JsonRequest request = new JsonRequest(realUrl, body.toString().getBytes());
        request.addParam("Content-Type", "text/plain");
        // Runs at Mid priority; the reply or the error reaches the callback on a pool thread.
        client.send(request, callback);
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Generics erase T, so this cast is unchecked and any Throwable escapes unchanged; callers
        // write throw sneakyThrow(e) so the compiler sees that branch end.
        throw (T) throwable;
    }

}
