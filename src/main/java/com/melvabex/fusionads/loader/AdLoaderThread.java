/*
 * A single, lazily started background looper thread named "ad_loader", on which BaseAdLoader
 * handlers run every load task and batch check.
 */
package com.melvabex.fusionads.loader;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 加载广告工作线程类
 */
public final class AdLoaderThread extends HandlerThread {
    private static AdLoaderThread instance;

    private AdLoaderThread(String name) {
        super(name);
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. start runs before
     * getLooper, which waits until the looper is ready.
     */
    public static synchronized AdLoaderThread getInstance() {
        if (instance == null) {
            instance = new AdLoaderThread("ad_loader");
            instance.start();
            new Handler(instance.getLooper());
        }
        return instance;
    }
}
