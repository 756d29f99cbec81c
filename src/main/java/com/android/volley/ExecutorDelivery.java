package com.android.volley;

import android.os.Handler;

import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.util.concurrent.Executor;

/**
 * Hands results to the handler given at construction, so listeners run on that handler's thread.
 */
public final class ExecutorDelivery {
    private final Executor responsePoster;

    public ExecutorDelivery(Handler handler) {
        this.responsePoster = new HandlerExecutor(handler);
    }

    public final void postResponse(Request<?> request, AdResult<?> adResult) {
        postResponse(request, adResult, null);
    }

    /**
     * The optional runnable travels with the result into the posted task.
     */
    public final void postResponse(Request<?> request, AdResult<?> adResult, Runnable runnable) {
        request.markDelivered();
        request.addMarker("post-response");
        this.responsePoster.execute(new ResponseDeliveryRunnable(request, adResult, runnable));
    }

    public final void postError(Request<?> request, VolleyError volleyError) {
        request.addMarker("post-error");
        this.responsePoster.execute(new ResponseDeliveryRunnable(request, AdResult.error(volleyError), null));
    }
}
