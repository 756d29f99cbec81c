package com.android.volley;

import android.os.Handler;

import com.melvabex.fusionads.adview.interstitial.AdResult;

import java.util.concurrent.Executor;

/**
 * Hands results to the handler given at construction, so listeners run on that handler's thread.
 */
public final class j {
    private final Executor a_4;

    public j(Handler handler) {
        this.a_4 = new c(handler);
    }

    public final void a(Request<?> request, AdResult<?> adResult) {
        a(request, adResult, null);
    }

    /**
     * The optional runnable travels with the result into the posted task.
     */
    public final void a(Request<?> request, AdResult<?> adResult, Runnable runnable) {
        request.r();
        request.a("post-response");
        this.a_4.execute(new d(request, adResult, runnable));
    }

    public final void a(Request<?> request, VolleyError volleyError) {
        request.a("post-error");
        this.a_4.execute(new d(request, AdResult.error(volleyError), null));
    }
}
