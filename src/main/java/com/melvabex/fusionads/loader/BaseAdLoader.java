/*
 * Loads ads for one placement from several sources in parallel and blocks the caller until enough
 * ads arrive or time runs out. loadAds builds one LoaderTask per configured source through
 * buildTask and posts each task after its start delay to a handler on the shared ad_loader thread.
 * It also creates a LoadBatch, which runs again whenever a task gets a result. The batch completes
 * when it has seen requestLimit ads or no task is left pending: it cancels the remaining tasks and
 * releases a latch. loadAds then takes ads in source order and reports the outcome through the
 * abstract log hooks.
 */
package com.melvabex.fusionads.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AdConfig;
import com.ixtatec.assistant.AdEventHelper;
import com.melvabex.fusionads.AdException;
import com.melvabex.fusionads.AdLoader;
import com.melvabex.fusionads.formats.FusionAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 广告加载器统一入口
 */
abstract class BaseAdLoader {

    private Context context;
    private AdConfig placement;
    private Handler handler;
    private AdLoader listener;
    /**
     * Policy id supplied by the creator; NativeAdLoader passes -1 when there is no policy.
     * Subclasses include it in their reports.
     */
    int policyId;

    /**
     * 请求广告结果容器
     * <p>用于广告加载结果回调接口设定理论返回结果数目
     */
    final class LoadBatch implements Runnable {
        private BaseAdLoader loader;
        private long startedAtMillis;
        /**
         * Counted down once, when the batch completes; collectResults waits on it.
         */
        CountDownLatch latch;
        /**
         * Number of ads still needed before the batch may finish; it starts at requestLimit.
         */
        private int remaining;
        /**
         * A private copy of the task list. The batch removes finished and timed-out tasks from it,
         * while loadAds keeps the full list for collecting results.
         */
        private List<LoaderTask> tasks;

        LoadBatch(List<LoaderTask> tasks, long startedAtMillis, int remaining) {
            this.loader = BaseAdLoader.this;
            this.tasks = new ArrayList<>();
            this.remaining = 0;
            this.latch = new CountDownLatch(1);
            this.tasks.addAll(tasks);
            this.startedAtMillis = startedAtMillis;
            this.remaining = remaining;
        }

        @Override
        public final void run() {
            // Time since loadAds started, which is the base for every task deadline.
            long elapsedRealtime = SystemClock.elapsedRealtime() - this.startedAtMillis;
            boolean complete;
            // 判断广告请求结果是否可以返回了
            Iterator<LoaderTask> it = tasks.iterator();
            // Walks the tasks in order until it meets one still pending; that task sets the next
            // re-check and ends the walk.
            while (true) {
                if (it.hasNext()) {
                    LoaderTask task = it.next();
                    if (task.hasResult()) {
                        // Each ad uses up one of the remaining slots. For example, with a limit of
                        // 2 and three sources: the first brings an ad (remaining 1), the second
                        // fails, and the third brings an ad (remaining 0), which completes the
                        // batch. A finished task that does not complete the batch is dropped from
                        // the list.
                        if (task.ad != null && --this.remaining <= 0) {
                            complete = true;
                            break;
                        }
                        it.remove();
                        continue;
                    }
                    // 未执行的直接执行
                    if (!task.started) {
                        // Starts at once a task whose delayed post has not run yet. Removing it
                        // first keeps it from being queued twice.
                        loader.handler.removeCallbacks(task);
                        loader.handler.post(task);
                    }
                    // 判断广告请求是否已过期
                    long endTime = task.startedAt - this.startedAtMillis + (task.waitDelay - task.getDelay);
                    if (task.started && elapsedRealtime >= endTime) {
                        // Once its deadline has passed, a started task is dropped from the list and
                        // no longer delays completion checks. One not started yet has no deadline.
                        it.remove();
                        continue;
                    }
                    // A canceled task schedules no further re-check.
                    if (!task.canceled) {
                        // 未到超时时间, 稍后再次检查
                        loader.handler.removeCallbacks(this);
                        long j = endTime - elapsedRealtime;
                        if (j > 0) {
                            loader.handler.postDelayed(this, j);
                        } else {
                            loader.handler.post(this);
                        }
                    }
                }
                // Reached when the walk ran out of tasks or stopped at a pending one; only an
                // empty list counts as complete.
                complete = this.tasks.isEmpty();
                break;
            }
            if (complete) {
                // On completion the batch stops re-checking, unposts and cancels every task still
                // in its list so late callbacks no longer re-run it, and then releases loadAds.
                loader.handler.removeCallbacks(this);
                Iterator it2 = tasks.iterator();
                while (it2.hasNext()) {
                    LoaderTask task2 = (LoaderTask) it2.next();
                    loader.handler.removeCallbacks(task2);
                    task2.cancel();
                }
                latch.countDown();
            }
        }
    }

