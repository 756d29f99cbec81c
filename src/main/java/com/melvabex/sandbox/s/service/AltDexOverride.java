/*
 * Holds a dex file path and up to three override paths and copies them through a Parcel as four
 * strings in a fixed order. The public constructor leaves odex64Override null, so only a parceled
 * copy can carry a value there.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

public class AltDexOverride implements Parcelable {
    public String dexFile;
    public String dexOverride;
    public String odexOverride;
    public String odex64Override;

    /**
     * Reads the four strings in the same order writeToParcel writes them; a null string written by
     * writeString reads back as null.
     */
    protected AltDexOverride(Parcel in) {
        dexFile = in.readString();
        dexOverride = in.readString();
        odexOverride = in.readString();
        odex64Override = in.readString();
    }

    public AltDexOverride(String dexFile, String dexOverride, String odexOverride) {
        this.dexFile = dexFile;
        this.dexOverride = dexOverride;
        this.odexOverride = odexOverride;
        this.odex64Override = null;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dexFile);
        dest.writeString(dexOverride);
        dest.writeString(odexOverride);
        dest.writeString(odex64Override);
    }

    public static final Creator<AltDexOverride> CREATOR = new Creator<AltDexOverride>() {
        @Override
        public AltDexOverride createFromParcel(Parcel in) {
            return new AltDexOverride(in);
        }

        @Override
        public AltDexOverride[] newArray(int size) {
            return new AltDexOverride[size];
        }
    };
}
