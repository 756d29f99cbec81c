package com.facebook.share.model;

import android.os.Parcelable;

/**
 * Stand-in for the Facebook SDK's {@code ShareModel}: the parcelable base of share content.
 */
public interface ShareModel extends Parcelable {
}
