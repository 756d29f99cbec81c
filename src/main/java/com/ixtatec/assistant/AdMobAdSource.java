package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Network 6: an AdMob native advanced ad, app-install or content; the unit id comes as
 * "key_admob_unit".
 */
public final class AdMobAdSource implements AdLoader<FusionAd> {
    private final Context context;

    public AdMobAdSource(Context context, String admobAppId) {
        this.context = context.getApplicationContext();
        AdsInitializer.initAds(this.context, admobAppId);
    }

    @Override
    public void loadAd(Context ctx, final Bundle params, final AdLoadListener<FusionAd> listener, final AdEventListener<FusionAd> events) {
        final String unitId = params.getString("key_admob_unit");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new com.google.android.gms.ads.AdLoader.Builder(context, unitId)
                        .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                listener.onAdLoaded(params, new FusionAd.FusionAdBuilder().setAdSource(6).setAdObject(ad)
                                        .setAdType(AdType.AppInstall).setPlacementName(String.valueOf(ad.getHeadline()))
                                        .setCallToAction(String.valueOf(ad.getCallToAction())).build());
                            }
                        })
                        .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd ad) {
                                listener.onAdLoaded(params, new FusionAd.FusionAdBuilder().setAdSource(6).setAdObject(ad)
                                        .setAdType(AdType.Content).setPlacementName(String.valueOf(ad.getHeadline()))
                                        .setCallToAction(String.valueOf(ad.getCallToAction())).build());
                            }
                        })
                        .withAdListener(new GoogleAdListener(listener, events, "native"))
                        .build().loadAd(new AdRequest.Builder().build());
            }
        });
    }
}
