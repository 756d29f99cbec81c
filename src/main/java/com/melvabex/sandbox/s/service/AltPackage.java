package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A package installed for one sandbox user: where it came from (a plugin copied into the sandbox,
 * or a host-installed package), its installer, and the component states the user set.
 */
public final class AltPackage implements Parcelable {
    public String packageName;
    public String installer;
    public boolean isPlugin;
    public boolean mockmode;
    public boolean customLibraries;
    /**
     * A newly created package starts out stopped.
     */
    public boolean stopped = true;
    public boolean hidden;
    /**
     * Component name mapped to the state the user set, either enabled or disabled.
     */
    public Map<String, Boolean> componentStatus = new HashMap<>();
    public Collection<String> disableStaticComponents = new HashSet<>();

    public AltPackage(String packageName, String installer, boolean isPlugin) {
        this.packageName = packageName;
        this.installer = installer;
        this.isPlugin = isPlugin;
    }

    /**
     * Layout: two strings, five flags as ints, a count of (name, int) pairs, then a count of
     * names. It must match writeToParcel.
     */
    public AltPackage(Parcel in) {
        packageName = in.readString();
        installer = in.readString();
        isPlugin = in.readInt() != 0;
        mockmode = in.readInt() != 0;
        customLibraries = in.readInt() != 0;
        stopped = in.readInt() != 0;
        hidden = in.readInt() != 0;
        for (int n = in.readInt(); n > 0; n--) {
            // If the parcel repeats a name, the later state wins; the HashMap keeps no order.
            componentStatus.put(in.readString(), in.readInt() != 0);
        }
        for (int n = in.readInt(); n > 0; n--) {
            // The HashSet drops repeated names.
            disableStaticComponents.add(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(installer);
        dest.writeInt(isPlugin ? 1 : 0);
        dest.writeInt(mockmode ? 1 : 0);
        dest.writeInt(customLibraries ? 1 : 0);
        dest.writeInt(stopped ? 1 : 0);
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(componentStatus.size());
        for (Map.Entry<String, Boolean> entry : componentStatus.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue() ? 1 : 0);
        }
        dest.writeInt(disableStaticComponents.size());
        for (String name : disableStaticComponents) {
            dest.writeString(name);
        }
    }

    public static final Creator<AltPackage> CREATOR = new Creator<AltPackage>() {
        @Override
        public AltPackage createFromParcel(Parcel in) {
            return new AltPackage(in);
        }

        @Override
        public AltPackage[] newArray(int size) {
            return new AltPackage[size];
        }
    };
}