    /**
     * 请求广告类
     */
    final class LoaderTask implements Runnable {
        Bundle requestParams;  // 请求参数
        private Context context;
        com.ixtatec.assistant.AdLoader loader;
        private com.ixtatec.assistant.AdLoader.AdLoadListener<FusionAd> responseHandler;
        private com.ixtatec.assistant.AdLoader.AdEventListener<FusionAd> callback;

        private LoadBatch batch;
        String placementKey;
        /**
         * Key into AdCache. When it is empty, the task neither reads nor writes the cache.
         */
        String cacheKey;
        private FusionAd ad;
        private AdException error;

        // 请求广告相关
        long getDelay; // 延迟时间 / ms
        long waitDelay; // 请求超时 / ms
        long ttl; // 过期时间 / 分钟

        /**
         * Set when the batch completes. After that, load callbacks still store their results but
         * do not re-run the batch.
         */
        private boolean canceled = false;
        /**
         * Set on the first run. Later runs do nothing, so a task posted both by its delay and by
         * the batch loads only once.
         */
        private boolean started = false;

        /**
         * elapsedRealtime at the first run; 0 before that.
         */
        private long startedAt;

        /**
         * startTime is the start delay and endTime the timeout, both in ms; expire is the TTL in
         * minutes.
         */
        LoaderTask(Context context, final int sourceId, long startTime, long endTime, long expire) {
            // Forwards the source's show and click events to the ad this task produced. Events
            // that come before a result exists are ignored.
            callback = new com.ixtatec.assistant.AdLoader.AdEventListener<FusionAd>() {
                @Override
                public final void onAdShown() {
                    if (ad != null) {
                        ad.markShown();
                    }
                }

                @Override
                public final void onAdClicked() {
                    if (ad != null) {
                        ad.markClicked();
                    }
                }

            };
            this.context = context;
            this.waitDelay = endTime;
            this.getDelay = startTime;
            this.ttl = expire;
            this.responseHandler = new com.ixtatec.assistant.AdLoader.AdLoadListener() {
                @Override
                public final void onError(AdException exception) {
                    // Recording the failure makes hasResult true and lets collectResults report
                    // it.
                    error = exception;
                    AppInviteContent.Builder.reportAdLoadError(sourceId, exception.errorCode, exception.getMessage(), listener.getPlacementId(), SystemClock.elapsedRealtime() - startedAt, placementKey);
                    if (!canceled) {
                        // The batch is re-run straight away to recount results.
                        handler.removeCallbacks(batch);
                        handler.post(batch);
                    }
                }

                @Override
                public final void onAdLoaded(Bundle bundle, Object response) {
                    // The loaded object must already be a FusionAd. A null response is turned into
                    // an error with code 30000.
                    FusionAd ad = (FusionAd) response;
                    if (response == null) {
                        onError(new AdException("null ad object", 30000));
                    } else {
                        // Reads the key_priority and key_vadsize ints from the bundle the source
                        // returns. buildTask puts the placement count and index under these names
                        // in the request bundle.
                        int priority = bundle.getInt("key_priority");
                        int vadSize = bundle.getInt("key_vadsize");
                        // Stamps the TTL, page id, placement key, priority, size and placement
                        // onto the same FusionAd instance through the wrapping builder.
                        LoaderTask.this.ad = new FusionAd.FusionAdBuilder(ad).setTtlMinutes(ttl).setPageId(listener.getPlacementId()).setPlacementKey(placementKey).setPriority(priority).setVadSize(vadSize).setPlacement(placement).build();
                        AppInviteContent.Builder.reportAdLoaded(SystemClock.elapsedRealtime() - startedAt, ad);
                        // The ad is cached even when the batch is already canceled, so a late ad
                        // can still serve a later request.
                        if (!TextUtils.isEmpty(cacheKey)) {
                            AdCache.getInstance().putAd(cacheKey, LoaderTask.this.ad);
                        }
                        if (!canceled) {
                            handler.removeCallbacks(batch);
                            handler.post(batch);
                        }
                    }
                }
            };
        }

        /**
         * True once either an ad or an error has arrived; the batch treats both as finished.
         */
        final boolean hasResult() {
            return ad != null || error != null;
        }

        final void cancel() {
            canceled = true;
        }

