/*
 * Fills BaseAdLoader's per-source step. For each configured source it picks the SDK ad source
 * class from the network number, takes that network's TTL from the current policy, and builds the
 * request bundle and the AdCache key. A source that cannot be set up yields null, and loadAds
 * skips it. It also turns batch results and errors into reports tagged with the policy id and page
 * id.
 */
package com.melvabex.fusionads.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdMobAdSource;
import com.ixtatec.assistant.AdPolicy;
import com.ixtatec.assistant.AdPolicyManager;
import com.ixtatec.assistant.AdxAdSource;
import com.ixtatec.assistant.FacebookAdSource;
import com.ixtatec.assistant.InMobiAdSource;
import com.ixtatec.assistant.MoPubAdSource;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoader;
import com.melvabex.fusionads.fanplus.FacebookAdsHelper;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.AdListenerRegistry;

import java.util.List;

import org.json.JSONArray;

/**
 * 通过 AdSource 来加载第三方sdk广告
 */
final class NativeSourceLoader extends BaseAdLoader {
    /**
     * Kept again here because BaseAdLoader's fields are private; NativeAdLoader passes the same
     * placement, context and listener for both sets.
     */
    private AdConfig placement;
    private Context appContext;
    private AdLoader listener;

    NativeSourceLoader(Context context, int policyId, AdConfig placement, AdLoader listener, AdConfig placement2, Context context2, AdLoader listener2) {
        super(context, policyId, placement, listener);
        this.placement = placement2;
        this.appContext = context2;
        this.listener = listener2;
    }

