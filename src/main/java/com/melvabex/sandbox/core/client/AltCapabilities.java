package com.melvabex.sandbox.core.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * What the package service grants a client process: whether the native uid forging is on, whether
 * guests keep their original data dirs, and which packages show the host's uid to the guest
 * (others show uid 99999).
 */
public class AltCapabilities implements Parcelable {

    public static final AltCapabilities DEFAULT = new AltCapabilities(false, false, new HashSet<String>());

    private final boolean forgeEnabled;
    private final boolean keepDataDir;
    private final Set<String> hostUidPackages;

    public AltCapabilities(boolean forgeEnabled, boolean keepDataDir, Collection<String> hostUidPackages) {
        this.forgeEnabled = forgeEnabled;
        this.keepDataDir = keepDataDir;
        this.hostUidPackages = new HashSet<>(hostUidPackages);
    }

    public boolean isForgeEnabled() {
        return forgeEnabled;
    }

    public boolean keepsOriginalDataDir() {
        return keepDataDir;
    }

    public boolean useHostUid(String packageName) {
        return hostUidPackages.contains(packageName);
    }

    public boolean isPackageAllowed(String packageName) {
        return hostUidPackages.contains(packageName);
    }

    /** True when any of the packages (those of one process) is allowed. */
    public boolean isPackageAllowed(String[] packageNames) {
        if (packageNames != null) {
            for (String packageName : packageNames) {
                if (isPackageAllowed(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(forgeEnabled ? 1 : 0);
        dest.writeInt(keepDataDir ? 1 : 0);
        dest.writeStringList(new ArrayList<>(hostUidPackages));
    }

    public static final Creator<AltCapabilities> CREATOR = new Creator<AltCapabilities>() {
        @Override
        public AltCapabilities createFromParcel(Parcel in) {
            return new AltCapabilities(in.readInt() != 0, in.readInt() != 0, in.createStringArrayList());
        }

        @Override
        public AltCapabilities[] newArray(int size) {
            return new AltCapabilities[size];
        }
    };
}
