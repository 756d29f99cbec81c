/*
 * Holds one loaded native ad: its display fields, the raw SDK object, its cache identity (page id,
 * placement key, ad source) and the one-way shown, clicked and destroyed flags. FusionAdBuilder
 * writes fields into either a new instance or an existing one, so loaders can stamp extra data
 * onto an ad that an ad source already built. markShown and markClicked each act once. Each
 * reports its timing and removes the ad from both AdCache maps so it is not handed out again.
 * destroy2 releases the SDK object only after the ad was shown or clicked, or has expired.
 */
package com.melvabex.fusionads.formats;

import android.net.Uri;
import android.os.SystemClock;

import com.facebook.ads.NativeAd;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.FusionAds;
import com.melvabex.fusionads.AdIntervalStore;
import com.melvabex.fusionads.loader.AdCache;
import com.melvabex.fusionads.AdListenerRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Android 版 FusionAd 实体类.
 *
 * 用户需要通过 {@link FusionAdBuilder} 初始化 FusionAd
 * 如果你的 Native 广告类型没有相应字段, 可适当添加
 */
public final class FusionAd {

    private int adSource;
    private int pageId;
    private AdConfig placement;
    /**
     * Set once in the constructor. Wrapping an existing ad in a builder keeps this value, so the
     * TTL counts from when the instance was first made.
     */
    private long createdAtMillis;
    /**
     * Stays 0 until markShown runs. markClicked subtracts it, so before any show the click time is
     * measured from 0.
     */
    private long shownAtMillis;
    /**
     * Milliseconds. If setTtlMinutes is never called it stays 0, and isExpired turns true as soon
     * as the clock moves past creation.
     */
    private long ttlMillis;

    private String placementName;

    /**
     * One of the three parts of the AdCache key built in buildCacheKey.
     */
    private String placementKey = ""; // key用于缓存广告
    private AdType adType;
    private Uri imageUri; // ad image
    private String subtitle;
    private Uri iconUri; // app(source) icon
    private String callToAction; // call to action
    private String socialContext; // social context
    private Object adObject; // 原始 Ad 对象
    private String requestId;

    private int priority;
    private int vadSize;

    private boolean shown;
    private boolean clicked;
    private boolean destroyed;
    /**
     * A copy-on-write list, so a listener can be added while another thread walks the list without
     * an exception. destroy2 empties it.
     */
    private List<FacebookCallback> listeners;

    private FusionAd() {
        listeners = new CopyOnWriteArrayList<>();
        createdAtMillis = SystemClock.elapsedRealtime();
    }

    public final AdConfig getPlacement() {
        return placement;
    }

