package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code FacebookRequestErrorClassification} (obfuscated name
 * {@code internal.h}); only its type is used here.
 */
public class h {
}
