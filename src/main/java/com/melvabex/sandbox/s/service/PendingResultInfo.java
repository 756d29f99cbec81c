package com.melvabex.sandbox.s.service;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;

/**
 * A broadcast's PendingResult carried between the core and a stub process. mToken is the core's
 * key for the pending broadcast; getPendingResult gives back the original object in its own
 * process and an equal rebuilt one elsewhere, so finish() reaches the system either way.
 */
public final class PendingResultInfo implements Parcelable {
    public IBinder mToken;
    private int type;
    private boolean ordered;
    private boolean sticky;
    private int sendingUser;
    private int flags;
    private int resultCode;
    private String resultData;
    private Bundle resultExtras;
    private boolean abort;
    /**
     * Not parceled: after unmarshalling it is null, and getPendingResult rebuilds it from the
     * fields.
     */
    private transient BroadcastReceiver.PendingResult result;

    public PendingResultInfo(BroadcastReceiver.PendingResult result) {
        this.result = result;
        // These private fields are read by reflection. If one is missing, field throws
        // IllegalStateException and no PendingResultInfo is made.
        mToken = (IBinder) field(result, "mToken");
        type = (Integer) field(result, "mType");
        ordered = (Boolean) field(result, "mOrderedHint");
        sticky = (Boolean) field(result, "mInitialStickyHint");
        flags = (Integer) field(result, "mFlags");
        sendingUser = result.getSendingUserId();
        resultCode = result.getResultCode();
        resultData = result.getResultData();
        // With false, absent extras are not created, so null is kept and parceled as null.
        resultExtras = result.getResultExtras(false);
        abort = result.getAbortBroadcast();
    }

    PendingResultInfo(Parcel in) {
        mToken = in.readStrongBinder();
        type = in.readInt();
        ordered = in.readInt() != 0;
        sticky = in.readInt() != 0;
        sendingUser = in.readInt();
        flags = in.readInt();
        resultCode = in.readInt();
        resultData = in.readString();
        // Custom Parcelable classes in the extras are loaded with this class's loader.
        resultExtras = in.readBundle(getClass().getClassLoader());
        abort = in.readInt() != 0;
    }

    private static Object field(Object target, String name) {
        try {
            Field f = BroadcastReceiver.PendingResult.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public BroadcastReceiver.PendingResult getPendingResult() {
        // Built once; later calls return the same object, so the abort is never replayed twice.
        if (result == null) {
            result = new BroadcastReceiver.PendingResult(resultCode, resultData, resultExtras, type, ordered, sticky, mToken, sendingUser, flags);
            // Abort only applies to an ordered broadcast, so the flag is replayed only then.
            if (abort && ordered) {
                result.abortBroadcast();
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        // Field order must match the Parcel constructor exactly.
        dest.writeStrongBinder(mToken);
        dest.writeInt(type);
        dest.writeInt(ordered ? 1 : 0);
        dest.writeInt(sticky ? 1 : 0);
        dest.writeInt(sendingUser);
        dest.writeInt(flags);
        dest.writeInt(resultCode);
        dest.writeString(resultData);
        dest.writeBundle(resultExtras);
        dest.writeInt(abort ? 1 : 0);
    }

    public static final Creator<PendingResultInfo> CREATOR = new Creator<PendingResultInfo>() {
        @Override
        public PendingResultInfo createFromParcel(Parcel in) {
            return new PendingResultInfo(in);
        }

        @Override
        public PendingResultInfo[] newArray(int size) {
            return new PendingResultInfo[size];
        }
    };
}