    /**
     * Null listeners are dropped.
     */
    public final void addListener(FacebookCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public final int getAdSource() {
        return adSource;
    }

    public final AdType getAdType() {
        return adType;
    }

    public final String getPlacementName() {
        return placementName;
    }

    /**
     * 获取广告图
     */
    public final Uri getImageUri() {
        return imageUri;
    }

    public final String getSubtitle() {
        return subtitle;
    }

    /**
     * 获取广告应用图标
     */
    public final Uri getIconUri() {
        return iconUri;
    }

    /**
     * 获取广告按钮文案
     */
    public final String getCallToAction() {
        return callToAction;
    }

    /**
     * 获取社交相关信息
     */
    public final String getSocialContext() {
        return socialContext;
    }

    /**
     * 获取 source 对象
     */
    public final Object getAdObject() {
        return adObject;
    }

    /**
     * The id of the page the ad was loaded for.
     */
    public final int getPageId() {
        return pageId;
    }

    /**
     * 获取请求 ID
     */
    public final String getRequestId() {
        return requestId;
    }

    /**
     * 获取广告缓存 key
     */
    public final String getPlacementKey() {
        return placementKey;
    }

    /**
     * 获取广告优先级
     */
    public final int getPriority() {
        return priority;
    }

    /**
     * 获取广告大小
     */
    public final int getVadSize() {
        return vadSize;
    }

    /**
     * 判断广告是否过期
     */
    public final boolean isExpired() {
        // The test is strictly greater. With creation at 10,000 ms and a 30-minute TTL (1,800,000
        // ms), the ad is still live at 1,810,000 and expired from 1,810,001.
        return SystemClock.elapsedRealtime() > createdAtMillis + ttlMillis;
    }

    /**
     * Native 广告销毁逻辑
     */
    public final void destroy2() {
        // The destroyed flag makes repeated calls no-ops once the release has happened.
        if (destroyed) {
            return;
        }
        // An ad that is unshown, unclicked and still within its TTL is left intact, so the call
        // does nothing and can be repeated later.
        if (clicked || shown || isExpired()) {
            destroyed = true;
            // Only the SDK NativeAd type is unregistered from its view and destroyed; other raw ad
            // objects get no release call here.
            if (adObject instanceof NativeAd) {
                ((NativeAd) adObject).unregisterView();
                ((NativeAd) adObject).destroy();
            }
            AdListenerRegistry.onAdDestroyed(adSource);
            listeners.clear();
        }
    }

    public final void markShown() {
        // Only the first call records and reports; later calls return at once.
        if (shown) {
            return;
        }
        shown = true;
        shownAtMillis = SystemClock.elapsedRealtime();
        // This records the wall-clock time of the impression for this page, unlike the
        // elapsedRealtime values used for durations.
        AdIntervalStore.getInstance(FusionAds.getAppContext()).saveInterval(pageId, System.currentTimeMillis());

        // Reports the latency from creation to show. For example, creation at 5,000 ms and show at
        // 12,000 ms reports 7,000 ms.
        AppInviteContent.Builder.reportAdShown(this, shownAtMillis - createdAtMillis);

        // Removing the ad from both the keyed cache and its page list keeps a shown ad from being
        // served again by AdCache.getAd or getPageAds.
        AdCache.getInstance().removeAd(buildCacheKey());

        AdCache.getInstance().removePageAd(this);
    }


    /**
     * Uses the same argument order NativeSourceLoader uses for LoaderTask.cacheKey (page id,
     * placement id, network). Removal therefore hits that cache entry when adSource holds the same
     * network number.
     */
    private String buildCacheKey() {
        return AdCache.buildKey(pageId, placementKey, adSource);
    }

    public final void markClicked() {
        if (clicked) {
            return;
        }
        // This does not set shown, so markShown still runs in full after a click.
        clicked = true;

        // Reports the time from show to click.
        AppInviteContent.Builder.reportAdClick(this, SystemClock.elapsedRealtime() - shownAtMillis);

        AdCache.getInstance().removeAd(buildCacheKey());

        AdCache.getInstance().removePageAd(this);
    }

    /**
     * Setters write straight into the target FusionAd, and build returns that same instance rather
     * than a copy.
     */
    public static final class FusionAdBuilder {
        private FusionAd ad;

        public FusionAdBuilder() {
            ad = new FusionAd();
        }

        /**
         * Wraps an existing ad. Setters change that ad in place, so every holder of the reference
         * sees the new values.
         */
        public FusionAdBuilder(FusionAd nativeAd) {
            ad = nativeAd;
        }

        public final FusionAdBuilder setAdSource(int adSource) {
            ad.adSource = adSource;
            return this;
        }

        public final FusionAdBuilder setTtlMinutes(long time) {
            // Converts minutes to milliseconds, e.g. 30 becomes 1,800,000.
            ad.ttlMillis = TimeUnit.MINUTES.toMillis(time);
            return this;
        }

        public final FusionAdBuilder setImageUri(Uri uri) {
            ad.imageUri = uri;
            return this;
        }

        public final FusionAdBuilder addListener(FacebookCallback listener) {
            ad.addListener(listener);
            return this;
        }

        public final FusionAdBuilder setPlacement(AdConfig placement) {
            ad.placement = placement;
            return this;
        }

        public final FusionAdBuilder setAdType(AdType adType) {
            ad.adType = adType;
            return this;
        }

        public final FusionAdBuilder setAdObject(Object adObject) {
            ad.adObject = adObject;
            return this;
        }

        public final FusionAdBuilder setPlacementName(String placementName) {
            ad.placementName = placementName;
            return this;
        }

        public final FusionAd build() {
            return ad;
        }

        public final FusionAdBuilder setPageId(int pageId) {
            ad.pageId = pageId;
            return this;
        }

        public final FusionAdBuilder setIconUri(Uri uri) {
            ad.iconUri = uri;
            return this;
        }

        public final FusionAdBuilder setSubtitle(String subtitle) {
            ad.subtitle = subtitle;
            return this;
        }

        public final FusionAdBuilder setCallToAction(String callToAction) {
            ad.callToAction = callToAction;
            return this;

        }

        public final FusionAdBuilder setSocialContext(String socialContext) {
            ad.socialContext = socialContext;
            return this;
        }

        public final FusionAdBuilder setPriority(int priority) {
            ad.priority = priority;
            return this;
        }

        public final FusionAdBuilder setVadSize(int vadSize) {
            ad.vadSize = vadSize;
            return this;
        }

        public final FusionAdBuilder setPlacementKey(String placementKey) {
            ad.placementKey = placementKey;
            return this;
        }

        public final FusionAdBuilder setRequestId(String requestId) {
            ad.requestId = requestId;
            return this;
        }
    }
}
