package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sandbox user as handed to a client process: its id and its advertising id.
 */
public final class AltUser implements Parcelable {
    public int id;
    public String advertisingId;

    public AltUser(int id, String advertisingId) {
        this.id = id;
        this.advertisingId = advertisingId;
    }

    /**
     * Reads fields in the order writeToParcel writes them; a field added to one must go to the
     * other at the same place.
     */
    AltUser(Parcel in) {
        id = in.readInt();
        advertisingId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // advertisingId may be null; writeString and readString carry null through.
        dest.writeString(advertisingId);
    }

    public static final Creator<AltUser> CREATOR = new Creator<AltUser>() {
        @Override
        public AltUser createFromParcel(Parcel in) {
            return new AltUser(in);
        }

        @Override
        public AltUser[] newArray(int size) {
            return new AltUser[size];
        }
    };
}
