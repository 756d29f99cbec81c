package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Network 4: a Facebook Audience Network native ad.
 */
public final class FacebookAdSource implements AdLoader<FusionAd> {
    public static final String KEY_PLACEMENT_ID = "key_fb_placement_id";

    @Override
    public void loadAd(Context context, final Bundle params, final AdLoadListener<FusionAd> listener, final AdEventListener<FusionAd> events) {
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), params.getString(KEY_PLACEMENT_ID));
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                listener.onError(new AdException(error.getErrorMessage(), error.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(params, new FusionAd.FusionAdBuilder().setAdSource(4).setAdObject(nativeAd)
                        .setAdType(AdType.AppInstall).setPlacementName(nativeAd.getAdTitle())
                        .setSubtitle(nativeAd.getAdSubtitle()).setCallToAction(nativeAd.getAdCallToAction()).build());
            }

            @Override
            public void onAdClicked(Ad ad) {
                events.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                events.onAdShown();
            }
        });
        nativeAd.loadAd();
    }
}
