/*
 * Builds a one-shot ad request for a placement and runs it on a shared executor. The worker loads
 * policy and config, fetches ads through NativeAdLoader, caches them, then posts a loaded or
 * cancelled notification to the main looper. Both notifications read the listener when they run,
 * so reset() before they run silences them. A per-placement lock keeps loads of the same placement
 * from overlapping.
 */
package com.melvabex.fusionads;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.ixtatec.assistant.AppExitTracker;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdPolicy;
import com.ixtatec.assistant.AdPolicyManager;
import com.ixtatec.assistant.ExecutorProvider;
import com.melvabex.fusionads.formats.FusionAd;
import com.melvabex.fusionads.loader.AdCache;
import com.melvabex.fusionads.loader.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class AdLoader {

    static final String TAG = AdLoader.class.getSimpleName();

    private int adCount = 1;

    /**
     * 广告超时时间点；0表示永不超时
     */
    private long timeoutAt;
    private Context context;
    private com.facebook.FacebookCallback callback;
    /**
     * Package-private so NotifyLoadedTask and NotifyTimeoutTask can read it on the main thread.
     */
    AdListener2 listener;
    private boolean notifyEnabled = true;
    int placementId;
    private Handler handler;

    /**
     * Set by NotifyLoadedTask on the elapsedRealtime clock only after a non-empty delivery.
     */
    long lastLoadTime;


    private AdLoader() {
    }

    public final com.facebook.FacebookCallback getCallback() {
        return callback;
    }

    public final int getPlacementId() {
        return placementId;
    }

    /**
     * 开始异步加载,会主动记录缓存
     */
    public final Future<List<FusionAd>> loadAsync() {
        // The Future yields the loaded ads, or an empty list if an AdException was thrown.
        return ExecutorProvider.getExecutor().submit(new Callable<List<FusionAd>>() {

            @Override
            public List<FusionAd> call() throws Exception {
                return loadAds();
            }

            private List<FusionAd> loadAds() {
                List<FusionAd> list = new ArrayList<>();
                try {
                    // Held until the finally block, so a second load for the same placement waits
                    // for this one; calls are reentrant on the same thread.
                    AdLockManager.lock(placementId);
                    AdPolicyManager.getInstance(context).loadPolicy();
                    AdPolicy policy = AdPolicyManager.getInstance(context).getPolicy();
                    // The config for this placement is taken from the freshly loaded policy and
                    // passed to the native loader together with this AdLoader.
                    AdConfig config = AdPolicyManager.findVPage(policy, placementId);

                    NativeAdLoader nativeLoader = new NativeAdLoader(context, config, AdLoader.this);

                    List<FusionAd> ads = nativeLoader.loadAds(adCount);

                    // Caching happens before the timeout check, so a late result is still kept for
                    // later use.
                    AdCache.getInstance().putPageAds(placementId, ads);

                    list.addAll(ads);

                    // The deadline is fixed when withTimeout is called: withTimeout(3000) at
                    // elapsedRealtime 10000 gives 13000, so a load finishing at 13500 posts a
                    // cancellation instead of the ads.
                    if (!(timeoutAt != 0 && SystemClock.elapsedRealtime() > timeoutAt)) {
                        // In time but in the background, or with notifyEnabled false, nothing is
                        // posted at all, neither loaded nor cancelled.
                        boolean notify = (AppExitTracker.backgroundFlag == 0) && notifyEnabled;
                        if (notify) {
                            handler.post(new NotifyLoadedTask(AdLoader.this, list));
                        }
                    } else {
                        handler.post(new NotifyTimeoutTask(AdLoader.this));
                    }
                    return ads;
                } catch (AdException e) {
                    // A failed load is reported to the listener the same way as a timeout.
                    handler.post(new NotifyTimeoutTask(AdLoader.this));
                } finally {
                    AdLockManager.unlock(placementId);
                }

                return list;
            }

        });
    }

    /**
     * Detaches the caller's listener and callback; any task still queued then finds a null
     * listener and does nothing.
     */
    public final void reset() {
        this.listener = null;
        this.callback = null;
    }

    public static final class Builder {

        /**
         * The builder fills in one shared instance, so build() returns that same object every
         * time, and setters called after build() change it.
         */
        private final AdLoader loader = new AdLoader();


        public Builder(Context context, int placementId) {
            loader.context = context;
            loader.placementId = placementId;
            // The handler uses the main looper, so listener calls always run on the UI thread.
            loader.handler = new Handler(context.getMainLooper());
        }

        /**
         * <p>
         * single ad; i.e. only one needed for display.
         * </p>
         */
        public final Builder withSingleAd() {
            loader.adCount = 1;
            return this;
        }


        /**
         * 加载超时；0表示永不超时<br>
         * 超时以后广告数据仍会被缓存
         */
        public final Builder withTimeout(long ms) {
            if (ms == 0) {
                loader.timeoutAt = 0;
            } else {
                // Stored as an absolute elapsedRealtime point, which also counts time spent
                // asleep.
                loader.timeoutAt = SystemClock.elapsedRealtime() + ms;
            }

            return this;
        }


        /**
         * 设置回调
         */
        public final Builder withCallback(com.facebook.FacebookCallback callback) {
            loader.callback = callback;
            return this;
        }


        public final Builder withListener(AdListener2 listener) {
            loader.listener = listener;
            return this;
        }


        /**
         * 后台运行时广告呈现开关，当前不做任何处理
         */
        public final Builder withoutForegroundCheck() {
            return this;
        }


        /**
         * 构建AdLoder
         */
        public final AdLoader build() {
            return loader ;
        }
    }

}
