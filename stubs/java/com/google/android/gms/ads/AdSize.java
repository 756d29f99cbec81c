/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads 11-17 API), with only the members the
 * app calls. No network SDK is bundled here: every load answers "no fill" on the main thread.
 */
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
