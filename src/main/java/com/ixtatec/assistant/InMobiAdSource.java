package com.ixtatec.assistant;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.formats.AdType;
import com.melvabex.fusionads.formats.FusionAd;

/**
 * Network 12: an InMobi native ad; the placement id is a number.
 */
public final class InMobiAdSource implements AdLoader<FusionAd> {
    public static final String KEY_PLACEMENT_ID = "key_inmobi_placement_id";
    private final Context context;

    /**
     * The second argument is the policy's AdMob app id, which InMobi does not use.
     */
    public InMobiAdSource(Context context, String admobAppId) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadAd(Context ctx, final Bundle params, final AdLoadListener<FusionAd> listener, final AdEventListener<FusionAd> events) {
        final long placementId;
        try {
            placementId = Long.parseLong(params.getString(KEY_PLACEMENT_ID));
        } catch (NumberFormatException e) {
            listener.onError(new AdException("bad inmobi placement " + params.getString(KEY_PLACEMENT_ID)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new InMobiNative(context, placementId, new NativeAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiNative ad) {
                        FusionAd.FusionAdBuilder builder = new FusionAd.FusionAdBuilder().setAdSource(12).setAdObject(ad)
                                .setAdType(AdType.AppInstall).setPlacementName(ad.getAdTitle())
                                .setSubtitle(ad.getAdDescription()).setCallToAction(ad.getAdCtaText());
                        if (ad.getAdIconUrl() != null) {
                            builder.setIconUri(Uri.parse(ad.getAdIconUrl()));
                        }
                        listener.onAdLoaded(params, builder.build());
                    }

                    @Override
                    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
                        listener.onError(new AdException(status.getMessage()));
                    }

                    @Override
                    public void onAdClicked(InMobiNative ad) {
                        events.onAdClicked();
                    }

                    @Override
                    public void onAdImpressed(InMobiNative ad) {
                        events.onAdShown();
                    }
                }).load();
            }
        });
    }
}
