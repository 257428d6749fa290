/*
 * Shared helpers for the SDK's networking and logging. They post JSON through SiriusApi, pick a
 * decoder by a marker byte, and run AES with a 16-character key. They also build the request body
 * and the client/device JSON that requests carry, log with the caller's class, method and line,
 * make reflective calls, and serve local files and content URIs to a WebView. Request and device
 * JSON read app, device, settings and context from the AdManager singleton, so it must be set up
 * before these run. Instances are plain holders of an int code and optional arguments.
 */
package cn.alletia.nga.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import cn.brivovia.library.codec.ByteCodec;
import cn.brivovia.library.util.NativeUtil;
import cn.alletia.nga.common.config.ApiConfig;
import cn.alletia.nga.common.core.AdManager;
import cn.alletia.nga.common.device.AppInfo;
import cn.alletia.nga.common.device.DeviceInfo;
import cn.alletia.nga.common.net.SiriusApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    private final int code;
    private final Object[] args;

    /**
     * The response reaches callback as [body string, status code] through CallbackAdapter, and
     * failures arrive via onFailure.
     */
    public static void sendRequest(String url, JSONObject body, Callback callback) {
        SiriusApi.postJson(url, body, new CallbackAdapter(callback));
    }

    /**
     * Byte index 3 selects the decoder: 10 goes to nativeDecode, 5 to ByteCodec.decode, and
     * anything else returns null. Input shorter than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static synchronized byte[] decodeData(byte[] data) {
        return 10 == data[3] ? nativeDecode(data) : 5 == data[3] ? ByteCodec.decode(data) : null;
    }

    public static synchronized byte[] nativeDecode(byte[] data) {
        return NativeUtil.a(data);
    }

    // No-op.
    public static synchronized void recordTiming(String category, String tag, long count) {
    }

    public SdkUtils(int code) {
        this(code, null);
    }

    public SdkUtils(int code, Object[] args) {
        this.code = code;
        this.args = args;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Never returns null: missing args come back as an empty array.
     */
    public Object[] getArgs() {
        if (this.args == null) {
            return new Object[0];
        }
        return this.args;
    }

    /**
     * Returns "" when reading the version throws.
     */
    public static String getRuntimeId() {
        try {
            return ApiConfig.getVersion();
        } catch (Exception ex) {
            logError(ex.getMessage());
        }

        return "";
    }

    /**
     * Key and IV are both the key's bytes in AES/CBC/PKCS5Padding, and data is encoded as UTF-8. A
     * null key or one whose length isn't exactly 16 is logged and gives null. Cipher failures are
     * rethrown unchecked through sneakyThrow.
     */
    public static byte[] aesEncrypt(String data, String key) {
        if (key == null) {
            logError("");
        } else if (key.length() != 16) {
            logError("");
        } else {
            try {
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));
                return cipher.doFinal(data.getBytes("UTF-8"));
            } catch (Exception ex) {
                throw sneakyThrow(ex);
            }
        }
        return null;
    }

    /**
     * Inverse of aesEncrypt, except that content must be Base64 text of the ciphertext. All
     * failures, including a bad key or padding, are logged and give null instead of throwing.
     */
    public static byte[] aesDecrypt(String content, String key) {
        if (key == null) {
            logError("");
        } else if (key.length() != 16) {
            logError("");
        } else {
            try {
                byte[] raw = key.getBytes();
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(key.getBytes()));

                byte[] encrypted = Base64.decodeBase64(content.getBytes());
                return cipher.doFinal(encrypted);

            } catch (Exception ex) {
                logError("" + ex);
            }
        }
        return null;
    }

    public static JSONObject buildRequestBody(JSONObject data, String url) {
        JSONObject body = new JSONObject();

        try {
            body.put("data", data);
            body.put("client", buildDeviceJson(AdManager.getInstance().getAppInfo(),
                    AdManager.getInstance().getDeviceInfo()));
            body.put("", Uri.parse(url).getLastPathSegment());
        } catch (JSONException ex) {
        }

        return body;
    }

    /**
     * Builds the client object and nests a device object inside it. putOpt skips keys whose value
     * is null, so absent device details simply don't appear. If any getter throws, filling stops
     * there and the fields already put remain. The device object is still attached afterwards.
     */
    public static JSONObject buildDeviceJson(AppInfo appInfo, DeviceInfo deviceInfo) {
        JSONObject client = new JSONObject();
        JSONObject device = new JSONObject();

        try {
            client.putOpt("did", deviceInfo.getUtdid());
            client.putOpt("", getRuntimeId());
            client.putOpt("pkgName", appInfo.getPackageName());
            client.putOpt("", "");
            client.putOpt("caller", "android_sdk");
            client.putOpt("", AdManager.getInstance().getAppInfo().getRomName());
            client.putOpt("", AdManager.getInstance().getSettings().getString("templateVer"));
            client.putOpt("", deviceInfo.getAndroidId());
            client.putOpt("", AdManager.getInstance().getAppInfo().getOsVersion());
            // Current wall-clock millis plus the device's location time value.
            client.putOpt("", System.currentTimeMillis() + deviceInfo.getLocationTime());
            client.putOpt("", ChannelUtils.getChannelId(AdManager.getInstance().getAppContext()));

            // Width and height joined with "*", e.g. 1080 and 1920 become "1080*1920".
            device.putOpt("res", deviceInfo.getScreenWidth() + "*" + deviceInfo.getScreenHeight());
            device.putOpt("orientation", "".equals(deviceInfo.getOrientation()) ? 1 : 2);
            device.putOpt("deviceId", deviceInfo.getImei());
            device.putOpt("", deviceInfo.getIpAddress());
            device.putOpt("imei", deviceInfo.getImei());
            device.putOpt("imsi", deviceInfo.getImsi());
            device.putOpt("mac", deviceInfo.getMacAddress());
            device.putOpt("network", deviceInfo.getNetworkClass().toString());
            device.putOpt("", deviceInfo.getCarrier());
            device.putOpt("model", Build.MODEL);
            device.putOpt("brand", Build.MANUFACTURER);

            device.putOpt("longitude", deviceInfo.getLongitude());
            device.putOpt("latitude", deviceInfo.getLatitude());
            device.putOpt("apiLevel", Build.VERSION.SDK_INT);
            device.putOpt("build", 170531163456L);
            device.putOpt("deviceType", DeviceInfo.isTablet(AdManager.getInstance().getAppContext()));
        } catch (Exception ex) {
            logError(ex.getMessage());
        }

        try {
            client.put("", device);
        } catch (JSONException ex) {
            throw sneakyThrow(ex);
        }
        return client;
    }

    public static String getCallerTag() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];
        String callerClazzName = element.getClassName();
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1, callerClazzName.length());
        String methodName = element.getMethodName();
        return "[ (" + callerClazzName + ":" + element.getLineNumber() + ")#" + methodName + " ] ";
    }

    public static void logError(String... msg) {
        Log.e("NGA_DEBUG", joinMessages(getCallerTag(), msg));
    }

    /**
     * Pieces that are null or empty are dropped, and the rest are appended with no separator after
     * the tag.
     */
    private static String joinMessages(String tag, String[] msg) {
        StringBuilder sb = new StringBuilder();
        sb.append(tag).append(":  ");
        for (String content : msg) {
            if (!TextUtils.isEmpty(content)) {
                sb.append(content);
            }
        }
        return sb.toString();
    }

    public static boolean isBlank(String content) {
        return content == null || content.trim().length() == 0;
    }

    /**
     * getDeclaredMethod finds only methods declared on cls itself, not inherited ones, while
     * setAccessible lets private ones run. Any failure, including an exception thrown by the
     * target, is logged and not rethrown.
     */
    public static void invokeMethod(Class<?> cls, Object object, String name, Class<?>[] paramCls, Object[] paramVals) {
        try {
            Method method = cls.getDeclaredMethod(name, paramCls);
            method.setAccessible(true);
            method.invoke(object, paramVals);
        } catch (Exception e) {
            logError("invoke method failed :" + name, e.getMessage());
        }
    }

    @SuppressLint({"NewApi"})
    public static WebResourceResponse createWebResponse(Context context, String url) {
        WebResourceResponse returnWebResourceResponse = null;
        if (!TextUtils.isEmpty(url)) {
            InputStream is = null;
            Uri uri = Uri.parse(url);

            if ("file".equals(uri.getScheme())) {
                String filePath = uri.getPath();
                if (filePath != null) {
                    try {
                        File f = new File(filePath);
                        is = new FileInputStream(f);
                    } catch (FileNotFoundException e) {
                        logError(e.getMessage());
                    }

                }
            }

            if (is == null && "content".equals(uri.getScheme())) {
                try {
                    is = context.getContentResolver().openInputStream(uri);
                } catch (Exception ex) {
                    logError(ex.getMessage());
                }
            }

            if (is != null) {
                String mimeType = null;
                if ("file".equals(uri.getScheme())) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    mimeType =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                }

                if (mimeType == null) {
                    mimeType = context.getContentResolver().getType(uri);
                    if (mimeType == null) {
                        mimeType = "image/*";
                    }
                }
                returnWebResourceResponse = new WebResourceResponse(mimeType, "utf-8", is);
            }
        }
        return returnWebResourceResponse;
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getMethod is called with no parameter types, so it only finds a public no-argument method.
     * Missing methods and target exceptions are silently ignored, but other reflection errors,
     * such as a wrong argument count, propagate.
     */
    public static void invokeStatic(Class clz, String methodName, Object... params) {
        try {
            Method method = clz.getMethod(methodName);
            method.invoke(null, params);
        } catch (NoSuchMethodException ex) {

        } catch (InvocationTargetException ex) {

        } catch (IllegalAccessException ex) {

        }
    }

    /**
     * The parameter type list is just params[0].getClass(), so the target must be a public
     * one-parameter method declared with exactly that class. A boxed Integer, for example, won't
     * match an int parameter. Empty params throws ArrayIndexOutOfBoundsException, which isn't
     * caught.
     */
    public static void invokeInstance(Object target, String methodName, Object... params) {
        try {
            Class[] classes = new Class[1];
            for (int index = 0; index <= 0; ++index) {
                classes[0] = params[0].getClass();
            }
            Method method = target.getClass().getMethod(methodName, classes);
            method.invoke(target, params);
        } catch (NoSuchMethodException ex) {

        } catch (InvocationTargetException ex) {

        } catch (IllegalAccessException ex) {

        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write "throw sneakyThrow(ex)" so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }

    /**
     * onSuccess receives the array CallbackAdapter builds: body string first, status code second.
     */
    public interface Callback {
        void onSuccess(Object[] objects);

        void onFailure(Exception exception);
    }
}
