package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code DialogFeature}.
 */
public interface DialogFeature {
    String name();

    String getAction();

    int getMinVersion();
}
