/*
 * Stand-in for the InMobi SDK (7.x API), with only the members the app calls. No network SDK is
 * bundled here: every load answers "no fill" on the main thread.
 */
package com.inmobi.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.listeners.NativeAdEventListener;

/** A native ad; it answers with the fields it holds (none until the network fills it). */
public final class InMobiNative {
    private final NativeAdEventListener listener;
    private String adTitle;
    private String adDescription;
    private String adIconUrl;
    private String adCtaText;

    public InMobiNative(Context context, long placementId, NativeAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus("No fill"));
            }
        });
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdIconUrl() {
        return adIconUrl;
    }

    public String getAdCtaText() {
        return adCtaText;
    }
}
