/*
 * Indexes a parsed APK through the framework PackageParser, reached by reflection accessors in the
 * PackageParser helper class. A subclass overrides init to create parser and parsedPackage and
 * then calls super.init. With the GET_ACTIVITIES bit set, super.init walks the activities,
 * receivers, services and providers, caching the raw component object, its generated ComponentInfo
 * and its IntentFilters per ComponentName, and indexes permissions and permission groups by name.
 * The generate* methods come from subclasses, and the public getters normalize the process names
 * of what they return. createParser chooses the subclass by SDK level and loads the host's
 * supplementary gids once for every parser.
 */
package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.DeviceInfo;
import com.melvabex.sandbox.r.android.content.pm.PackageParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通过PackageParser解析APK，并按ComponentName缓存组件对象、ComponentInfo及IntentFilter。
 * 子类需要实现ComponentInfo(ApplicationInfo, ActivityInfo, ServiceInfo, ProviderInfo, ActivityInfo)生成。
 */
public abstract class PackageParserBase {

    /**
     * The framework parser instance, created by the subclass init.
     */
    protected Object parser;
    /**
     * The parsed package object that every reflective accessor reads; it must be set before
     * super.init runs.
     */
    protected Object parsedPackage;
    /**
     * Gids of the host package, shared by all parsers. They are loaded in createParser and stay
     * null if the lookup fails or no Context was passed.
     */
    protected static int[] supplementaryGids;

    private String packageName;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int mode = 0;

