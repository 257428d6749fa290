package cn.alletia.nga.common.config;

/**
 * Server addresses and constants of the SDK. Both base URLs come from the system property
 * nga.server.url, e.g. "http://127.0.0.1:8080/", ending in "/".
 */
public final class ApiConfig {
    private static final String SERVER_URL_PROPERTY = "nga.server.url";
    private static final String VERSION = "1.0.0";
    private static final String RK_KEY = "rk";

    private ApiConfig() {
    }

    public static String getHttpBaseUrl() {
        return System.getProperty(SERVER_URL_PROPERTY);
    }

    public static String getHttpsBaseUrl() {
        return System.getProperty(SERVER_URL_PROPERTY);
    }

    /**
     * The settings key under which sdk.sys.init delivers the server's RSA public key.
     */
    public static String getRkKey() {
        return RK_KEY;
    }

    public static String getVersion() {
        return VERSION;
    }
}
