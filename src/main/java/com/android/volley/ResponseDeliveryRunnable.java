package com.android.volley;

import com.melvabex.fusionads.adview.interstitial.AdResult;

/**
 * Runs on the delivery thread: hands a result or error to the request's listener, then finishes the request unless
 * the result is an intermediate (cached, refreshing) one, and runs the optional follow-up.
 */
final class ResponseDeliveryRunnable implements Runnable {
    private final Request request;
    private final AdResult result;
    private final Runnable then;

    ResponseDeliveryRunnable(Request<?> request, AdResult<?> result, Runnable then) {
        this.request = request;
        this.result = result;
        this.then = then;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (request.isCanceled()) {
            request.finish("canceled-at-delivery");
            return;
        }
        if (result.error == null) {
            request.deliverResponse(result.data);
        } else {
            request.deliverError(result.error);
        }
        if (result.delivered) {
            request.addMarker("intermediate-response");
        } else {
            request.finish("done");
        }
        if (then != null) {
            then.run();
        }
    }
}
