package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code DialogFeature} (obfuscated name {@code internal.d}).
 */
public interface d {
    String name();

    String getAction();

    int getMinVersion();
}
