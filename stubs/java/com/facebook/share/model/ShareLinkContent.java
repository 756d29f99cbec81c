package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code ShareLinkContent}: a shared link with its texts.
 */
public final class ShareLinkContent extends ShareContent {
    private final String description;
    private final String title;
    private final Uri imageUrl;

    public ShareLinkContent(Uri contentUrl, List<String> peopleIds, String placeId, String ref,
                            String description, String title, Uri imageUrl) {
        super(contentUrl, peopleIds, placeId, ref);
        this.description = description;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getContentDescription() {
        return description;
    }

    public String getContentTitle() {
        return title;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }
}
