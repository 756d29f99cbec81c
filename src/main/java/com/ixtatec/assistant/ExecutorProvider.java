package com.ixtatec.assistant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for ad work; a load may block its thread for up to 20 s, so the pool grows as needed.
 */
public final class ExecutorProvider {
    /**
     * A cached pool has no upper bound on threads; idle threads end after 60 s.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ExecutorProvider() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
