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
    private static final int NETWORK_WIFI = -101;

    /**
     * Maps the category to a label; no connection (-1) and other types both give "Unknown".
     */
    public static String getNetworkTypeName(Context context) {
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

    /**
     * Returns NETWORK_WIFI, -1 for no usable connection, 1/2/3 for 2G/3G/4G, or 0 for anything
     * else.
     */
    private static int getNetworkCategory(Context context) {
        int netType = 0;
        try {
            int category;
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info == null || !info.isAvailable() || !info.isConnected()) {
                category = -1;
            } else {
                netType = info.getType();
                if (netType == 1) {
                    category = NETWORK_WIFI;
                } else if (netType == 0) {
                    // Mobile subtype codes from TelephonyManager are grouped by the switch below,
                    // for example 13 gives 3 (4G).
                    category = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                } else {
                    category = 0;
                }
            }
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
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 1;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 2;
            case 13:
                return 3;
            default:
                return 0;
        }
    }
}
