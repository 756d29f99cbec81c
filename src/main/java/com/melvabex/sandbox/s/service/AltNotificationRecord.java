package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sandboxed app's notification as the sandbox notification manager (AlarmService) records it:
 * the app's own (user, package, id, tag) and the id it is posted under on the host, unique across
 * sandbox users and packages.
 */
public final class AltNotificationRecord implements Parcelable {
    public int vuid;
    public String packageName;
    public int id;
    public String tag;
    /**
     * realId is the host notification id, unique across sandbox users and packages.
     */
    public int realId;

    public AltNotificationRecord(int vuid, String packageName, int id, String tag, int realId) {
        this.vuid = vuid;
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.realId = realId;
    }

    /**
     * These records are stored in notifications.ini, so changing this order (or writeToParcel's)
     * breaks reading existing files.
     */
    AltNotificationRecord(Parcel in) {
        vuid = in.readInt();
        packageName = in.readString();
        id = in.readInt();
        tag = in.readString();
        realId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vuid);
        dest.writeString(packageName);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(realId);
    }

    public static final Creator<AltNotificationRecord> CREATOR = new Creator<AltNotificationRecord>() {
        @Override
        public AltNotificationRecord createFromParcel(Parcel in) {
            return new AltNotificationRecord(in);
        }

        @Override
        public AltNotificationRecord[] newArray(int size) {
            return new AltNotificationRecord[size];
        }
    };
}
