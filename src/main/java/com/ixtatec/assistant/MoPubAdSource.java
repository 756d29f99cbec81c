package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Network 7: an AdMob interstitial; FusionAds shows it by itself.
 */
public final class MoPubAdSource implements AdLoader<FusionAd> {
    public static final String KEY_PLACEMENT_ID = "key_interstitial_unit_id";
    private final Context context;

    public MoPubAdSource(Context context, String admobAppId) {
        this.context = context.getApplicationContext();
        AdsInitializer.initAds(this.context, admobAppId);
    }

    @Override
    public void loadAd(Context ctx, final Bundle params, final AdLoadListener<FusionAd> listener, final AdEventListener<FusionAd> events) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final InterstitialAd interstitialAd = new InterstitialAd(context);
                interstitialAd.setAdUnitId(params.getString(KEY_PLACEMENT_ID));
                interstitialAd.setAdListener(new GoogleAdListener(listener, events, "interstitial") {
                    @Override
                    public void onAdLoaded() {
                        listener.onAdLoaded(params, new FusionAd.FusionAdBuilder().setAdSource(7).setAdObject(interstitialAd).build());
                    }
                });
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
