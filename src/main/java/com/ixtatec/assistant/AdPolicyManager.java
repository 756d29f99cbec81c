package com.ixtatec.assistant;

import android.content.Context;

import java.util.List;

/**
 * Holds the ad policy in memory and reads it from its stored copy (com.android.volley.RequestQueue, which
 * falls back to the bundled asset). There is no policy server: refreshing means reading the
 * stored copy again.
 */
public final class AdPolicyManager {
    private static AdPolicyManager instance;
    private final Context context;
    private volatile AdPolicy policy;

    private AdPolicyManager(Context context) {
        this.context = context;
    }

    /**
     * The first call also opens PrefsStore, which the stored copy is kept in.
     */
    public static synchronized AdPolicyManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdPolicyManager(context.getApplicationContext());
            PrefsStore.getInstance(instance.context);
        }
        return instance;
    }

    private PolicyCache cache() {
        if (com.android.volley.NetworkResponse.getQueue() == null) {
            com.android.volley.NetworkResponse.initQueue(context);
        }
        return com.android.volley.NetworkResponse.getQueue();
    }

    /**
     * Reads the stored policy; blocks, so it runs on a worker thread.
     */
    public void loadPolicy() {
        policy = cache().loadPolicy();
    }

    /**
     * The policy last read, or null before the first read.
     */
    public AdPolicy getPolicy() {
        return policy;
    }

    /**
     * The policy in memory, read from the stored copy if there is none yet.
     */
    public AdPolicy loadCachedPolicy() {
        if (policy == null) {
            loadPolicy();
        }
        return policy;
    }

    public void loadPolicyAsync() {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadPolicy();
            }
        });
    }

    /**
     * Drops the stored and the in-memory policy, so the next read starts from the bundled asset.
     */
    public void resetPolicy() {
        cache().clearPolicy();
        policy = null;
    }

    /**
     * The AdMob app id of the policy, or null.
     */
    public String getAdMobAppId() {
        AdPolicy current = policy;
        return current == null ? null : current.getAdMobAppId();
    }

    /**
     * The page config whose type is pageId, or null.
     */
    public static AdConfig findVPage(AdPolicy policy, int pageId) {
        List<AdConfig> pages = policy == null ? null : policy.getVPages();
        if (pages != null) {
            for (AdConfig page : pages) {
                if (page != null && page.getPageId() == pageId) {
                    return page;
                }
            }
        }
        return null;
    }
}
