package com.android.volley;

import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * A network thread: performs requests from the network queue, parses the response, caches it when the request
 * allows, and posts the result or error.
 */
final class NetworkDispatcher extends Thread {
    private final PriorityBlockingQueue<Request<?>> queue;
    private final Network network;
    private final Cache cache;
    private final ExecutorDelivery delivery;
    private volatile boolean quit;

    NetworkDispatcher(PriorityBlockingQueue<Request<?>> queue, Network network, Cache cache, ExecutorDelivery delivery) {
        this.queue = queue;
        this.network = network;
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
        while (true) {
            Request<?> request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            try {
                request.addMarker("network-queue-take");
                if (request.isCanceled()) {
                    request.finish("network-discard-cancelled");
                    continue;
                }
                NetworkResponse response = network.performRequest(request);
                if (response.notModified && request.hasHadResponseDelivered()) {
                    request.finish("not-modified");
                    continue;
                }
                AdResult<?> result = request.parseNetworkResponse(response);
                if (request.shouldCache() && result.builder != null) {
                    cache.put(request.getCacheKey(), result.builder);
                    request.addMarker("network-cache-written");
                }
                delivery.postResponse(request, result);
            } catch (VolleyError e) {
                delivery.postError(request, e);
            } catch (Exception e) {
                delivery.postError(request, new VolleyError(e));
            }
        }
    }
}
