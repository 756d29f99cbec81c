package com.android.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Executor that posts each command to the given Handler, so commands run on that handler's thread.
 */
final class HandlerExecutor implements Executor {
    private Handler handler;

    HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
