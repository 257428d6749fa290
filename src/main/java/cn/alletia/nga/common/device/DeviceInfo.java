/*
 * Reads each value fresh from the context or a system service on every call, with no cached
 * copies; only the utdid is persisted, in the preferences under nga_utdid. The telephony, Wi-Fi,
 * connectivity, network-interface and location reads sit in try blocks, so a SecurityException
 * from a missing permission becomes the empty default instead of reaching the caller. The Android
 * id, screen and orientation reads are not wrapped. The app key is returned as given to the
 * constructor.
 */
package cn.alletia.nga.common.device;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.alletia.nga.library.prefs.Prefs;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device data sent with every request. A value the platform refuses (no permission, no
 * service) is empty or zero.
 */
public final class DeviceInfo {
    private final Context context;
    private final String appKey;

    public DeviceInfo(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE count as tablets and SMALL and
        // NORMAL do not, since the size constants rise in that order.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A random id made on first use and kept in the preferences.
     */
    public String getUtdid() {
        // An empty default marks a missing value; the cast expects the stored value to be a
        // String.
        String utdid = (String) Prefs.getValue(context, "nga_utdid", "");
        if (utdid.length() == 0) {
            // Generated once and written back, so later calls and later launches read the same id
            // until the app's preferences are cleared.
            utdid = UUID.randomUUID().toString();
            Prefs.putValue(context, "nga_utdid", utdid);
        }
        return utdid;
    }

    public String getAndroidId() {
        // Settings.Secure can return null, which is mapped to an empty string here; this read has
        // no try block, so an exception from the resolver reaches the caller.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getImei() {
        try {
            // getDeviceId throws SecurityException without the phone-state permission; the catch
            // turns that into an empty string.
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface that is not the loopback.
     */
    public String getIpAddress() {
        try {
            // Walks interfaces and their addresses in enumeration order, skipping IPv6 and
            // loopback addresses; the first match wins. A null enumeration makes Collections.list
            // throw, which lands in the catch.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // refused: empty
        }
        // Reached when no interface has a non-loopback IPv4 address or the enumeration failed.
        return "";
    }

    public String getMacAddress() {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // getConnectionInfo can be refused or the service missing; any failure yields an empty
            // string.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * "l" in landscape, "p" otherwise.
     */
    public String getOrientation() {
        // Any other orientation value, including undefined, reads as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "l" : "p";
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public int getWidthDp() {
        // Pixels divided by density, truncated toward zero: 1080 px at density 2.625 gives 411 dp.
        return (int) (metrics().widthPixels / metrics().density);
    }

    public int getHeightDp() {
        return (int) (metrics().heightPixels / metrics().density);
    }

    /**
     * Added to the current time it gives the time of the last known location fix (the current
     * time when there is none).
     */
    public long getLocationTime() {
        Location location = lastLocation();
        // A fix taken 5 seconds ago gives -5000; with no fix the result is 0.
        return location == null ? 0L : location.getTime() - System.currentTimeMillis();
    }

    public NetworkType getNetworkClass() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as NONE.
            if (info == null || !info.isConnected()) {
                return NetworkType.NONE;
            }
            // Every connected type other than Wi-Fi, including Ethernet or Bluetooth, is reported
            // as MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
        } catch (Exception e) {
            return NetworkType.NONE;
        }
    }

    /**
     * The name of the mobile network operator.
     */
    public String getCarrier() {
        try {
            String name = telephony().getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public double getLongitude() {
        Location location = lastLocation();
        // Without a fix both coordinates are 0, which callers cannot tell apart from a real point
        // at 0,0.
        return location == null ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    /**
     * On devices without telephony the service can be null; the callers' catch blocks absorb the
     * resulting exception.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    private Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Reads only the network provider's cached fix; no update is requested, so the value
            // can be stale or null.
            return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }
}
