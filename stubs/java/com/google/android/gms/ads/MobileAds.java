/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 11-17 API), with only the members the
 * app calls. No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
