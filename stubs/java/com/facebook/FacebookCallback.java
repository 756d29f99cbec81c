package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback type, named after its {@code FacebookCallback} (the
 * code reached it as {@code com.facebook.d}): the outside sign-in and share service is not part of
 * this build. Implementations carry no methods.
 */
public interface FacebookCallback {
}
