package com.melvabex.fusionads.formats;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Native ad view with the common extras of the app's ad layouts: a close button, a 3 s countdown,
 * the ad-image container and a full-area click layer. The listener hears one action: a click, the
 * close button or the end of the countdown, whichever comes first.
 */
public class VNativeCommAdView extends VNativeAdView {

    /**
     * Told once when the user is done with the ad.
     */
    public interface NativeAdListener {
        void onAdAction();
    }

    private View closeView;
    private TextView countdownView;
    private RelativeLayout adImageContainer;
    private FrameLayout fullClickView;
    private NativeAdListener listener;
    private CountDownTimer countDownTimer;

    public VNativeCommAdView(Context context) {
        super(context);
    }

    /**
     * Wraps an interstitial that shows its own screen; closing that screen counts as the action.
     */
    public VNativeCommAdView(Context context, InterstitialAd interstitialAd) {
        super(context);
        final AdListener previous = interstitialAd.getAdListener();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (previous != null) {
                    previous.onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                if (previous != null) {
                    previous.onAdImpression();
                }
            }

            @Override
            public void onAdClosed() {
                fireAction();
            }
        });
    }

    @Override
    public VNativeCommAdView withContainerView(ViewGroup containerView) {
        super.withContainerView(containerView);
        return this;
    }

    @Override
    public VNativeCommAdView withIconView(ImageView iconView) {
        super.withIconView(iconView);
        return this;
    }

    @Override
    public VNativeCommAdView withTitleView(TextView titleView) {
        super.withTitleView(titleView);
        return this;
    }

    @Override
    public VNativeCommAdView withBodyView(TextView bodyView) {
        super.withBodyView(bodyView);
        return this;
    }

    @Override
    public VNativeCommAdView withMediaView(VMediaView mediaView) {
        super.withMediaView(mediaView);
        return this;
    }

    @Override
    public VNativeCommAdView withCtaView(TextView ctaView) {
        super.withCtaView(ctaView);
        return this;
    }

    public VNativeCommAdView withCloseView(View closeView) {
        this.closeView = closeView;
        return this;
    }

    public VNativeCommAdView withCountdownView(TextView countdownView) {
        this.countdownView = countdownView;
        return this;
    }

    public VNativeCommAdView withAdImageContainer(RelativeLayout adImageContainer) {
        this.adImageContainer = adImageContainer;
        return this;
    }

    public VNativeCommAdView withFullClickView(FrameLayout fullClickView) {
        this.fullClickView = fullClickView;
        return this;
    }

    /**
     * Own-server ads draw their picture into the media view's place; an ad without a picture
     * hides the image container.
     */
    @Override
    public void setNativeAd(FusionAd nativeAd) {
        if (nativeAd != null && nativeAd.getAdSource() == 8 && getImageView() == null && getMediaView() != null) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            getMediaView().addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            withImageView(image);
        }
        super.setNativeAd(nativeAd);
        if (nativeAd != null && nativeAd.getAdSource() == 8 && nativeAd.getIconUri() == null && adImageContainer != null) {
            adImageContainer.setVisibility(View.GONE);
        }
        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireAction();
                }
            });
        }
        if (fullClickView != null) {
            fullClickView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContainerView() != null) {
                        getContainerView().performClick();
                    }
                    fireAction();
                }
            });
        }
    }

    /**
     * Sets the listener and starts the countdown, if the layout has one.
     */
    public void setOnNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
        if (countdownView != null && countDownTimer == null) {
            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
                }

                @Override
                public void onFinish() {
                    fireAction();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void fireAction() {
        NativeAdListener current = listener;
        listener = null;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (current != null) {
            current.onAdAction();
        }
    }
}
