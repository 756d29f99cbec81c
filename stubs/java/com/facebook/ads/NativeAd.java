/*
 * Stand-in for the Facebook Audience Network SDK (4.x API), with only the members the app calls.
 * No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/** A native ad; it answers with the fields it holds (none until the network fills it). */
public final class NativeAd implements Ad {
    private AdListener adListener;
    private String adTitle;
    private String adSubtitle;
    private String adBody;
    private String adCallToAction;
    private Image adIcon;
    private Image adCoverImage;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            // Unlike the network SDK, no request is made; the error arrives on a later main-looper
            // turn, never from inside loadAd.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            });
        }
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdSubtitle() {
        return adSubtitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdIcon() {
        return adIcon;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    @Override
    public void destroy() {
        adListener = null;
    }

    /** Draws nothing for an image that has not been downloaded. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** An image of the ad by its URL. */
    public static final class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
