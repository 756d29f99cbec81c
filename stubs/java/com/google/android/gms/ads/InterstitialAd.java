/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 11-17 API), with only the members the
 * app calls. No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad unit id is needed; the SDK throws.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answerNoFill(adListener);
    }

    /** No ad is ever loaded here, so, as in the SDK, there is nothing to show. */
    public void show() {
    }
}
