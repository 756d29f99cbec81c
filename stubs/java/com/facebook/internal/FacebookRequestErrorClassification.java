package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code FacebookRequestErrorClassification}; only its type is
 * used here.
 */
public class FacebookRequestErrorClassification {
}
