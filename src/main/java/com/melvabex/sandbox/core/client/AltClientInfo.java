package com.melvabex.sandbox.core.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client process tells the activity manager when it attaches: its pid and its callback
 * binder.
 */
public class AltClientInfo implements Parcelable {
    public int pid;
    public ClientCallback client;

    public AltClientInfo(int pid, ClientCallback client) {
        this.pid = pid;
        this.client = client;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeStrongBinder(client != null ? client.asBinder() : null);
    }

    public static final Creator<AltClientInfo> CREATOR = new Creator<AltClientInfo>() {
        @Override
        public AltClientInfo createFromParcel(Parcel in) {
            return new AltClientInfo(in.readInt(), ClientCallback.Stub.asInterface(in.readStrongBinder()));
        }

        @Override
        public AltClientInfo[] newArray(int size) {
            return new AltClientInfo[size];
        }
    };
}
