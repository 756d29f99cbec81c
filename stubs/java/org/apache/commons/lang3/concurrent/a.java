package org.apache.commons.lang3.concurrent;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's {@code DialogFeatureConfig}, which the code reaches under the
 * obfuscated name {@code org.apache.commons.lang3.concurrent.a} (it is not commons-lang3): the
 * fallback URL and the protocol versions of one dialog.
 */
public final class a {
    private final Uri fallbackUrl;
    private final int[] versionSpec;

    public a(Uri fallbackUrl, int[] versionSpec) {
        this.fallbackUrl = fallbackUrl;
        this.versionSpec = versionSpec;
    }

    public Uri c() {
        return fallbackUrl;
    }

    public int[] d() {
        return versionSpec;
    }
}