        @Override
        public final void run() {
            if (!started) {
                started = true;
                startedAt = SystemClock.elapsedRealtime();

                // 尝试从缓存中获取广告
                if (!TextUtils.isEmpty(cacheKey)) {
                    FusionAd ad2 = AdCache.getInstance().getAd(cacheKey);
                    if (ad2 != null) {
                        ad = ad2;
                        handler.removeCallbacks(batch);
                        handler.post(batch);
                        return;
                    }
                }
                // Results come back through responseHandler, which re-posts the batch.
                loader.loadAd(context, requestParams, responseHandler, callback);
            }
        }

        final BaseAdLoader getOuter() {
            return BaseAdLoader.this;
        }
    }

    BaseAdLoader(Context context, int policyId, AdConfig placement, AdLoader listener) {
        // Every loader instance queues its tasks and batch checks on the one ad_loader thread, so
        // they run one after another.
        handler = new Handler(AdLoaderThread.getInstance().getLooper());
        this.placement = placement;
        this.context = context;
        this.listener = listener;
        this.policyId = policyId;
    }

    /**
     * Blocks for up to about 20 s. Calling it on the ad_loader thread would stall the tasks it
     * waits for until that timeout. Every AdException thrown here, including "no fill", is logged
     * through logLoadError together with the task errors and then rethrown.
     */
    public final List<FusionAd> loadAds(int requestLimit) throws AdException {
        List<AdException> errors = new ArrayList();
        long startLoading = SystemClock.elapsedRealtime();
        try {
            if (!AdEventHelper.isNetworkAvailable(context)) {
                throw new AdException("network err", 10000);
            } else if (placement == null) {
                throw new AdException("placement policy null", 20000);
            } else {
                List<AdConfig.AdPlacement> placements = placement.getSources();
                if (placements == null || placements.isEmpty()) {
                    throw new AdException("placement policy null", 20000);
                } else if (!placement.isEnabled()) {
                    throw new AdException("placement policy disable", 20000);
                } else {
                    List<LoaderTask> tasks = new ArrayList();
                    // 建立请求任务
                    for (int i = 0; i < placements.size(); i++) {
                        AdConfig.AdPlacement placement = placements.get(i);
                        // Each source gets the total source count and its own index, which
                        // buildTask turns into the key_priority and key_vadsize request values.
                        placement.setPlacementCount(placements.size());
                        placement.setPlacementIndex(i);
                        LoaderTask task = buildTask(placement);
                        // A null task means the source could not be set up, so it is skipped.
                        if (task != null) {
                            tasks.add(task);
                        }
                    }
                    // 等待请求结果返回, 设置超时回调, 建立结果返回类
                    LoadBatch loadBatch = scheduleTasks(tasks, startLoading, requestLimit);
                    List<FusionAd> result = collectResults(tasks, loadBatch, requestLimit, errors);

                    if (result.size() > 0) {
                        logLoadResult(result, startLoading);
                        return result;
                    }
                    // Reached when no task produced an ad before the batch completed or the 20 s
                    // wait ended.
                    throw new AdException("no fill");
                }
            }
        } catch (AdException exception) {
            errors.add(exception);
            logLoadError(errors, startLoading);
            throw exception;
        }
    }

    // 建立结果返回类, 设置超时回调
    private LoadBatch scheduleTasks(List<LoaderTask> taskList, long startTime, int remainResults) {
        // Each task is posted after its own start delay. The batch first runs only when a task
        // posts it on getting a result.
        LoadBatch batch = new LoadBatch(taskList, startTime, remainResults);
        for (LoaderTask task : taskList) {
            task.batch = batch;
            handler.postDelayed(task, task.getDelay);
        }
        return batch;
    }

    private List<FusionAd> collectResults(List<LoaderTask> tasks, LoadBatch batch, int remainResults,
                                          List<AdException> exceptions) {
        List<FusionAd> results = new ArrayList();
        try {
            // Waits at most 20,000 ms. After a timeout or an interruption, whatever results the
            // tasks hold so far are still collected.
            batch.latch.await(20000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        for (LoaderTask task : tasks) {
            // Walks the full original task list in source order, so earlier sources win: with a
            // limit of 1 and ads from tasks 0 and 2, only task 0's ad is returned. Errors are kept
            // only for tasks that add no ad.
            if (results.size() >= remainResults || task.ad == null) {
                if (task.error != null) {
                    exceptions.add(task.error);
                }
            } else {
                // 添加点击监听事件, 并返回结果
                results.add(new FusionAd.FusionAdBuilder(task.ad).addListener(listener.getCallback()).build());
            }
        }
        return results;
    }

    // 建立广告请求任务
    protected abstract LoaderTask buildTask(AdConfig.AdPlacement config);

    protected abstract void logLoadResult(List<FusionAd> result, long startTime);

    protected abstract void logLoadError(List<AdException> exceptions, long startTime);

}
