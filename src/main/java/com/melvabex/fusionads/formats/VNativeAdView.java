package com.melvabex.fusionads.formats;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.AdChoicesView;
import com.facebook.share.model.AppInviteContent;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ixtatec.assistant.AdEventHelper;
import com.ixtatec.assistant.AdManager;
import com.melvabex.fusionads.ui.GPForwardActivity;

import java.util.ArrayList;

/**
 * Binds one FusionAd to caller-supplied child views for several networks, chosen by getAdSource()
 * (8, 4, 6, 5), and reports an impression once the view is visible enough.
 */
public class VNativeAdView extends FrameLayout {
    private TextView titleView;
    private TextView subTitleView;
    private TextView bodyView;
    private TextView ctaView;
    private ImageView iconView;
    private ImageView imageView;
    private ViewGroup containerView;
    private VMediaView mediaView;
    private View ratingView;
    private FusionAd nativeAd;
    private boolean ctaOnly;

    public VNativeAdView(Context context) {
        super(context);
    }

    public VNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Fills the views for an ad whose object is an AdManager; clicks are handled here, not by a
     * network SDK.
     */
    private void inflatePSNativeAd(final FusionAd ad) {
        if (containerView != null) {
            // containerView may already sit in another parent from an earlier bind; addView would
            // throw if it were not detached first.
            ViewParent oldParent = containerView.getParent();
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(containerView);
            }
            addView(containerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (titleView != null) {
            titleView.setText(ad.getPlacementName());
        }
        if (subTitleView != null) {
            subTitleView.setText(ad.getSubtitle());
        }
        if (bodyView != null) {
            bodyView.setText(ad.getCallToAction());
        }
        if (iconView != null && ad.getImageUri() != null) {
            iconView.setTag(ad.getImageUri().toString());
            AppInviteContent.Builder.getImageLoader().get(ad.getImageUri().toString(), ImageLoader.getImageListener(iconView));
        }
        if (imageView != null && ad.getIconUri() != null) {
            imageView.setTag(ad.getIconUri().toString());
            AppInviteContent.Builder.getImageLoader().get(ad.getIconUri().toString(), ImageLoader.getImageListener(imageView));
        }

        if (ctaView != null) {
            ctaView.setText(ad.getSocialContext());
        }

        // With ctaOnly only the call-to-action view is clickable; otherwise the whole container
        // is, and containerView is assumed non-null on that path.
        if (ctaOnly && ctaView != null) {
            ctaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.markClicked();
                    // The cast holds because inflateOnNativeAdSet only calls this method after
                    // checking the ad object is an AdManager.
                    AdManager adManager = (AdManager) ad.getAdObject();
                    GPForwardActivity.launch(VNativeAdView.this.getContext(), adManager.getTitle(),
                            adManager.getIconUrl(), new ArrayList<String>(adManager.getClickUrls(false)),
                            adManager.getResolveTimeout(), adManager.getPackageName(), ad.getPageId(), ad.getAdSource());
                }
            });
        } else {
            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.markClicked();
                    AdManager adManager = (AdManager) ad.getAdObject();
                    GPForwardActivity.launch(VNativeAdView.this.getContext(), adManager.getTitle(),
                            adManager.getIconUrl(), new ArrayList<String>(adManager.getClickUrls(false)),
                            adManager.getResolveTimeout(), adManager.getPackageName(), ad.getPageId(), ad.getAdSource());

                }
            });
        }
    }


    /**
     * Returns false only for a null ad. Any earlier registration is dropped first so the same ad
     * can be bound again.
     */
    private boolean inflateFBNativeAd(com.facebook.ads.NativeAd fbNativeAd) {
        if (fbNativeAd == null) return false;
        fbNativeAd.unregisterView();
        if (containerView != null) {
            ViewParent oldParent = containerView.getParent();
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(containerView);
            }
            addView(containerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (titleView != null) {
            titleView.setText(fbNativeAd.getAdTitle());
        }
        if (subTitleView != null) {
            subTitleView.setText(fbNativeAd.getAdSubtitle());
        }
        if (iconView != null) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdIcon(), iconView);
        }
        if (mediaView != null) {
            mediaView.setNativeAd(fbNativeAd);
            // Both calls are made because VMediaView.setNativeAd defers its work with post(),
            // while the direct call binds the media view at once.
            mediaView.getFbMediaView().setNativeAd(fbNativeAd);
        }
        if (imageView != null) {
            com.facebook.ads.NativeAd.downloadAndDisplayImage(fbNativeAd.getAdCoverImage(), imageView);
        }
        if (bodyView != null) {
            bodyView.setText(fbNativeAd.getAdBody());
        }
        if (ctaView != null) {
            ctaView.setText(fbNativeAd.getAdCallToAction());
        }
        // A fresh choices view is added on every bind; inflateOnNativeAdSet clears all children
        // first, so they do not pile up.
        final AdChoicesView adChoicesView = new AdChoicesView(VNativeAdView.this.getContext(), fbNativeAd);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.TOP;
        addView(adChoicesView, params);

        return true;
    }

    /**
     * Returns true only if the ad is an app-install or content ad and containerView is set;
     * otherwise nothing is bound.
     */
    private boolean inflateAdmobNativeAd(NativeAd admobNativeAd) {
        if (admobNativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) admobNativeAd;
            NativeAppInstallAdView adView = new NativeAppInstallAdView(getContext());
            // The network ad view sits on top of the container, so it is made non-clickable to
            // keep taps reaching the registered child views.
            adView.setClickable(false);
            adView.setNativeAd(nativeAppInstallAd);

            if (containerView != null) {
                ViewParent oldParent = containerView.getParent();
                if (oldParent != null) {
                    ((ViewGroup) oldParent).removeView(containerView);
                }
                addView(containerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // The network ad view gets a fixed height of 50 pixels across the top.
                FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50);
                adViewParams.gravity = Gravity.TOP;
                addView(adView, adViewParams);

                if (ratingView != null) {
                    adView.setStarRatingView(ratingView);
                }
                if (titleView != null) {
                    titleView.setText(nativeAppInstallAd.getHeadline());
                    // With ctaOnly, fields are still filled but only the call-to-action view is
                    // registered, so only it counts as a click.
                    if (!ctaOnly) adView.setHeadlineView(titleView);
                }
                if (subTitleView != null) {
                    // The subtitle gets the headline as well, since this ad type has no separate
                    // subtitle field here.
                    subTitleView.setText(nativeAppInstallAd.getHeadline());
                }
                if (iconView != null) {
                    if (nativeAppInstallAd.getIcon() != null)
                        iconView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                    if (!ctaOnly) adView.setIconView(iconView);
                }
                if (mediaView != null) {
                    mediaView.setNativeAd(nativeAppInstallAd);
                    if (!ctaOnly) adView.setMediaView(mediaView.getAdmobMediaView());
                }
                if (imageView != null) {
                    if (nativeAppInstallAd.getImages() != null && nativeAppInstallAd.getImages().size() > 0)
                        imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
                    if (!ctaOnly) adView.setImageView(imageView);
                }
                if (bodyView != null) {
                    bodyView.setText(nativeAppInstallAd.getBody());
                    if (!ctaOnly) adView.setBodyView(bodyView);
                }
                if (ctaView != null) {
                    ctaView.setText(nativeAppInstallAd.getCallToAction());
                    adView.setCallToActionView(ctaView);
                }
                return true;
            }
        } else if (admobNativeAd instanceof NativeContentAd) {
            NativeContentAd nativeContentAd = (NativeContentAd) admobNativeAd;
            NativeContentAdView adView = new NativeContentAdView(getContext());
            adView.setClickable(false);
            adView.setNativeAd(nativeContentAd);
            if (containerView != null) {
                ViewParent oldParent = containerView.getParent();
                if (oldParent != null) {
                    ((ViewGroup) oldParent).removeView(containerView);
                }
                addView(containerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50);
                adParams.gravity = Gravity.TOP;
                addView(adView, adParams);
                if (titleView != null) {
                    titleView.setText(nativeContentAd.getHeadline());
                    if (!ctaOnly) adView.setHeadlineView(titleView);
                }
                if (subTitleView != null) {
                    subTitleView.setText(nativeContentAd.getHeadline());
                }
                if (iconView != null) {
                    if (nativeContentAd.getLogo() != null)
                        iconView.setImageDrawable(nativeContentAd.getLogo().getDrawable());
                    if (!ctaOnly) adView.setLogoView(iconView);
                }
                if (mediaView != null) {
                    mediaView.setNativeAd(nativeContentAd);
                    if (!ctaOnly) adView.setMediaView(mediaView.getAdmobMediaView());
                }
                if (imageView != null) {
                    if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0)
                        imageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                    if (!ctaOnly) adView.setImageView(imageView);
                }
                if (bodyView != null) {
                    bodyView.setText(nativeContentAd.getBody());
                    if (!ctaOnly) adView.setBodyView(bodyView);
                }
                if (ctaView != null) {
                    ctaView.setText(nativeContentAd.getCallToAction());
                    adView.setCallToActionView(ctaView);
                }
                return true;
            }
        }
        return false;
    }

    private void inflateAdmobExpressAd(NativeExpressAdView admobNativeExpressAd) {
        if (admobNativeExpressAd != null) {
            addView(admobNativeExpressAd, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }


    /**
     * Returns a bit mask of reasons the view fails to count as seen, 0 when it passes: 1 screen
     * off, 2 window hidden, 4 view hidden, 8 an ancestor hidden, 16 smaller than 20x20, 32 less
     * than half its width or height on screen. For example, a hidden window on a tiny view gives 2
     * + 16 = 18.
     */
    public static int checkValid(View view) {
        PowerManager pm = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        int stats = 0;
        if (!isScreenOn) stats += 1;

        boolean isWindowVisible = view.getWindowVisibility() == View.VISIBLE;
        if (!isWindowVisible) stats += 1 << 1;

        boolean isVisible = view.getVisibility() == View.VISIBLE;
        if (!isVisible) stats += 1 << 2;

        // checks the view and every ancestor whose parent is still a View
        View topView = view;
        while (topView.getParent() != null && topView.getParent() instanceof View) {
            boolean topVisible = topView.getVisibility() == View.VISIBLE;
            if (!topVisible) {
                stats += 1 << 3;
                // Only one ancestor bit is added however many ancestors are hidden.
                break;
            }
            topView = (View) topView.getParent();
        }

        boolean sizeValid = view.getWidth() >= 20 && view.getHeight() >= 20;
        if (!sizeValid) stats += 1 << 4;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Pair<Boolean, Rect> visibleRectPare;
        Point point = new Point();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        // getRealSize needs API 17; older devices use the display size, which may leave out system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            point.set(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        }
        Rect bounds = new Rect(0, 0, point.x, point.y);
        Rect viewRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // intersect clips viewRect to the screen in place, so viewRect now holds only the
        // on-screen part.
        Boolean isVisibleRect = viewRect.intersect(bounds);
        visibleRectPare = new Pair<>(isVisibleRect, viewRect);

        // A view wholly off screen does not intersect, so it gets no bit 32 here.
        if (visibleRectPare.first && (visibleRectPare.second.width() < view.getWidth() / 2 || visibleRectPare.second.height() < view.getHeight() / 2)) {
            stats += 1 << 5;
        }
        return stats;
    }

    /**
     * Polls every 300 ms until the view passes checkValid, then marks the ad shown once and clears
     * itself so onAttachedToWindow cannot post it again.
     */
    private Runnable checkImpressionAction = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            if (checkValid(VNativeAdView.this) == 0) {
                if (nativeAd != null) {
                    nativeAd.markShown();
                    // Only ad source 8 ads report their own impression and later resolve the click
                    // URL, after the offer's two-URL span or 1000 ms if that is not positive.
                    if (nativeAd.getAdSource() == 8) {
                        AdManager adManager = (AdManager) nativeAd.getAdObject();
                        AdEventHelper.instance.reportImpression(adManager);
                        postDelayed(resolveClickUrlAction, adManager.getTwoUrlSpan() > 0 ? adManager.getTwoUrlSpan() : 1000);
                    }
                }
                checkImpressionAction = null;
            } else {
                postDelayed(this, 300);
            }
        }
    };

    Runnable resolveClickUrlAction = new Runnable() {
        @Override
        public void run() {
            AdEventHelper.instance.resolveClickUrl(VNativeAdView.this.getContext(), nativeAd);
        }
    };

    /**
     * Clears all children, then binds by ad source; a source with no match, or an ad
     * object of the wrong type, leaves the view empty.
     */
    private void inflateOnNativeAdSet() {
        if (this.nativeAd == null) return;
        removeAllViews();
        switch (this.nativeAd.getAdSource()) {
            case 8: {
                Object adobj = this.nativeAd.getAdObject();
                if (adobj != null && adobj instanceof AdManager) {
                    inflatePSNativeAd(nativeAd);
                }
                break;
            }
            case 4: {
                Object adobj = this.nativeAd.getAdObject();
                if (adobj != null && adobj instanceof com.facebook.ads.NativeAd) {
                    inflateFBNativeAd((com.facebook.ads.NativeAd) adobj);
                    ((com.facebook.ads.NativeAd) adobj).unregisterView();
                    if (!ctaOnly) {
                        ((com.facebook.ads.NativeAd) adobj).registerViewForInteraction(containerView);
                    } else {
                        ((com.facebook.ads.NativeAd) adobj).registerViewForInteraction(ctaView);
                    }
                }
                break;
            }
            case 6: {
                Object adobj = this.nativeAd.getAdObject();
                if (adobj != null && adobj instanceof NativeAd) {
                    inflateAdmobNativeAd((NativeAd) adobj);
                }
                break;
            }
            case 5: {
                Object adobj = this.nativeAd.getAdObject();
                if (adobj != null && adobj instanceof NativeExpressAdView) {
                    inflateAdmobExpressAd((NativeExpressAdView) adobj);
                }
                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ad source 4 ads are skipped, leaving their impression to the network SDK registered in
        // inflateOnNativeAdSet.
        if (nativeAd != null && nativeAd.getAdSource() != 4) {
            this.post(checkImpressionAction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending checks are dropped on detach so no impression or click resolution runs for a
        // view off screen.
        removeCallbacks(checkImpressionAction);
        removeCallbacks(resolveClickUrlAction);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public VNativeAdView withTitleView(TextView titleView) {
        this.titleView = titleView;
        return this;
    }

    public VNativeAdView withSubTitleView(TextView subTitleView) {
        this.subTitleView = subTitleView;
        return this;
    }

    public VNativeAdView withBodyView(TextView bodyView) {
        this.bodyView = bodyView;
        return this;
    }

    public VNativeAdView withCtaView(TextView ctaView) {
        this.ctaView = ctaView;
        return this;
    }

    public VNativeAdView withIconView(ImageView iconView) {
        this.iconView = iconView;
        return this;
    }

    public VNativeAdView withImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public VNativeAdView withContainerView(ViewGroup containerView) {
        this.containerView = containerView;
        return this;
    }

    public VNativeAdView withMediaView(VMediaView mediaView) {
        this.mediaView = mediaView;
        return this;
    }

    public VNativeAdView withRatingView(View ratingView) {
        this.ratingView = ratingView;
        return this;
    }

    public VNativeAdView withCtaOnly(boolean ctaOnly) {
        this.ctaOnly = ctaOnly;
        return this;
    }


    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubTitleView() {
        return subTitleView;
    }

    public TextView getBodyView() {
        return bodyView;
    }

    public TextView getCtaView() {
        return ctaView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    public VMediaView getMediaView() {
        return mediaView;
    }

    public View getRatingView() {
        return ratingView;
    }

    public boolean isCtaOnly() {
        return ctaOnly;
    }

    /**
     * containerView must be set through withContainerView first. Passing the same ad again does
     * nothing, so no rebinding and no duplicate views.
     */
    public void setNativeAd(FusionAd nativeAd) {
        if (this.containerView == null) throw new RuntimeException("can not call setNativeAd before view set");
        if (this.nativeAd != nativeAd) {
            this.nativeAd = nativeAd;
            inflateOnNativeAdSet();
        }
    }

    public Object getNativeAd() {
        return nativeAd;
    }
}
