package com.melvabex.sandbox.r.android.content.pm;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefConstructor;
import com.melvabex.sandbox.r.RefInt;
import com.melvabex.sandbox.r.RefMethod;
import com.melvabex.sandbox.r.RefObject;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.content.pm.PackageParser}, reached by reflection. */
public class PackageParser {

    public static Class<?> Class = RefClass.load(PackageParser.class, "android.content.pm.PackageParser");
    /**
     * The type is Object because PackageParser is hidden from the SDK and cannot be named as a
     * type.
     */
    public static RefConstructor<Object> ctor;
    /**
     * The result is Object because Package is hidden too, so its members are reached through the
     * nested Package holder.
     */
    public static RefMethod<Object> parsePackage;
    public static RefMethod<Void> collectCertificates;
    /**
     * The generate members are static, so they take no PackageParser receiver.
     */
    public static RefStaticMethod<android.content.pm.PackageInfo> generatePackageInfo;
    public static RefStaticMethod<android.content.pm.ActivityInfo> generateActivityInfo;
    public static RefStaticMethod<android.content.pm.ApplicationInfo> generateApplicationInfo;
    public static RefStaticMethod<android.content.pm.ServiceInfo> generateServiceInfo;
    public static RefStaticMethod<android.content.pm.ProviderInfo> generateProviderInfo;

    /** Mirror of {@code android.content.pm.PackageParser.Package}. */
    public static class Package {
        /**
         * Inside PackageParser the simple name Package means this nested class, not
         * java.lang.Package.
         */
        public static Class<?> Class = RefClass.load(Package.class,
                "android.content.pm.PackageParser$Package");
        /**
         * These are raw Lists because the element classes cannot be named as types here.
         */
        public static RefObject<java.util.List> activities;
        public static RefObject<java.util.List> receivers;
        public static RefObject<java.util.List> services;
        public static RefObject<java.util.List> providers;
        public static RefObject<java.util.List> permissions;
        public static RefObject<java.util.List> permissionGroups;
        public static RefObject<java.util.List<String>> requestedPermissions;
        public static RefObject<String> packageName;
        public static RefObject<String> mSharedUserId;
        /**
         * mVersionCode uses RefInt, unlike the object-typed members around it.
         */
        public static RefInt mVersionCode;
        public static RefObject<android.os.Bundle> mAppMetaData;
        public static RefObject<android.content.pm.Signature[]> mSignatures;
    }

    /** Mirror of {@code android.content.pm.PackageParser.Permission}. */
    public static class Permission {
        public static Class<?> Class = RefClass.load(Permission.class,
                "android.content.pm.PackageParser$Permission");
        public static RefObject<android.content.pm.PermissionInfo> info;
    }

    /** Mirror of {@code android.content.pm.PackageParser.PermissionGroup}. */
    public static class PermissionGroup {
        public static Class<?> Class = RefClass.load(PermissionGroup.class,
                "android.content.pm.PackageParser$PermissionGroup");
        public static RefObject<android.content.pm.PermissionGroupInfo> info;
    }

    /** Mirror of {@code android.content.pm.PackageParser.Component}. */
    public static class Component {
        /**
         * Component holds className and intents, while Activity, Service and Provider each mirror
         * their own info field separately.
         */
        public static Class<?> Class = RefClass.load(Component.class,
                "android.content.pm.PackageParser$Component");
        public static RefObject<String> className;
        public static RefObject<java.util.List<android.content.IntentFilter>> intents;
    }

    /** Mirror of {@code android.content.pm.PackageParser.Activity}. */
    public static class Activity {
        public static Class<?> Class = RefClass.load(Activity.class,
                "android.content.pm.PackageParser$Activity");
        public static RefObject<android.content.pm.ActivityInfo> info;
    }

    /** Mirror of {@code android.content.pm.PackageParser.Service}. */
    public static class Service {
        /**
         * Service here means this nested class, and the android.app mirror with the same name is a
         * different holder.
         */
        public static Class<?> Class = RefClass.load(Service.class,
                "android.content.pm.PackageParser$Service");
        public static RefObject<android.content.pm.ServiceInfo> info;
    }

    /** Mirror of {@code android.content.pm.PackageParser.Provider}. */
    public static class Provider {
        public static Class<?> Class = RefClass.load(Provider.class,
                "android.content.pm.PackageParser$Provider");
        public static RefObject<android.content.pm.ProviderInfo> info;
    }
}
