package com.facebook.internal;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's {@code FetchedAppSettings.DialogFeatureConfig} (top-level here):
 * the fallback URL and the protocol versions of one dialog.
 */
public final class DialogFeatureConfig {
    private final Uri fallbackUrl;
    private final int[] versionSpec;

    public DialogFeatureConfig(Uri fallbackUrl, int[] versionSpec) {
        this.fallbackUrl = fallbackUrl;
        this.versionSpec = versionSpec;
    }

    public Uri getFallbackUrl() {
        return fallbackUrl;
    }

    public int[] getVersionSpec() {
        return versionSpec;
    }
}
