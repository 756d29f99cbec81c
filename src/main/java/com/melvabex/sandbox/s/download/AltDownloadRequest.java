package com.melvabex.sandbox.s.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A system download made for a sandboxed package: the DownloadManager id, the package, and the
 * component (and extras) its completion broadcast goes to.
 */
public final class AltDownloadRequest implements Parcelable {
    public long id;
    public String packageName;
    public String notificationPkg;
    public String notificationClass;
    /**
     * The extras travel as one string, not as a Bundle.
     */
    public String notificationextras;

    public AltDownloadRequest(long id, String packageName, String notificationPkg, String notificationClass, String notificationextras) {
        this.id = id;
        this.packageName = packageName;
        this.notificationPkg = notificationPkg;
        this.notificationClass = notificationClass;
        this.notificationextras = notificationextras;
    }

    /**
     * Fields are read in the order writeToParcel writes them: id, package, notification package,
     * class, extras. Change both methods together.
     */
    public AltDownloadRequest(Parcel in) {
        id = in.readLong();
        packageName = in.readString();
        notificationPkg = in.readString();
        notificationClass = in.readString();
        notificationextras = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(packageName);
        dest.writeString(notificationPkg);
        dest.writeString(notificationClass);
        dest.writeString(notificationextras);
    }

    public static final Creator<AltDownloadRequest> CREATOR = new Creator<AltDownloadRequest>() {
        @Override
        public AltDownloadRequest createFromParcel(Parcel in) {
            return new AltDownloadRequest(in);
        }

        @Override
        public AltDownloadRequest[] newArray(int size) {
            return new AltDownloadRequest[size];
        }
    };
}
