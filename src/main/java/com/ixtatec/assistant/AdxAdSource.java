package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Network 5: an AdMob Native Express view of the placement's width and height (dp).
 */
public final class AdxAdSource implements AdLoader<FusionAd> {
    public static final String KEY_UNIT_ID = "key_adx_unit_id";
    /** Carries the placement's width. */
    public static final String KEY_WIDTH = "key_adx_width";
    /** Carries the placement's height. */
    public static final String KEY_HEIGHT = "key_adx_height";
    private final Context context;

    public AdxAdSource(Context context, String admobAppId) {
        this.context = context.getApplicationContext();
        AdsInitializer.initAds(this.context, admobAppId);
    }

    @Override
    public void loadAd(Context ctx, final Bundle params, final AdLoadListener<FusionAd> listener, final AdEventListener<FusionAd> events) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final NativeExpressAdView view = new NativeExpressAdView(context);
                view.setAdUnitId(params.getString(KEY_UNIT_ID));
                view.setAdSize(new AdSize(params.getInt(KEY_WIDTH), params.getInt(KEY_HEIGHT)));
                view.setAdListener(new GoogleAdListener(listener, events, "express") {
                    @Override
                    public void onAdLoaded() {
                        listener.onAdLoaded(params, new FusionAd.FusionAdBuilder().setAdSource(5).setAdObject(view).build());
                    }
                });
                view.loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
