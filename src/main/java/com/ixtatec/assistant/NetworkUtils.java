/*
 * Classifies the active connection as WiFi, 2G, 3G, 4G or Unknown. getNetworkCategory first turns
 * the connection into a code: the WiFi sentinel, -1 for no usable connection, the TelephonyManager
 * subtype for mobile, or 0 for anything else. A second switch then groups mobile subtypes into 1,
 * 2 or 3, and getNetworkTypeName maps those codes to labels.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;

/**
 * 网络类型相关的工具类
 */
public final class NetworkUtils {
    private static final DecimalFormat FORMAT = new DecimalFormat("#.##");
    /**
     * Negative so that it cannot clash with the non-negative TelephonyManager subtype codes or
     * with the -1 no-connection code.
     */
    private static final int NETWORK_WIFI = -101;

    public static String getNetworkTypeName(Context context) {
        // No connection (-1), other connection types (0) and unlisted mobile subtypes all end up
        // as Unknown.
        String type = "Unknown";
        switch (getNetworkCategory(context)) {
            case NETWORK_WIFI:
                return "WiFi";
            case 1:
                return "2G";
            case 2:
                return "3G";
            case 3:
                return "4G";
            default:
                return type;
        }
    }

    private static int getNetworkCategory(Context context) {
        // If an exception occurs before category is set, netType keeps 0 or the raw connection
        // type, and the switch below classifies whatever value it holds.
        int netType = 0;
        try {
            int category;
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // The network must be both available and connected; otherwise the result is -1, which
            // is shown as Unknown.
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                category = -1;
            } else {
                netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    category = NETWORK_WIFI;
                } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                    // Mobile subtype codes from TelephonyManager are grouped by the switch below,
                    // for example LTE gives 3 (4G).
                    category = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                } else {
                    category = 0;
                }
            }
            // Replaces the raw connection type with the category for the switch below.
            netType = category;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 将移动网络的具体类型归为 2G/3G/4G
        switch (netType) {
            case NETWORK_WIFI:
                return NETWORK_WIFI;
            case -1:
                return -1;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 2;
            // Only LTE counts as 4G; any subtype not listed falls to the default 0 and is shown as
            // Unknown.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                return 0;
        }
    }
}
