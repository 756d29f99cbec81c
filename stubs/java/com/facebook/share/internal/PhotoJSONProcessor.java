package com.facebook.share.internal;

import com.facebook.share.model.SharePhoto;

/**
 * Stand-in for the Facebook SDK's {@code OpenGraphJSONUtility.PhotoJSONProcessor} (top-level
 * here): turns a photo into its JSON form.
 */
public interface PhotoJSONProcessor {
    Object toJSONObject(SharePhoto photo);
}
