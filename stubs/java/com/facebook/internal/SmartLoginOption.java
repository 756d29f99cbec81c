package com.facebook.internal;

/**
 * Stand-in for the Facebook SDK's {@code SmartLoginOption}; only its type is used here.
 */
public enum SmartLoginOption {
    None, Enabled, RequireConfirm
}
