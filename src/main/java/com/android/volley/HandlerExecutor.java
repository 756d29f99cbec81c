package com.android.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executor that posts each command to the given Handler, so commands run on that handler's thread.
 */
final class HandlerExecutor implements Executor {
    private Handler a;

    HandlerExecutor(Handler handler) {
        this.a = handler;
    }

    @Override
    public final void execute(Runnable command) {
        this.a.post(command);
    }
}
