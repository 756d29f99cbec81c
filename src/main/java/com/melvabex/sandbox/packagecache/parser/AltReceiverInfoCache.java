/*
 * Parcelable record of one static broadcast receiver: its process name, component and intent
 * filters. It is written and read inside AltPackageParserCache's parcel layout, directly after
 * that class's per-receiver 1/0 flag.
 */
package com.melvabex.sandbox.packagecache.parser;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.DebugLog;

/**
 * 静态广播接收器的信息缓存
 */
public class AltReceiverInfoCache implements Parcelable {
    public String processName;
    public ComponentName componentName;
    public IntentFilter[] intentFilters;

    public AltReceiverInfoCache() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.processName);
        // The component is preceded by a 1/0 flag, and the reader creates it only when the flag is
        // 1.
        if (this.componentName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            componentName.writeToParcel(dest, flags);
        }
        // writeTypedArray writes -1 for a null array, and createTypedArray turns that back into
        // null.
        dest.writeTypedArray(intentFilters, flags);
    }

    protected AltReceiverInfoCache(Parcel in) {
        this.processName = in.readString();
        int hasComponentName = in.readInt();
        if (hasComponentName == 1) {
            componentName = ComponentName.CREATOR.createFromParcel(in);
        }
        // If allocating the filter array runs out of memory, intentFilters stays null and the
        // error is logged instead of the read failing.
        try {
            intentFilters = in.createTypedArray(IntentFilter.CREATOR);
        } catch (OutOfMemoryError e) {
            in.readInt();
            DebugLog.error();
        }
    }

    public static final Creator<AltReceiverInfoCache> CREATOR = new Creator<AltReceiverInfoCache>() {
        @Override
        public AltReceiverInfoCache createFromParcel(Parcel source) {
            return new AltReceiverInfoCache(source);
        }

        @Override
        public AltReceiverInfoCache[] newArray(int size) {
            return new AltReceiverInfoCache[size];
        }
    };
}
