/*
 * Carries a sandboxed client process's id numbers, package names, six service binders and two
 * nested parcelables across a process boundary as one Parcelable. The constructor that takes a
 * Parcel reads fields in exactly the order writeToParcel writes them: three ints, four strings,
 * six optional binders, two optional nested objects, then one byte for the GMS flag. Each optional
 * member is preceded by an int marker, 1 when present and 0 when null, so the reader skips absent
 * members without reading a payload. Adding or reordering a field needs the same change on both
 * sides, or every later field is misread.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.AltLocationService;
import com.melvabex.sandbox.core.client.AltCapabilities;
import com.melvabex.sandbox.s.acc.AltAccountManager;
import com.melvabex.sandbox.s.acc.AltAccountManager.AltAccountManagerStub;
import com.melvabex.sandbox.s.acc.AltContentService;
import com.melvabex.sandbox.s.acc.AltContentService.AltContentServiceStub;

public class AltClientConfig implements Parcelable {
    public int vuid;
    public int vpid;
    public int remoteUid;
    /**
     * Defaults to true only for configs built with the no-arg constructor; a parceled copy takes
     * whatever byte was written.
     */
    public boolean isSupportGms = true;
    public String processName;
    public String hostedPackage;
    public String corePackage;
    public String initPackage;

    public PluginService altActivityManager;
    public AltPackageManager altPackageManager;
    public AltAccountManager altAccountManager;
    public AltContentService altContentService;
    public AltServiceManager altServiceManager;
    public AltLocationService altLocationService;
    public AltUser altUser;
    public AltCapabilities capabilities;

    public AltClientConfig() {

    }

    /**
     * Each binder is wrapped with its stub's asInterface, so the receiver works through an
     * interface object built from the binder handle and not the sender's instance.
     */
    protected AltClientConfig(Parcel in) {
        vuid = in.readInt();
        vpid = in.readInt();
        remoteUid = in.readInt();
        processName = in.readString();
        hostedPackage = in.readString();
        corePackage = in.readString();
        initPackage = in.readString();

        // Any nonzero marker counts as present, while the writer only emits 0 or 1.
        if (in.readInt() != 0) {
            altActivityManager = PluginService.AltActivityManagerStub.asInterface(in.readStrongBinder());
        }
        if (in.readInt() != 0) {
            altPackageManager = AltPackageManager.AltPackageManagerStub.asInterface(in.readStrongBinder());
        }
        if (in.readInt() != 0) {
            altAccountManager = AltAccountManagerStub.asInterface(in.readStrongBinder());
        }
        if (in.readInt() != 0) {
            altContentService = AltContentServiceStub.asInterface(in.readStrongBinder());
        }
        if (in.readInt() != 0) {
            altServiceManager = AltServiceManager.AltServiceManagerStub.asInterface(in.readStrongBinder());
        }
        if (in.readInt() != 0) {
            altLocationService = AltLocationService.AltLocationServiceStub.asInterface(in.readStrongBinder());
        }
        // Nested parcelables are read in place by their own CREATOR and consume exactly the bytes
        // their writeToParcel produced, so the next marker lines up.
        if (in.readInt() != 0) {
            altUser = AltUser.CREATOR.createFromParcel(in);
        }
        if (in.readInt() != 0) {
            capabilities = AltCapabilities.CREATOR.createFromParcel(in);
        }
        // Any byte other than 1 reads as false.
        isSupportGms = (in.readByte() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vuid);
        dest.writeInt(vpid);
        dest.writeInt(remoteUid);
        dest.writeString(processName);
        dest.writeString(hostedPackage);
        dest.writeString(corePackage);
        dest.writeString(initPackage);
        // Each service goes out as its asBinder() handle behind a presence marker, since a null
        // field has no binder to write.
        if (altActivityManager != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altActivityManager.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altPackageManager != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altPackageManager.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altAccountManager != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altAccountManager.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altContentService != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altContentService.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altServiceManager != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altServiceManager.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altLocationService != null) {
            dest.writeInt(1);
            dest.writeStrongBinder(altLocationService.asBinder());
        } else {
            dest.writeInt(0);
        }
        if (altUser != null) {
            dest.writeInt(1);
            // The nested object writes straight into this parcel with the same flags, with no
            // length prefix, so its layout must match its own Parcel constructor exactly.
            altUser.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        if (capabilities != null) {
            dest.writeInt(1);
            capabilities.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        // Written last, matching the final read in the Parcel constructor.
        dest.writeByte((byte) (isSupportGms ? 1 : 0));
    }

    public static final Creator<AltClientConfig> CREATOR = new Creator<AltClientConfig>() {
        @Override
        public AltClientConfig createFromParcel(Parcel in) {
            return new AltClientConfig(in);
        }

        @Override
        public AltClientConfig[] newArray(int size) {
            return new AltClientConfig[size];
        }
    };
}
