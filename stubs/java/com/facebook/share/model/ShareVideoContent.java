package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code ShareVideoContent}; only its type is used here.
 */
public final class ShareVideoContent extends ShareContent {
    public ShareVideoContent(Uri contentUrl, List<String> peopleIds, String placeId, String ref) {
        super(contentUrl, peopleIds, placeId, ref);
    }
}
