package com.melvabex.sandbox.s.packageinstaller;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to install a package file into the sandbox for one user: the file, its installer and
 * the install flags (1 = replace an older version, 2 = move the file instead of copying it).
 */
public final class PackageInstallInfo implements Parcelable {
    public int vuid;
    public String apkPath;
    public String installer;
    /**
     * A bit set: 3 means replace an older version and move the file.
     */
    public int flags;

    /**
     * vuid is not set here. It stays 0 until assigned, and it is still written to the parcel.
     */
    public PackageInstallInfo(String apkPath, String installer, int flags) {
        this.apkPath = apkPath;
        this.installer = installer;
        this.flags = flags;
    }

    /**
     * Field order is vuid, apkPath, installer, flags, matching writeToParcel.
     */
    PackageInstallInfo(Parcel in) {
        vuid = in.readInt();
        apkPath = in.readString();
        installer = in.readString();
        flags = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeInt(vuid);
        dest.writeString(apkPath);
        dest.writeString(installer);
        dest.writeInt(flags);
    }

    public static final Creator<PackageInstallInfo> CREATOR = new Creator<PackageInstallInfo>() {
        @Override
        public PackageInstallInfo createFromParcel(Parcel in) {
            return new PackageInstallInfo(in);
        }

        @Override
        public PackageInstallInfo[] newArray(int size) {
            return new PackageInstallInfo[size];
        }
    };
}
