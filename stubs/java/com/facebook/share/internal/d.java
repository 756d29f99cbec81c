package com.facebook.share.internal;

import com.facebook.share.model.SharePhoto;

/**
 * Stand-in for the Facebook SDK's photo JSON processor (obfuscated name
 * {@code share.internal.d}): turns a photo into its JSON form.
 */
public interface d {
    Object a(SharePhoto photo);
}