    @Override
    protected final BaseAdLoader.LoaderTask buildTask(AdConfig.AdPlacement placement) {
        Bundle requestParams = new Bundle();
        // 按广告来源取过期时间, 无策略时使用默认配置
        AdPolicy policy = AdPolicyManager.getInstance(appContext).getPolicy();
        AdPolicy.TtlConfig ttlConfig;
        // Falls back to the default TTL table when there is no policy or the policy has no TTL
        // config.
        if (policy == null || (ttlConfig = policy.getTtlConfig()) == null) {
            ttlConfig = AdPolicy.TtlConfig.getDefault();
        }
        // Networks not listed below keep a TTL of 0 minutes, so their ads count as expired as soon
        // as the clock moves past creation.
        int ttl = 0;
        switch (placement.getNetwork()) {
            case 4:
                ttl = ttlConfig.getFacebookTtl();
                break;
            case 5:
                ttl = ttlConfig.getAdxTtl();
                break;
            case 6:
                ttl = ttlConfig.getAdMobTtl();
                break;
            case 7:
                ttl = ttlConfig.getMoPubTtl();
                break;
            case 8:
                ttl = ttlConfig.getYhTtl();
                break;
            case 9:
                ttl = ttlConfig.getSource9Ttl();
                break;
            case 10:
                ttl = ttlConfig.getSource10Ttl();
                break;
            case 12:
                ttl = ttlConfig.getInMobiTtl();
                break;
            default:
                break;
        }
        // The start delay and the expiry window come from the source config in milliseconds; the
        // TTL is in minutes.
        LoaderTask task = new LoaderTask(appContext, placement.getNetwork(), placement.getStartDelayMillis(), placement.getExpireMillis(), ttl);
        // key_priority carries the total number of sources and key_vadsize this source's index,
        // both set by loadAds just before this call. For example, the second of three sources
        // sends 3 and 1.
        requestParams.putInt("key_priority", placement.getPlacementCount());
        requestParams.putInt("key_vadsize", placement.getPlacementIndex());
        switch (placement.getNetwork()) {
            case 4:
                // If any of package name, label or version name is missing, the plain Facebook source
                // is used. Otherwise package setup must succeed first.
                if (TextUtils.isEmpty(placement.getPackageName()) || TextUtils.isEmpty(placement.getLabel()) || TextUtils.isEmpty(placement.getVersionName())) {
                    requestParams.putString(FacebookAdSource.KEY_PLACEMENT_ID, placement.getPlacementId());
                    task.loader = new FacebookAdSource();
                    // The cache key combines the listener's page id, the source placement id and
                    // the network number, the same parts FusionAd uses when it removes itself.
                    task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                } else if (FacebookAdsHelper.setupPackageInfo(placement.getPackageName(), placement.getLabel(), placement.getVersionName(), placement.getVersionCode(), placement.getFileMd5())) {
                    requestParams.putString(FacebookAdSource.KEY_PLACEMENT_ID, placement.getPlacementId());
                    task.loader = new FacebookAdSource();
                    task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                } else {
                    // Package setup did not succeed, so this source is skipped.
                    return null;
                }
                break;
            case 6:
                requestParams.putString("key_admob_unit", placement.getPlacementId());
                // Networks 6, 5, 7 and 12 all pass getAdMobAppId to their source constructors.
                task.loader = new AdMobAdSource(appContext, AdPolicyManager.getInstance(appContext).getAdMobAppId());
                task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                break;
            case 5:
                requestParams.putString(AdxAdSource.KEY_UNIT_ID, placement.getPlacementId());
                requestParams.putInt(AdxAdSource.KEY_WIDTH, placement.getWidth());
                requestParams.putInt(AdxAdSource.KEY_HEIGHT, placement.getHeight());
                task.loader = new AdxAdSource(appContext, AdPolicyManager.getInstance(appContext).getAdMobAppId());
                task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                break;
            case 7:
                requestParams.putString(MoPubAdSource.KEY_PLACEMENT_ID, placement.getPlacementId());
                task.loader = new MoPubAdSource(appContext, AdPolicyManager.getInstance(appContext).getAdMobAppId());
                task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                break;
            case 12:
                requestParams.putString(InMobiAdSource.KEY_PLACEMENT_ID, placement.getPlacementId());
                task.loader = new InMobiAdSource(appContext, AdPolicyManager.getInstance(appContext).getAdMobAppId());
                task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                break;
            case 8:
                // Network 8 gets no cacheKey, so its ads are never read from or written to
                // AdCache, and it gets no source-specific request parameters.
                task.loader = new com.ixtatec.assistant.NativeAdLoader();
                break;
            default:
                // 开发者接入
                RequestQueue.AdSourceListener loadListenerBundle = AdListenerRegistry.instance.getLoadListener(placement.getNetwork());
                if (loadListenerBundle != null) {
                    task.loader = loadListenerBundle.createLoader();
                    Bundle params = loadListenerBundle.getLoadParams();
                    if (params != null) {
                        requestParams.putAll(params);
                    }
                    if (loadListenerBundle.shouldCache()) {
                        task.cacheKey = AdCache.buildKey(listener.getPlacementId(), placement.getPlacementId(), placement.getNetwork());
                    }
                    // A registration that creates no loader skips the source, even though a cache
                    // key may already be set.
                    if (task.loader == null) {
                        return null;
                    }

                } else {
                    return null;
                }
                break;
        }

        // The placement id is also the placement key stamped on loaded ads and sent with error
        // reports.
        task.placementKey = placement.getPlacementId();
        task.requestParams = requestParams;
        return task;
    }

    @Override
    protected final void logLoadResult(List<FusionAd> result, long startTime) {
        // Time from the start of loadAds to this report.
        long totalTime = SystemClock.elapsedRealtime() - startTime;
        AppInviteContent.Builder.reportAdBatch(result, policyId, placement.getPageId(), totalTime);
    }

    @Override
    protected final void logLoadError(List<AdException> exceptions, long startTime) {
        JSONArray errors = new JSONArray();
        for (AdException e : exceptions) {
            if (e != null) {
                errors.put(e.getMessage());
            }
            // Stops once there are more than three messages, so at most four reach the report.
            // Null entries add nothing but still reach this check.
            if (errors.length() > 3) {
                break;
            }
        }
        long totalTime = SystemClock.elapsedRealtime() - startTime;
        AppInviteContent.Builder.reportAdException(policyId, totalTime, placement.getPageId(), errors.toString());
    }

}
