package com.android.volley;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * The cache thread: answers a request from the cache when its entry is fresh, answers and refreshes it when the
 * entry is only soft-expired, and passes it to the network queue otherwise.
 */
final class CacheDispatcher extends Thread {
    private final PriorityBlockingQueue<Request<?>> cacheQueue;
    private final PriorityBlockingQueue<Request<?>> networkQueue;
    private final Cache cache;
    private final ExecutorDelivery delivery;
    private volatile boolean quit;

    CacheDispatcher(PriorityBlockingQueue<Request<?>> cacheQueue, PriorityBlockingQueue<Request<?>> networkQueue, Cache cache,
            ExecutorDelivery delivery) {
        this.cacheQueue = cacheQueue;
        this.networkQueue = networkQueue;
        this.cache = cache;
        this.delivery = delivery;
    }

    /** Stops the thread. */
    final void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        cache.initialize();
        while (true) {
            final Request<?> request;
            try {
                request = cacheQueue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            request.addMarker("cache-queue-take");
            if (request.isCanceled()) {
                request.finish("cache-discard-canceled");
                continue;
            }
            AppInviteContent.Builder entry = cache.get(request.getCacheKey());
            if (entry == null || entry.isExpired()) {
                request.addMarker(entry == null ? "cache-miss" : "cache-hit-expired");
                request.setCacheEntry(entry);
                networkQueue.put(request);
                continue;
            }
            request.addMarker("cache-hit");
            AdResult<?> result = request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.responseHeaders, false));
            if (entry.softTtl >= System.currentTimeMillis()) {
                delivery.postResponse(request, result);
            } else {
                request.setCacheEntry(entry);
                result.delivered = true;
                delivery.postResponse(request, result, new Runnable() {
                    @Override
                    public void run() {
                        networkQueue.add(request);
                    }
                });
            }
        }
    }
}
