/*
 * Resolves and caches the app's channel identifier, and prepares request bodies for sending. The
 * channel id is looked up first in stored preferences and then in the APK's zip comment. A value
 * found in the comment is written back to preferences in encoded form, so later lookups skip the
 * archive. encryptRequest builds the full body through SdkUtils and encodes it with the cipher
 * that initConfig loads from settings, so initConfig must run first.
 */
package cn.alletia.nga.common;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.brivovia.library.codec.ByteCodec;
import cn.brivovia.library.codec.KeyedDecoder;
import cn.brivovia.library.log.core.Logger;
import cn.brivovia.library.zip.ZipCommentReader;
import cn.alletia.nga.common.config.ApiConfig;
import cn.alletia.nga.common.device.AppInfo;
import cn.alletia.nga.common.device.DeviceInfo;
import cn.alletia.nga.common.setting.SettingManager;
import cn.alletia.nga.common.net.dto.secure.Envelope;
import cn.alletia.nga.common.net.dto.secure.RsaCipher;
import cn.alletia.nga.library.prefs.Prefs;

import org.json.JSONObject;

public class ChannelUtils {

    private static final Object LOCK = new Object();
    private static final Logger logger = Logger.getLogger(ChannelUtils.class.getName());
    /**
     * Cached across calls. An empty value counts as unresolved, so a lookup that ends with "" runs
     * again on the next call.
     */
    private static String channelId = "";

    private static String[] PERMISSIONS = new String[]{
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set only by initConfig; encryptRequest reads it.
     */
    private static RsaCipher rsaCipher;

    /**
     * Returns the client JSON that SdkUtils.buildDeviceJson builds from these two inputs.
     */
    public static JSONObject getDeviceInfo(AppInfo appInfo, DeviceInfo deviceInfo, String url) {
        return SdkUtils.buildDeviceJson(appInfo, deviceInfo);
    }

    /**
     * Wraps body with client info and the url's last path segment via buildRequestBody, then
     * encodes that wrapper with rsaCipher.
     */
    public static String encryptRequest(JSONObject body, String url) {
        body = SdkUtils.buildRequestBody(body, url);
        return Envelope.encode(rsaCipher, body);
    }

    public static byte[] decryptBytes(byte[] encrypted) {
        return Envelope.decode(encrypted);
    }

    /**
     * Loads the cipher from the settings value stored under ApiConfig.getRkKey(); call this before
     * encryptRequest.
     */
    public static void initConfig(SettingManager setting) {
        rsaCipher = RsaCipher.getInstance(setting.getString(ApiConfig.getRkKey()));
    }


    /**
     * The outer empty check lets calls skip the lock once an id is cached. On a miss, preferences
     * are tried first, then the zip comment, and the final fallback is "".
     */
    public static String getChannelId(Context context) {
        if (TextUtils.isEmpty(channelId)) {
            synchronized (LOCK) {
                // The stored value is Base64 text of ByteCodec-encoded bytes, the inverse of the
                // write further down.
                String stored = (String) Prefs.getValue(context, "", (Object) null);
                if (TextUtils.isEmpty(stored)) {
                    channelId = null;
                } else {
                    byte[] decoded = Base64.decode(stored, Base64.DEFAULT);
                    channelId = new String(ByteCodec.decode(decoded));
                }

                if (TextUtils.isEmpty(channelId)) {
                    // Nothing usable in preferences, so the APK file at sourceDir is read for its
                    // zip comment.
                    channelId = readChannelFromZipComment(context.getApplicationInfo().sourceDir);
                    if (TextUtils.isEmpty(channelId)) {
                        channelId = "";
                    } else {
                        String current = channelId;
                        // Only a non-empty id reaches this point, so the stored value is always
                        // the Base64 of the ByteCodec-encoded id.
                        Prefs.putValue(context, "", !TextUtils.isEmpty(current)
                                ? Base64.encodeToString(ByteCodec.encode(current.getBytes()), Base64.DEFAULT) : null);
                    }

                    logger.debug("getChannelId channelId=" + channelId);
                }
            }
        }

        return channelId;
    }

    /**
     * Returns the decoded channel id, or null when the comment is absent, has an unexpected shape,
     * decodes to nothing, or reading fails.
     */
    private static String readChannelFromZipComment(String apkPath) {
        String result = null;
        boolean prefixed = false;

        try {
            String comment = ZipCommentReader.read(apkPath);
            logger.debug("getChannelIdFromZipComment readCH=" + comment);
            if (!TextUtils.isEmpty(comment)) {
                // The comment is either "1|<value>" or a single value.
                String[] parts = comment.split("\\|");
                String raw;
                // For example, "1|abc" and "abc" both yield "abc". "2|abc" or "1|a|b" yield "",
                // which makes the method return null.
                if (parts.length == 2 && "1".equals(parts[0])) {
                    raw = parts[1];
                } else if (parts.length == 1) {
                    raw = parts[0];
                } else {
                    raw = "";
                }

                if (!TextUtils.isEmpty(raw)) {
                    String decoded;
                    if (!TextUtils.isEmpty(raw) ? raw.startsWith("") : prefixed) {
                        if (!TextUtils.isEmpty(raw)) {
                            // raw is Base64 text; decodeData then picks a decoder from byte index
                            // 3 and returns null for an unknown marker. Fewer than four bytes
                            // throws, and the catch below handles it.
                            byte[] bytes = SdkUtils.decodeData(Base64.decode(raw, Base64.DEFAULT));
                            if (bytes != null) {
                                decoded = new String(bytes);
                            } else {
                                decoded = null;
                            }
                        } else {
                            decoded = null;
                        }
                    } else {
                        decoded = new String(KeyedDecoder.decode(raw, KeyedDecoder.DEFAULT_KEY));
                    }

                    if (!TextUtils.isEmpty(decoded)) {
                        logger.debug("getChannelIdFromZipComment channelId=" + decoded);
                        result = decoded;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bad Base64 string or an unreadable APK, is logged and leaves
            // the result null.
            logger.error(e);
        }

        return result;
    }
}
