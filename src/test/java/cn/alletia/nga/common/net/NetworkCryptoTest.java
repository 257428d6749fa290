/*
 * Tests the SDK network layer against the stub server. SdkUtils.sendRequest sends a topic request
 * through the encrypting envelope and reports [body, status] to its callback. The file also covers
 * the initSystem call, Envelope decoding with a per-thread AES key, the stats Aes helper, the
 * socket timeout that NetworkClientImpl gives a request, and the body and param rules of the
 * request and response DTOs.
 */
package cn.alletia.nga.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import cn.alletia.nga.TestSupport;
import cn.alletia.nga.common.SdkUtils;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.net.dto.Base64Request;
import cn.alletia.nga.common.net.dto.NetRequest;
import cn.alletia.nga.common.net.dto.NetResponse;
import cn.alletia.nga.common.net.dto.SecureResponse;
import cn.alletia.nga.common.net.dto.secure.Aes;
import cn.alletia.nga.common.net.dto.secure.Envelope;
import cn.alletia.stub.server.AdServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** SiriusApi, Envelope/AES and the callback adapter, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkCryptoTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static Object[] send(String topic, JSONObject data) throws Exception {
        // Turns the callback into a future; a failure comes out of get as an ExecutionException,
        // and no answer within WAIT_MS throws a TimeoutException.
        CompletableFuture<Object[]> result = new CompletableFuture<>();
        SdkUtils.sendRequest(topic, data, new SdkUtils.Callback() {
            @Override
            public void onSuccess(Object[] objects) {
                result.complete(objects);
            }

            @Override
            public void onFailure(Exception exception) {
                result.completeExceptionally(exception);
            }
        });
        return result.get(TestSupport.WAIT_MS, TimeUnit.MILLISECONDS);
    }

    /** Encrypted topic request (with the topic field) and decrypted answer handed on as [body, status]. */
    @Test
    public void policyRequestRoundTripsThroughEnvelope() throws Exception {
        assertTrue(TestSupport.sdkReady());
        // A nanoTime-based position lets the server log be searched for this exact request.
        String pos = "nc" + System.nanoTime();
        AdServer.placements().put(pos, "3");
        // The topic is passed with a leading slash, yet the recorded request's topic field holds
        // it without one.
        Object[] results = send("/sdk.ad.policy", new JSONObject().put("appId", AdServer.APP_ID).put("posId", pos));

        // results[1] is the boxed status, and results[0] is the decrypted body as a String.
        assertEquals(200, results[1]);
        JSONObject answer = new JSONObject((String) results[0]);
        assertEquals(200, answer.getJSONObject("state").getInt("code"));
        assertEquals("3", answer.getJSONObject("data").getJSONArray("platformList").getJSONObject(0).getString("platformId"));

        JSONObject request = new JSONObject(AdServer.received("sdk.ad.policy").stream()
                .filter(r -> r.json.contains(pos)).findFirst().get().json);
        assertEquals(AdServer.APP_ID, request.getJSONObject("data").getString("appId"));
        // The request body wraps the caller's data under "data" and identifies the SDK under
        // "client".
        assertEquals("android_sdk", request.getJSONObject("client").getString("caller"));
        assertEquals("sdk.ad.policy", request.getString(""));
    }

    /** A refused request still reaches onSuccess, with no body and the status, as StatCallback reads it. */
    @Test
    public void refusedRequestHandsOnStatusWithoutBody() throws Exception {
        assertTrue(TestSupport.sdkReady());
        // The server refuses an unknown app; send still returns normally, so the refusal arrives
        // through onSuccess.
        Object[] results = send("sdk.ad.policy", new JSONObject().put("appId", "other").put("posId", "x"));
        assertNull(results[0]);
        assertEquals(403, results[1]);
    }

    @Test
    public void initSystemReturnsSettingsOnlyForKnownApp() {
        assertTrue(TestSupport.sdkReady());
        AdManager manager = AdManager.getInstance();
        JSONObject settings = SiriusApi.initSystem(AdServer.APP_ID, manager.getAppInfo(), manager.getDeviceInfo());
        // A known app gets a settings object whose "rk" value is longer than 100 characters; an
        // unknown app gets null.
        assertTrue(settings.optString("rk").length() > 100);
        assertNull(SiriusApi.initSystem("unknown", manager.getAppInfo(), manager.getDeviceInfo()));
    }

    /** The answer side of the envelope: AES/CBC with the thread's own key (iv = key); garbage gives no body. */
    @Test
    public void responseDecodesWithThisThreadsKeyOnly() throws Exception {
        // keyHolder is a static ThreadLocal, so each thread generates and keeps its own key.
        ThreadLocal<String> keys = ReflectionHelpers.getStaticField(Envelope.class, "keyHolder");
        String key = keys.get();
        assertEquals(16, key.length());
        // supplyAsync runs on a common-pool thread, which gets its own, different key.
        CompletableFuture<String> other = CompletableFuture.supplyAsync(keys::get);
        assertNotEquals(key, other.get());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same 16-byte value serves as both the key and the IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
        String json = "{\"data\":{\"platformList\":[]}}";
        byte[] body = Base64.encode(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP);
        assertEquals(json, new SecureResponse(null, body, 200).getBodyString());

        // 20 bytes is not a multiple of the 16-byte AES block, so decryption fails and the body
        // string is null.
        assertNull(new SecureResponse(null, Base64.encode(new byte[20], Base64.NO_WRAP), 200).getBodyString());
        try {
            // Unlike SecureResponse, decoding garbage directly throws DecodeException.
            Envelope.decode(new byte[] {1, 2, 3});
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof Envelope.DecodeException);
        }
    }

    /** Stats AES with the native key: round trip; a key that is not 16 chars gives null. */
    @Test
    public void aesRoundTripWithNativeKey() {
        byte[] plain = "{\"action=x`\":2}".getBytes();
        byte[] sealed = Aes.encrypt(plain, Aes.key);
        assertNotEquals(new String(plain), new String(sealed));
        assertEquals(new String(plain), Aes.decrypt(sealed, Aes.key));
        // "short" has 5 characters instead of 16, so both directions give null rather than
        // throwing.
        assertNull(Aes.encrypt(plain, "short"));
        assertNull(Aes.decrypt(sealed, "short"));
    }

    /** A request's retry count is no read timeout: the request keeps the client's own (30 s). */
    @Test
    public void retryCountIsNotTheReadTimeout() throws Exception {
        // A one-element array lets the anonymous request write the value it reads.
        int[] readTimeout = {-1};
        NetRequest request = new NetRequest(AdServer.baseUrl() + "download/nga_game.apk", NetRequest.PayloadType.TYPE_PLAIN, null) {
            @Override
            public int getRetryCount() {
                return 3;
            }

            @Override
            public NetResponse createResponse(HttpUriRequest sent, byte[] body, int statusCode) {
                // Reads SO_TIMEOUT from the params of the request that was actually sent.
                readTimeout[0] = HttpConnectionParams.getSoTimeout(sent.getParams());
                return new NetResponse(sent, body, statusCode);
            }
        };
        NetResponse response = NetworkClientImpl.getInstance().submit(request, NetworkClient.Priority.Mid)
                .get(TestSupport.WAIT_MS, TimeUnit.MILLISECONDS);
        assertEquals(200, response.getStatusCode());
        // 0 is what getSoTimeout gives when those params carry no socket timeout, so the retry
        // count 3 was not set as one.
        assertEquals(0, readTimeout[0]);
    }

    @Test
    public void requestAndResponseRules() {
        byte[] body = {'{', '}'};
        Base64Request request = new Base64Request("http://h/t?id=1", NetRequest.PayloadType.TYPE_JSON, body);
        // "e30=" is the Base64 of "{}": the request still holds it after the caller's array
        // changes, so changing the array afterwards does not affect the body.
        body[0] = 'x';
        assertEquals("e30=", new String(request.getBody()));
        // An empty name, a blank value and a Content-Type param are added; only one param is held
        // afterwards.
        request.addParam("", "v");
        request.addParam("k", " ");
        request.addParam("Content-Type", "text/plain");
        assertEquals(1, request.getParams().size());
        // The params are not appended to the URL, which keeps its existing query.
        assertEquals("http://h/t?id=1", request.buildUrl());

        // A null body gives a null string and an empty body gives "", so callers can tell no body
        // from an empty one.
        assertNull(new NetResponse(null, null, 200).getBodyString());
        assertEquals("", new NetResponse(null, new byte[0], 200).getBodyString());
        assertEquals("ok", new NetResponse(null, "ok".getBytes(), 200).getBodyString());
    }
}