    /**
     * Every component map uses ComponentNameComparator, so keys match on package and short class
     * name rather than ComponentName.equals.
     */
    private final Map<ComponentName, Object> activityObjects = new TreeMap<ComponentName, Object>(new ComponentNameComparator());
    private final Map<ComponentName, Object> providerObjects = new TreeMap<ComponentName, Object>(new ComponentNameComparator());
    private final Map<ComponentName, Object> serviceObjects = new TreeMap<ComponentName, Object>(new ComponentNameComparator());
    private final Map<ComponentName, Object> receiverObjects = new TreeMap<ComponentName, Object>(new ComponentNameComparator());
    private final Map<ComponentName, List<IntentFilter>> activityFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentNameComparator());
    private final Map<ComponentName, List<IntentFilter>> serviceFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentNameComparator());
    private final Map<ComponentName, List<IntentFilter>> providerFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentNameComparator());
    private final Map<ComponentName, List<IntentFilter>> receiverFilters = new TreeMap<ComponentName, List<IntentFilter>>(new ComponentNameComparator());
    private final Map<ComponentName, ActivityInfo> activityInfos = new TreeMap<ComponentName, ActivityInfo>(new ComponentNameComparator());
    private final Map<ComponentName, ServiceInfo> serviceInfos = new TreeMap<ComponentName, ServiceInfo>(new ComponentNameComparator());
    private final Map<ComponentName, ProviderInfo> providerInfos = new TreeMap<ComponentName, ProviderInfo>(new ComponentNameComparator());
    private final Map<ComponentName, ActivityInfo> receiverInfos = new TreeMap<ComponentName, ActivityInfo>(new ComponentNameComparator());
    /**
     * Keyed by permission name; a later permission with the same name replaces the earlier entry.
     */
    private final Map<String, PermissionInfo> permissions = new HashMap<String, PermissionInfo>();
    private final Map<String, PermissionGroupInfo> permissionGroups = new HashMap<String, PermissionGroupInfo>();
    /**
     * Set after the first attempt with a non-null Context, even if the lookup threw, so gids are
     * never retried.
     */
    private static boolean gidsLoaded = false;

    protected File packageFile;

    /**
     * Calls the overridable init from the constructor, so subclass fields are not yet initialized
     * when it runs. Base fields such as the maps are already set, because their initializers run
     * before this constructor body.
     */
    protected PackageParserBase(String apkPath, int flags) {
        packageFile = new File(apkPath);
        init(flags, 16479);
    }

    /**
     * 获取当前解析器的mode
     *
     * @return mode
     */
    public final int getMode() {
        return mode;
    }

    /**
     * 设置当前解析器的mode
     *
     * @param mode
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    protected void init(int flags, int parseFlags) {
        // Needs parsedPackage, which is why subclasses must parse before calling super.init.
        packageName = getPackageName();

        // Certificates are collected only when bit value 2 is set in flags.
        if ((flags & 2) != 0) {
            collectCertificates();
        }

        DebugLog.debug();

        // Without this bit none of the component, filter or permission maps are filled, and every
        // map lookup returns null.
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            for (Object activity : getActivities()) {
                DebugLog.debug();
                ComponentName component = new ComponentName(packageName, getClassName(activity));
                synchronized (activityObjects) {
                    activityObjects.put(component, activity);
                }

                synchronized (activityInfos) {
                    ActivityInfo info = getActivityInfo(activity, 0);
                    // fixComponentProcessName only replaces null, so this also catches an empty
                    // process name, falling back to the package name.
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    activityInfos.put(component, info);
                }

                List<IntentFilter> filters = getIntents(activity);
                synchronized (activityFilters) {
                    // Unlike the other component kinds, activity filters accumulate: if two parsed
                    // activities map to one key, the new filters come first, followed by those
                    // already stored.
                    List<IntentFilter> has = activityFilters.remove(component);
                    List<IntentFilter> result = new ArrayList<IntentFilter>(filters);
                    if (has != null) {
                        result.addAll(has);
                    }

                    activityFilters.put(component, result);
                }
            }

            for (Object receiver : getReceivers()) {
                DebugLog.debug();
                ComponentName component = new ComponentName(packageName, getClassName(receiver));
                synchronized (receiverObjects) {
                    receiverObjects.put(component, receiver);
                }
                synchronized (receiverInfos) {
                    ActivityInfo info = getReceiverInfo(receiver, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    receiverInfos.put(component, info);
                }

                List<IntentFilter> filters = getIntents(receiver);
                synchronized (receiverFilters) {
                    // Receivers, services and providers keep only the latest component's filters
                    // under a key.
                    receiverFilters.remove(component);
                    receiverFilters.put(component, new ArrayList<IntentFilter>(filters));
                }
            }

            for (Object service : getServices()) {
                DebugLog.debug();
                ComponentName component = new ComponentName(packageName, getClassName(service));
                synchronized (serviceObjects) {
                    serviceObjects.put(component, service);
                }
                synchronized (serviceInfos) {
                    ServiceInfo info = getServiceInfo(service, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    serviceInfos.put(component, info);
                }

                List<IntentFilter> filters = getIntents(service);
                synchronized (serviceFilters) {
                    serviceFilters.remove(component);
                    serviceFilters.put(component, new ArrayList<IntentFilter>(filters));
                }
            }

            for (Object provider : getProviders()) {
                DebugLog.debug();
                ComponentName component = new ComponentName(packageName, getClassName(provider));
                synchronized (providerObjects) {
                    providerObjects.put(component, provider);
                }
                synchronized (providerInfos) {
                    ProviderInfo info = getProviderInfo(provider, 0);
                    if (TextUtils.isEmpty(info.processName)) {
                        info.processName = info.packageName;
                    }
                    providerInfos.put(component, info);
                }

                List<IntentFilter> filters = getIntents(provider);
                synchronized (providerFilters) {
                    providerFilters.remove(component);
                    providerFilters.put(component, new ArrayList<IntentFilter>(filters));
                }
            }

            // Permissions and permission groups are read directly from the parsed package's info
            // objects rather than generated copies.
            for (Object permission : PackageParser.Package.permissions.get(parsedPackage)) {
                PermissionInfo info = PackageParser.Permission.info.get(permission);
                permissions.put(info.name, info);
            }

            for (Object permissionGroup : PackageParser.Package.permissionGroups.get(parsedPackage)) {
                PermissionGroupInfo info = PackageParser.PermissionGroup.info.get(permissionGroup);
                permissionGroups.put(info.name, info);
            }
        }
    }

    public final File getPackageFile() {
        return packageFile;
    }

    public abstract void collectCertificates();

    /**
     * Writes the signatures into the parsed package's mSignatures field. On API 28 and later, a
     * CertificateException from setSigningDetails is only printed, so mSignatures stays updated
     * while the signing details are left unchanged.
     */
    public final void setSignatures(Signature[] signatures) {
        PackageParser.Package.mSignatures.set(parsedPackage, signatures);
        // From API 28 the package keeps its signatures in mSigningDetails (v1/JAR scheme = 1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                ((android.content.pm.PackageParser.Package) parsedPackage).setSigningDetails(
                        new android.content.pm.PackageParser.SigningDetails(signatures, 1));
            } catch (java.security.cert.CertificateException e) {
                e.printStackTrace();
            }
        }
    }

    public final Object getActivityObject(ComponentName component) {
        synchronized (activityObjects) {
            return activityObjects.get(component);
        }
    }

    public final List getActivities() {
        return PackageParser.Package.activities.get(parsedPackage);
    }

    /**
     * Reads the info object attached to the component through the accessor instead of generating
     * one, and normalizes its process names.
     */
    public static ActivityInfo getActivityInfo(Object activity) {
        return (ActivityInfo) fixComponentProcessName((ComponentInfo) PackageParser.Activity.info.get(activity));
    }

    /**
     * processName为空时使用包名，否则交由DeviceInfo.joinIfRelative按包名处理。
     */
    private static <T extends ApplicationInfo> T fixApplicationProcessName(T info) {
        if (info.processName == null) {
            info.processName = info.packageName;
        } else {
            info.processName = DeviceInfo.joinIfRelative(info.processName, info.packageName);
        }
        return info;
    }

    /**
     * 先补全applicationInfo的processName，组件自身processName为空时沿用它。
     */
    private static <T extends ComponentInfo> T fixComponentProcessName(T info) {
        if (info.applicationInfo.processName == null) {
            info.applicationInfo.processName = info.applicationInfo.packageName;
        } else {
            info.applicationInfo.processName = DeviceInfo.joinIfRelative(info.applicationInfo.processName, info.applicationInfo.packageName);
        }
        if (info.processName == null) {
            info.processName = info.applicationInfo.processName;
        } else {
            info.processName = DeviceInfo.joinIfRelative(info.processName, info.packageName);
        }
        return info;
    }

    public final ActivityInfo getActivityInfo(Object activity, int flags) {
        return fixComponentProcessName(generateActivityInfo(activity, flags));
    }

    private static String getClassName(Object component) {
        return PackageParser.Component.className.get(component);
    }

    private static List<IntentFilter> getIntents(Object object) {
        return PackageParser.Component.intents.get(object);
    }

    /**
     * Returns null rather than an empty array when the component has no filter list or an empty
     * one. Null entries are logged and dropped, and the array is trimmed. For example, [f1, null,
     * f2] gives count 3, index 2 and the result [f1, f2]; a list of only nulls gives a zero-length
     * array.
     */
    public static IntentFilter[] getIntentFilters(Object component) {
        List<IntentFilter> filters = PackageParser.Component.intents.get(component);
        int count = filters != null ? filters.size() : 0;

        IntentFilter[] intentFilters = count != 0 ? new IntentFilter[count] : null;
        if (count != 0) {
            int index = 0;
            for (IntentFilter filter : filters) {
                if (filter != null) {
                    intentFilters[index++] = filter;
                } else {
                    DebugLog.error();
                }
            }
            intentFilters = Arrays.copyOfRange(intentFilters, 0, index);
        }

        return intentFilters;
    }

    public final PackageInfo getPackageInfo(int flags) {
        // A null PackageInfo or a null applicationInfo is passed through without normalization.
        PackageInfo pkg = generatePackageInfo(flags);
        if (pkg != null) {
            if (pkg.applicationInfo != null) {
                fixApplicationProcessName(pkg.applicationInfo);
            }
        }

        return pkg;
    }

    protected abstract PackageInfo generatePackageInfo(int flags);

    public final Object getPackageObject() {
        return parsedPackage;
    }

    public final Object getReceiverObject(ComponentName component) {
        synchronized (receiverObjects) {
            return receiverObjects.get(component);
        }
    }

    public final List getReceivers() {
        return PackageParser.Package.receivers.get(parsedPackage);
    }

    public final ActivityInfo getReceiverInfo(Object receiver, int flags) {
        return fixComponentProcessName(generateReceiverInfo(receiver, flags));
    }

    public final Object getServiceObject(ComponentName component) {
        synchronized (serviceObjects) {
            return serviceObjects.get(component);
        }
    }

    public final List getServices() {
        return PackageParser.Package.services.get(parsedPackage);
    }

    public static ServiceInfo getServiceInfo(Object service) {
        return (ServiceInfo) fixComponentProcessName((ComponentInfo) PackageParser.Service.info.get(service));
    }

    public final ServiceInfo getServiceInfo(Object service, int flags) {
        return fixComponentProcessName(generateServiceInfo(service, flags));
    }

    public final Object getProviderObject(ComponentName component) {
        synchronized (providerObjects) {
            return providerObjects.get(component);
        }
    }

    public final List getProviders() {
        return PackageParser.Package.providers.get(parsedPackage);
    }

    public static ProviderInfo getProviderInfo(Object provider) {
        return (ProviderInfo) fixComponentProcessName((ComponentInfo) PackageParser.Provider.info.get(provider));
    }

    public final ProviderInfo getProviderInfo(Object provider, int flags) {
        return fixComponentProcessName(generateProviderInfo(provider, flags));
    }

    public final List<IntentFilter> getActivityFilters(ComponentName component) {
        synchronized (activityFilters) {
            return activityFilters.get(component);
        }
    }

    public final List<IntentFilter> getReceiverFilters(ComponentName component) {
        synchronized (receiverFilters) {
            return receiverFilters.get(component);
        }
    }

    public final List<IntentFilter> getServiceFilters(ComponentName component) {
        synchronized (serviceFilters) {
            return serviceFilters.get(component);
        }
    }

    public final List<IntentFilter> getProviderFilters(ComponentName component) {
        synchronized (providerFilters) {
            return providerFilters.get(component);
        }
    }

    /**
     * Returns a new list in comparator order, but it holds the same ActivityInfo objects as the
     * cache.
     */
    public final List<ActivityInfo> getActivityInfos() {
        return new ArrayList<ActivityInfo>(activityInfos.values());
    }

    public final List<ActivityInfo> getReceiverInfos() {
        return new ArrayList<ActivityInfo>(receiverInfos.values());
    }

    public final List<ServiceInfo> getServiceInfos() {
        return new ArrayList<ServiceInfo>(serviceInfos.values());
    }

    public final List<ProviderInfo> getProviderInfos() {
        return new ArrayList<ProviderInfo>(providerInfos.values());
    }

    /**
     * Returns the internal map itself, so changes made by callers affect this parser.
     */
    public final Map<String, PermissionInfo> getPermissions() {
        return permissions;
    }

    public final Map<String, PermissionGroupInfo> getPermissionGroups() {
        return permissionGroups;
    }

    public final String getPackageName() {
        return PackageParser.Package.packageName.get(parsedPackage);
    }

    public final int getVersionCode() {
        // The value is unboxed from the accessor, so it must not be null here.
        return PackageParser.Package.mVersionCode.get(parsedPackage);
    }

    public final String getSharedUserId() {
        return PackageParser.Package.mSharedUserId.get(parsedPackage);
    }

    public final ApplicationInfo getApplicationInfo(int flags) {
        return fixApplicationProcessName(generateApplicationInfo(flags));
    }

    public final List<String> getRequestedPermissions() {
        return PackageParser.Package.requestedPermissions.get(parsedPackage);
    }

    public final Bundle getMetaData() {
        return PackageParser.Package.mAppMetaData.get(parsedPackage);
    }

    protected abstract ActivityInfo generateActivityInfo(Object activity, int flags);

    protected abstract ApplicationInfo generateApplicationInfo(int flags);

    protected abstract ActivityInfo generateReceiverInfo(Object receiver, int flags);

    protected abstract ProviderInfo generateProviderInfo(Object provider, int flags);

    protected abstract ServiceInfo generateServiceInfo(Object service, int flags);


    public static PackageParserBase newParser(Context context, String packagePath, int flags) {
        return createParser(context, packagePath, flags);
    }


    /**
     * 构建PackageParser
     */
    public static PackageParserBase createParser(Context context, String packagePath, int flags) {
        if (!gidsLoaded && context != null) {
            try {
                supplementaryGids = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).gids;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            gidsLoaded = true;
        }
        PackageParserBase parser = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            parser = new AppConfigHolder(packagePath, flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            parser = new PackageParserApi22(packagePath, flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                parser = new PackageParserApi21(packagePath, flags);
            } catch (Exception e) {
                parser = new PackageParserApi22(packagePath, flags);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            parser = new PackageParserApi17(packagePath, flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            parser = new PackageParserApi16(packagePath, flags);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            parser = new ReflectPackageParser(packagePath, flags);
        }

        return parser;
    }

    /**
     * Sorts null before any ComponentName. Two names are equal when both package and short class
     * name match. For example, com.a/.Foo and com.a/com.a.Foo both have the short name ".Foo", so
     * they compare as equal. Otherwise the order is by package name, then by short class name.
     */
    public static final class ComponentNameComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }

            if (o1 != null && o2 == null) {
                return 1;
            }

            if (o1 == null && o2 != null) {
                return -1;
            }

            ComponentName left = (ComponentName) o1;
            ComponentName right = (ComponentName) o2;
            if (TextUtils.equals(left.getPackageName(), right.getPackageName())
                    && TextUtils.equals(left.getShortClassName(), right.getShortClassName())) {
                return 0;
            }

            int result = left.getPackageName().compareTo(right.getPackageName());
            if (result != 0) {
                return result;
            }
            return left.getShortClassName().compareTo(right.getShortClassName());
        }

    }
}
