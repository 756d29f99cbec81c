package com.melvabex.fusionads.fanplus;

import android.app.Application;

/**
 * Facebook Audience Network set-up. The app loads Facebook ads under its own identity only: it
 * presents no other app's package to the network, so a placement that asks for one is refused.
 */
public final class FacebookAdsHelper {

    private FacebookAdsHelper() {
    }

    /**
     * Nothing to prepare: the app's own identity needs no set-up.
     */
    public static void initialize(Application app) {
    }

    /**
     * Refuses to present the given package as the requesting app; always false.
     */
    public static boolean setupPackageInfo(String pkgName, String label, String versionName, int versionCode, String fileMd5) {
        return false;
    }
}
