package com.melvabex.sandbox;

/**
 * Stands in for the callback interface of the sandbox's native library (not in the tree): the
 * folder scan of {@link NativeUtils#nativeScanFolder} reports through it.
 */
public interface NativeObserver {

    void onResult(int type, long size);

    boolean isCancled();

    int cancelCheckThreshold();
}
