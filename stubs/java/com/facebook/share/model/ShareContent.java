package com.facebook.share.model;

import android.net.Uri;
import android.os.Parcel;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's {@code ShareContent}: what every kind of shared content holds.
 */
public abstract class ShareContent implements ShareModel {
    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String placeId;
    private final String ref;

    protected ShareContent(Uri contentUrl, List<String> peopleIds, String placeId, String ref) {
        this.contentUrl = contentUrl;
        this.peopleIds = peopleIds;
        this.placeId = placeId;
        this.ref = ref;
    }

    /** The shared link. */
    public Uri getContentUrl() {
        return contentUrl;
    }

    /** The ids of the tagged people. */
    public List<String> getPeopleIds() {
        return peopleIds;
    }

    /** The id of the tagged place. */
    public String getPlaceId() {
        return placeId;
    }

    /** The referrer tag. */
    public String getRef() {
        return ref;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(contentUrl, 0);
        out.writeStringList(peopleIds);
        out.writeString(placeId);
        out.writeString(ref);
    }
}
