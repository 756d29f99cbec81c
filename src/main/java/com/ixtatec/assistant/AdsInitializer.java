/*
 * Initializes the mobile ads SDK at most once per process, guarded by the synchronized method and
 * the volatile initialized flag.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

public final class AdsInitializer {

    private static volatile boolean initialized = false;

    public static synchronized void initAds(Context context, String appId) {
        if (!initialized) {
            context = context.getApplicationContext();
            // A null or empty appId falls back to the built-in id.
            if (TextUtils.isEmpty(appId)) {
                MobileAds.initialize(context,"ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
            } else {
                MobileAds.initialize(context, appId);
            }
            initialized = true;
        }
    }
}
