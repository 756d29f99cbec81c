/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 11-17 API), with only the members the
 * app calls. No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    /** An image of the ad; it answers with the drawable it holds. */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
