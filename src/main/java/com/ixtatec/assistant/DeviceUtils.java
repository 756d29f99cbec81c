package com.ixtatec.assistant;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts the ad-offer request carries; each answers null when the fact is not available.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The advertising id comes from Google Play services, which this app does not bundle: none.
     */
    public static String getAndroidAdId(Context context) {
        return null;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public static String getClientIp() {
        try {
            // getNetworkInterfaces may return null. Collections.list then throws, and the catch
            // below makes the result null.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 addresses are skipped; the order of the interfaces decides which
                    // address is returned.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * The last known network or GPS fix; null without one or without the location permission.
     */
    public static GeoLocation getLocation(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is tried first, so its fix wins even when a GPS fix exists.
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    // The first non-null fix is returned, whatever its age.
                    return new GeoLocation(location.getLatitude(), location.getLongitude());
                }
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    public static String getUserAgent(Context context) {
        // The VM's http.agent property, not a WebView user agent; it may be null.
        return System.getProperty("http.agent");
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
