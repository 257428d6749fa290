/*
 * Stand-in for the ad server (an outside ad service that can't be had here).
 * A small HTTP server (com.sun.net.httpserver) on 127.0.0.1, on a free port, speaking the protocol
 * as the SDK sends and reads it:
 * - POST /sdk.sys.init?id=..&sb=..: body and answer are base64 of plain JSON; the answer holds the
 *   settings (this server's RSA public key under "rk", t_url, templateVer, placements/showclose).
 * - POST /<topic>?id=..&sb=..: body is base64(RSA(base64(aesKey))) followed by
 *   base64(AES/CBC(json, aesKey, iv=aesKey)); the answer is base64(AES/CBC(json)) with that key.
 *   Topics: sdk.ad.policy (platform of the position, from the placement table), sdk.ad.bid (one
 *   seat bid: impId, slotId, and for video a videoUrl on this server), sdk.ad.stat and sdk.biz.log
 *   (accepted, printed and kept).
 * - GET (or HEAD, headers only) the t_url page, the APK download file and the video file.
 * Every request is printed and kept in memory (see received()), so the start and tests can read
 * what arrived. One server per JVM (per Robolectric sandbox): start() starts it once, sets the
 * system property nga.server.url (read by ApiConfig) and returns the base URL.
 */
package cn.alletia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {

    /** The app id this server knows (the one CaveApplication inits the SDK with). */
    public static final String APP_ID = "YOUR_NGASDK_APP_ID";
    /** The system property the SDK reads the base URL from. */
    public static final String URL_PROPERTY = "nga.server.url";

    /** Positions of the placement table, one per kind of ad. */
    public static final String POS_BANNER_WEB = "1001";
    public static final String POS_BANNER_AFP = "1002";
    public static final String POS_INSERT = "1003";
    public static final String POS_WELCOME = "1004";
    public static final String POS_FEED = "1005";
    public static final String POS_VIDEO = "1006";

    static final String PAGE_PATH = "/ad/page.html";
    static final String APK_PATH = "/download/nga_game.apk";
    static final String VIDEO_PATH = "/video/";
    static final int VIDEO_TYPE = 18;

    private static AdServer instance;

    private final HttpServer http;
    private final KeyPair keys;
    private final String baseUrl;
    /** positionId -> platformId ("1", "3", "4": web; "2": afp). */
    private final Map<String, String> placements = new ConcurrentHashMap<String, String>();
    private final List<Request> received = new CopyOnWriteArrayList<Request>();

    /** One request as it arrived: the topic (or "GET <path>", "HEAD <path>") and its decrypted JSON (null for GET, HEAD). */
    public static final class Request {
        public final String topic;
        public final String json;

        Request(String topic, String json) {
            this.topic = topic;
            this.json = json;
        }

        @Override
        public String toString() {
            return json == null ? topic : topic + " " + json;
        }
    }

    private AdServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        placements.put(POS_BANNER_WEB, "1");
        placements.put(POS_BANNER_AFP, "2");
        placements.put(POS_INSERT, "2");
        placements.put(POS_WELCOME, "2");
        placements.put(POS_FEED, "2");
        placements.put(POS_VIDEO, "1");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "AdServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server (once per JVM), points nga.server.url at it and returns the base URL. */
    public static synchronized String start() {
        if (instance == null) {
            try {
                instance = new AdServer();
            } catch (Exception e) {
                throw new IllegalStateException("ad server did not start", e);
            }
            System.setProperty(URL_PROPERTY, instance.baseUrl);
            log("listening on " + instance.baseUrl);
        }
        return instance.baseUrl;
    }

    /**
     * Stops the server. The SDK keeps the base URL and the public key it first got (SiriusApi,
     * RsaCipher), so stop only at the end of a run, not between tests of one JVM.
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    /** The base URL, e.g. "http://127.0.0.1:PORT/". */
    public static String baseUrl() {
        return server().baseUrl;
    }

    /** What has arrived so far, in order (a copy). */
    public static List<Request> received() {
        return new ArrayList<Request>(server().received);
    }

    /** What has arrived so far for one topic, in order. */
    public static List<Request> received(String topic) {
        List<Request> list = new ArrayList<Request>();
        for (Request request : server().received) {
            if (request.topic.equals(topic)) {
                list.add(request);
            }
        }
        return list;
    }

    /** The live placement table (positionId -> platformId): a test may add or change positions. */
    public static Map<String, String> placements() {
        return server().placements;
    }

    private static synchronized AdServer server() {
        if (instance == null) {
            throw new IllegalStateException("ad server not started");
        }
        return instance;
    }

    private static void log(String message) {
        System.out.println("[AdServer] " + message);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) || "HEAD".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else {
                String topic = path.substring(1);
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                if ("sdk.sys.init".equals(topic)) {
                    init(exchange, body);
                } else {
                    topic(exchange, topic, body);
                }
            }
        } catch (Exception e) {
            log("error: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void init(HttpExchange exchange, String body) throws Exception {
        String json = new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8);
        keep("sdk.sys.init", json);
        JSONObject answer = new JSONObject();
        String appId = new JSONObject(json).getJSONObject("data").optString("appId");
        if (!APP_ID.equals(appId)) {
            answer.put("state", new JSONObject().put("code", 403).put("msg", "unknown appId " + appId));
        } else {
            JSONObject showclose = new JSONObject();
            for (String positionId : placements.keySet()) {
                showclose.put(positionId, new JSONObject().put("showclose", true));
            }
            JSONObject settings = new JSONObject();
            settings.put("rk", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            settings.put("t_url", baseUrl + PAGE_PATH.substring(1));
            settings.put("templateVer", "1");
            settings.put("placements", showclose);
            answer.put("state", new JSONObject().put("code", 200));
            answer.put("data", settings);
        }
        byte[] out = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain", out);
    }

    private void topic(HttpExchange exchange, String topic, String body) throws Exception {
        // The RSA part has a fixed length: base64 of one block of the key's size.
        int rsaLength = (1024 / 8 + 2) / 3 * 4;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] keyBase64 = rsa.doFinal(Base64.getDecoder().decode(body.substring(0, rsaLength)));
        byte[] aesKey = Base64.getDecoder().decode(keyBase64);
        String json = new String(aes(Cipher.DECRYPT_MODE, aesKey,
                Base64.getDecoder().decode(body.substring(rsaLength).trim())), StandardCharsets.UTF_8);
        keep(topic, json);

        JSONObject data = new JSONObject(json).optJSONObject("data");
        String appId = data == null ? "" : data.optString("appId");
        JSONObject answer;
        if ("sdk.ad.policy".equals(topic)) {
            if (!APP_ID.equals(appId)) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            answer = policy(data.optString("posId"));
        } else if ("sdk.ad.bid".equals(topic)) {
            if (!APP_ID.equals(appId)) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            answer = bid(data.optString("posId"), data.optInt("type"));
        } else if ("sdk.ad.stat".equals(topic) || "sdk.biz.log".equals(topic)) {
            answer = new JSONObject();
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject reply = new JSONObject();
        reply.put("state", new JSONObject().put("code", 200));
        reply.put("data", answer);
        byte[] out = aes(Cipher.ENCRYPT_MODE, aesKey, reply.toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain", Base64.getEncoder().encode(out));
    }

    /** {platformList:[{platformId}]}, empty for a position the table does not hold. */
    private JSONObject policy(String positionId) throws JSONException {
        JSONArray platforms = new JSONArray();
        String platformId = placements.get(positionId);
        if (platformId != null) {
            platforms.put(new JSONObject().put("platformId", platformId));
        }
        return new JSONObject().put("platformList", platforms);
    }

    /** {seatbids:[{impId, mixers:[{videoUrl}]}], target:{slotId, platformId}}; no seat bid for an unknown position. */
    private JSONObject bid(String positionId, int type) throws JSONException {
        JSONArray seatbids = new JSONArray();
        JSONObject target = new JSONObject();
        String platformId = placements.get(positionId);
        if (platformId != null) {
            String impId = UUID.randomUUID().toString();
            JSONArray mixers = new JSONArray();
            if (type == VIDEO_TYPE) {
                mixers.put(new JSONObject().put("videoUrl", baseUrl + VIDEO_PATH.substring(1) + impId + ".mp4"));
            }
            seatbids.put(new JSONObject().put("impId", impId).put("mixers", mixers));
            target.put("slotId", "slot_" + positionId);
            target.put("platformId", platformId);
        }
        return new JSONObject().put("seatbids", seatbids).put("target", target);
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        keep(exchange.getRequestMethod() + " " + path, null);
        if (PAGE_PATH.equals(path)) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Ad</title></head>"
                    + "<body style=\"margin:0\"><a href=\"" + baseUrl + APK_PATH.substring(1) + "\">"
                    + "<div style=\"background:#3060c0;color:#fff;height:100%\">Ad</div></a></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else if (APK_PATH.equals(path)) {
            send(exchange, 200, "application/vnd.android.package-archive",
                    "stand-in apk file".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(VIDEO_PATH)) {
            send(exchange, 200, "video/mp4", "stand-in video file".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void keep(String topic, String json) {
        Request request = new Request(topic, json);
        received.add(request);
        log("<- " + request);
    }

    private static byte[] aes(int mode, byte[] key, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(input);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
