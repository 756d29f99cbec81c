/*
 * PackageInfo subclasses that hold no package data of their own, apart from
 * ControlCenterPackageInfo's fixed packageName, each with one shared static instance. Every
 * CREATOR builds a fresh instance without reading the Parcel, so after parceling only the class
 * itself is restored, not any field that was written.
 */
package com.ixtatec.assistant.sandbox;

import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class EmptyPackageInfo extends PackageInfo {
    public static EmptyPackageInfo emptySingle = new EmptyPackageInfo();

    public static final Parcelable.Creator<EmptyPackageInfo> CREATOR = new Parcelable.Creator() {
        @Override public EmptyPackageInfo createFromParcel(Parcel source) {
            return new EmptyPackageInfo();
        }

        @Override public EmptyPackageInfo[] newArray(int size) {
            return new EmptyPackageInfo[size];
        }
    };

    /**
     * Differs from EmptyPackageInfo only by its type, so the two can be told apart with
     * instanceof.
     */
    public static class BlankPackageInfo extends EmptyPackageInfo {

        public static BlankPackageInfo instance = new BlankPackageInfo();

        public static final Parcelable.Creator<BlankPackageInfo> CREATOR = new Parcelable.Creator() {
            @Override public BlankPackageInfo createFromParcel(Parcel source) {
                return new BlankPackageInfo();
            }

            @Override public BlankPackageInfo[] newArray(int size) {
                return new BlankPackageInfo[size];
            }
        };
    }

    public static class ControlCenterPackageInfo extends EmptyPackageInfo {

        public static final String PKG_NAME = "control_center";

        /**
         * PKG_NAME is a compile-time constant, so it is already set when the static instance below
         * is created.
         */
        ControlCenterPackageInfo() {
            this.packageName = PKG_NAME;
        }

        public static ControlCenterPackageInfo instance = new ControlCenterPackageInfo();

        public static final Parcelable.Creator<ControlCenterPackageInfo> CREATOR = new Parcelable.Creator() {
            @Override public ControlCenterPackageInfo createFromParcel(Parcel source) {
                return new ControlCenterPackageInfo();
            }

            @Override public ControlCenterPackageInfo[] newArray(int size) {
                return new ControlCenterPackageInfo[size];
            }
        };

    }
}
