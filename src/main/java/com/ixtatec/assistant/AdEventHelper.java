package com.ixtatec.assistant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.melvabex.fusionads.formats.FusionAd;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

/**
 * App and network facts for the ad code, and the reports of own-server offers.
 */
public final class AdEventHelper {
    public static final AdEventHelper instance = new AdEventHelper();

    private AdEventHelper() {
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the Play Store app is installed and enabled.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        PackageInfo info = getPackageInfo(context, "com.android.vending");
        return info != null && info.applicationInfo != null && info.applicationInfo.enabled;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? null : info.versionName;
    }

    /**
     * The app puts every user in the default group, 0.
     */
    public static int getUserGroupId(Context context) {
        return 0;
    }

    /**
     * Hex MD5 of the package's APK file, or null when it cannot be read.
     */
    public static String getFileMd5(PackageInfo info) {
        if (info == null || info.applicationInfo == null || info.applicationInfo.sourceDir == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(info.applicationInfo.sourceDir)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            return hex(md5.digest());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hex MD5 of the app's first signing certificate, or null.
     */
    @SuppressWarnings("deprecation")
    public static String getSignatureMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return hex(MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Sends the offer's impression URLs (GET, off the main thread) once it has been seen.
     */
    public void reportImpression(AdManager manager) {
        List<UrlInfo> infos = manager == null || manager.getOffer() == null ? null : manager.getOffer().getClickUrls();
        if (infos == null) {
            return;
        }
        for (UrlInfo info : infos) {
            final String url = info == null ? null : info.getImpressionUrl();
            if (!TextUtils.isEmpty(url)) {
                ExecutorProvider.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection con = null;
                        try {
                            con = (HttpURLConnection) new URL(url).openConnection();
                            con.setConnectTimeout(15000);
                            con.setReadTimeout(15000);
                            con.getResponseCode();
                        } catch (Exception ignore) {
                        } finally {
                            if (con != null) {
                                con.disconnect();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Called after an impression. An offer's click URLs are click tracking, so nothing is sent
     * here: they are resolved only when the user clicks, in GPForwardActivity.
     */
    public void resolveClickUrl(Context context, FusionAd ad) {
    }
}
