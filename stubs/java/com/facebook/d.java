package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback marker (obfuscated name {@code com.facebook.d}): the
 * outside sign-in and share service is not part of this build. Implementations carry no methods.
 */
public interface d {
}
