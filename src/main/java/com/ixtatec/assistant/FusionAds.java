/*
 * Static entry point for an ad library: init may run only once, storing the shared application
 * context, counting app starts, starting the ad policy load, resetting the policy after a version
 * rise and calling several helper initializers. Every loadAd variant funnels into loadAdInternal,
 * which cancels through the listener when the page has no config or no ad is due, and otherwise
 * builds and starts an AdLoader. renderNativeAd picks a layout by page id and ad source and places
 * the bound ad view in a caller's container, and showBannerAd does the same for a banner.
 */
package com.ixtatec.assistant;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.google.android.gms.ads.InterstitialAd;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdListener2;
import com.melvabex.fusionads.AdLoader;
import com.melvabex.fusionads.EmptyAdListener;
import com.melvabex.fusionads.fanplus.FacebookAdsHelper;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.formats.VMediaView;
import com.melvabex.fusionads.formats.VNativeBannerAdView;
import com.melvabex.fusionads.formats.VNativeCommAdView;
import com.melvabex.fusionads.loader.AdCache;
import com.melvabex.fusionads.ui.CallbackProvider;
import com.melvabex.fusionads.ui.DefaultResolveCallback;
import com.melvabex.fusionads.ui.RedirectResolver;
import com.melvabex.fusionads.ui.ResolveCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class FusionAds {
	public static ConcurrentMap<String, String> configCache;
    /**
     * Non-null exactly when init has run; init uses it as the already-initialized marker, and
     * getAppContext returns null before then.
     */
    private static Context appContext;

    public static String getChannel() {
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AdLoader loadAd(Context context) {
        // Default request: page 3, a 1 ms timeout and a listener that ignores every callback.
        return loadAd(context, 3, 1L, new EmptyAdListener());
    }

    /**
     * Forwards the caller's timeout unchanged and no Facebook callback.
     */
    public static AdLoader loadAd(Context context, int pageId, long timeout, AdListener2 listener) {
        return loadAdInternal(context, pageId, timeout, listener, null);
    }

    /**
     * A null listener throws AdException before anything else is read. The result is null whenever
     * the request is cancelled, and onLoadCancelled has then already been called on the caller's
     * thread before this returns, e.g. for a page id with no config in the policy.
     */
    private static AdLoader loadAdInternal(Context context, int pageId, long timeout, AdListener2 listener, com.facebook.FacebookCallback callback) {
        if (listener == null) {
            throw new AdException("IAdLoadListener is null!!!");
        } else {
            AdLoader loader = null;
            AdPolicy policy = AdPolicyManager.getInstance(context).loadCachedPolicy();
            AdConfig vpageconfig = AdPolicyManager.findVPage(policy, pageId);
            boolean skipLoad = false;
            // Without a config for this page, the request is always cancelled.
            if (vpageconfig == null) {
                skipLoad = true;
            } else {
                // A config that exists but is not due at this start also cancels.
                skipLoad = !AppInviteContent.Builder.isAdDueAtThisStart(context, vpageconfig);
            }

            if (skipLoad) {
                listener.onLoadCancelled();
            } else {
                // Asks for a single ad with no foreground check; a timeout of 0 comes from the
                // three-argument loadAd.
                AdLoader.Builder build = (new AdLoader.Builder(context, pageId)).withListener(listener).withSingleAd().withoutForegroundCheck().withTimeout(timeout);
                // Of the overloads here, only loadAdWithTimeout supplies a callback.
                if (callback != null) {
                    build.withCallback(callback);
                }

                loader = build.build();
                // The ad arrives through the listener, not through the returned loader.
                loader.loadAsync();
            }

            return loader;
        }
    }

    /**
     * Timeout 0 is passed on as is; what 0 means is decided by the AdLoader.
     */
    public static AdLoader loadAd(Context context, int pageId, AdListener2 listener) {
        return loadAdInternal(context, pageId, 0L, listener, null);
    }

    public static AdLoader loadAdWithTimeout(Context context, AdListener2 listener, com.facebook.FacebookCallback callback) {
        // Fixed at page 1 with a 4500 ms timeout.
        return loadAdInternal(context, 1, 4500L, listener, callback);
    }

    /**
     * If context, window or fusionad is null, the window is left untouched and a new empty
     * VNativeCommAdView is returned.
     */
    public static VNativeCommAdView renderNativeAd(Context context, ViewGroup window, FusionAd fusionad) {
        VNativeCommAdView adView = new VNativeCommAdView(context);
        if (context != null && window != null && fusionad != null) {
            int pageId = fusionad.getPageId();
            // Default layout, kept for any page id not matched below.
            ViewGroup containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ac, null);
            int adSource;
            // Worked cases: page 1 gives ac, or a7 for source 5; page 3 gives a_, or a6 for source
            // 5; page 7 gives ad; pages 5, 16, 17 and 19 give aa; any other page keeps the default
            // ac.
            if (pageId == 1) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ac, null);
                adSource = fusionad.getAdSource();
                // Ad source 5 overrides the layout chosen for pages 1 and 3.
                if (adSource == 5) {
                    containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.a7, null);
                }
            } else if (pageId == 7) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ad, null);
            } else if (pageId == 3) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.a_, null);
                adSource = fusionad.getAdSource();
                if (adSource == 5) {
                    containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.a6, null);
                }
            } else if (pageId == 5) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.aa, null);
            } else if (pageId == 16) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.aa, null);
            } else if (pageId == 17) {
            	containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.aa, null);
            } else if (pageId == 19) {
                containerView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.aa, null);
            }

            // Ad sources 5 and 7 take special paths; every other source binds the inflated
            // layout.
            boolean specialSource = fusionad.getAdSource() == 5 || fusionad.getAdSource() == 7;
            if (specialSource) {
                if (fusionad.getAdSource() == 5 && containerView != null) {
                    adView = bindNativeAdView(context, fusionad, containerView);
                } else if (fusionad.getAdSource() == 7) {
                    // For ad source 7 the ad object must be an InterstitialAd, or the cast throws;
                    // it is shown before it is wrapped.
                    InterstitialAd interstitialAd = (InterstitialAd) fusionad.getAdObject();
                    interstitialAd.show();
                    adView = new VNativeCommAdView(context, interstitialAd);
                } else {
                    adView = new VNativeCommAdView(context);
                }
            } else {
                adView = bindNativeAdView(context, fusionad, containerView);
            }

            // Replaces whatever the container held and fills it in both directions.
            window.removeAllViews();
            window.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return adView;
    }

    /**
     * Looks up each part by id in containerView and wires them all into a new view before the ad
     * is set; an id absent from the chosen layout yields null, which is passed on as is.
     */
    private static VNativeCommAdView bindNativeAdView(Context context, FusionAd fusionad, ViewGroup containerView) {
        ImageView icon = (ImageView) containerView.findViewById(R.id.e3);
        TextView title = (TextView) containerView.findViewById(R.id.e4);
        TextView body = (TextView) containerView.findViewById(R.id.e5);
        VMediaView media = (VMediaView) containerView.findViewById(R.id.dh);
        TextView cta = (TextView) containerView.findViewById(R.id.dl);
        View close = containerView.findViewById(R.id.dc);
        TextView countdown = (TextView) containerView.findViewById(R.id.dd);
        RelativeLayout ad_img_container = (RelativeLayout) containerView.findViewById(R.id.df);
        FrameLayout full_click_view = (FrameLayout) containerView.findViewById(R.id.dg);
        VNativeCommAdView adView = new VNativeCommAdView(context);
        adView.withContainerView(containerView).withIconView(icon).withTitleView(title).withBodyView(body).withMediaView(media).withCloseView(close).withCountdownView(countdown).withAdImageContainer(ad_img_container).withCtaView(cta).withFullClickView(full_click_view);
        adView.setNativeAd(fusionad);
        return adView;
    }

    /**
     * Reads from the AdCache singleton; nothing is loaded here.
     */
    public static List<FusionAd> getCachedAds(int pageId) {
        return AdCache.getInstance().getPageAds(pageId);
    }

    /**
     * Synchronized so that two threads calling at once cannot both pass the null check; any second
     * call throws AdException.
     */
    public static synchronized void init(Application app) {
        if (appContext != null) {
            throw new AdException("FusionAds all ready init!");
        } else {
            appContext = app.getApplicationContext();
            // Counts inits in app_start: the first gives 0 + 1 = 1, the next 2.
            int count = PreferenceManager.getDefaultSharedPreferences(appContext).getInt("app_start", 0) + 1;
            PreferenceManager.getDefaultSharedPreferences(appContext).edit().putInt("app_start", count).apply();
            AdPolicyManager.getInstance(appContext).loadPolicyAsync();
            // When the stored versionCode is lower than the running one, e.g. 10 against 12, the
            // policy is reset and 12 stored; equal or higher leaves both alone.
            int localOlderVersion = PrefsStore.getInstance(appContext).getInt("versionCode");
            int startVersion = AdEventHelper.getVersionCode(appContext);
            if (localOlderVersion < startVersion) {
                AdPolicyManager.getInstance(appContext).resetPolicy();
                PrefsStore.getInstance(appContext).putInt("versionCode", startVersion);
            }

            com.android.volley.NetworkResponse.initQueue(appContext);
            AppInviteContent.Builder.initImageLoader(appContext);
            FacebookAdsHelper.initialize(app);
            RedirectResolver.getInstance(appContext).setCallbackProvider(new CallbackProvider() {
                @Override
                public final ResolveCallback getCallback() {
                    return new DefaultResolveCallback();
                }
            });
            long now = System.currentTimeMillis();
            // Written only while the value is still 0, so it keeps the time of the first init and
            // is never overwritten.
            long lastTime = PreferenceManager.getDefaultSharedPreferences(appContext).getLong("app_first_start", 0L);
            if (lastTime == 0L) {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("app_first_start", now).apply();
            }

            // Optional test hook, present only in tester builds
            try {
                // Each reflection failure is caught and ignored, so init finishes normally whether
                // or not the class or its init method exists; exceptions thrown inside that init
                // are swallowed too, as InvocationTargetException.
                Class clazz = Class.forName("com.melvabex.adtester.AdTester");
                Method method = clazz.getMethod("init");
                method.invoke(null);
            } catch (ClassNotFoundException e) {
                ;
            } catch (NoSuchMethodException e) {
                ;
            } catch (InvocationTargetException e) {
                ;
            } catch (IllegalAccessException e) {
                ;
            }

        }
    }

    /**
     * Forwards the given AdEventCallback as the stats listener of AppInviteContent.Builder.
     */
    public static void setConfig(AdEventCallback config) {
    	AppInviteContent.Builder.setStatsListener(config);
	}

    /**
     * Does nothing when activity or container is null; otherwise loads with timeout 0, ignores
     * cancellation and shows only the first ad as a banner.
     */
    public static void showBannerAd(final Activity activity, final ViewGroup container, int pageId) {
        if (activity != null && container != null) {
            AdListener2 listener = new AdListener2() {
                @Override
                public final void onLoadCancelled() {
                }

                @Override
                public final void onAdLoaded(List<FusionAd> ads) {
                    // A null or empty list, or a null first ad, leaves the container's current
                    // views in place.
                    if (ads != null && ads.size() > 0) {
                        FusionAd ad = ads.get(0);
                        if (ad != null) {
                            VNativeBannerAdView bannerAdView = new VNativeBannerAdView(activity, ad);
                            container.removeAllViews();
                            container.addView(bannerAdView);
                        }
                    }

                }
            };
            loadAd(activity, pageId, listener);
        }
    }
}
