package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's {@code SharePhoto}: one photo, by its image URL.
 */
public final class SharePhoto {
    private final Uri imageUrl;

    public SharePhoto(Uri imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }
}
