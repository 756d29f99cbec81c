package com.ixtatec.assistant;

import com.google.android.gms.ads.AdListener;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Tells FusionAds' listeners of a Google ad's callbacks: a failed load as an AdException named
 * after the format ("admob express error 3"), clicks and impressions as the ad's events. A source
 * whose ad is ready on onAdLoaded overrides it.
 */
class GoogleAdListener extends AdListener {
    private final AdLoader.AdLoadListener<FusionAd> listener;
    private final AdLoader.AdEventListener<FusionAd> events;
    private final String format;

    GoogleAdListener(AdLoader.AdLoadListener<FusionAd> listener, AdLoader.AdEventListener<FusionAd> events, String format) {
        this.listener = listener;
        this.events = events;
        this.format = format;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // For example, format "native" with code 3 gives "admob native error 3"; the code is also
        // passed on its own.
        listener.onError(new AdException("admob " + format + " error " + errorCode, errorCode));
    }

    @Override
    public void onAdClicked() {
        events.onAdClicked();
    }

    @Override
    public void onAdImpression() {
        // Google's impression callback counts as the ad being shown.
        events.onAdShown();
    }
}
