/*
 * Holds a reduced, parcelable copy of one parsed package. It keeps the names of disabled
 * activities, receivers, providers and services, each static receiver with its intent filters, the
 * requested permissions, the shared user id and an installTime. createCache fills it from a
 * PackageParserBase, and writeToParcel and the Parcel constructor store it to disk and restore it.
 * The two generate methods build fresh PackageInfo or ApplicationInfo objects straight from a
 * parser rather than from the cache. The parcel carries no field tags, so the write order and the
 * read order must match exactly.
 */
package com.melvabex.sandbox.packagecache.parser;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.DebugLog;
import com.melvabex.sandbox.hook.PackageParserBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 虚拟应用解析包的缓存，只缓存部分数据
 */
public class AltPackageParserCache implements Parcelable {
    public String packageName;
    /**
     * PackageCacheManager passes the apk file's lastModified here. refreshCaches compares it with
     * the file's current lastModified and reparses the apk when they differ.
     */
    public long installTime;
    /**
     * 禁用的静态组件的类名，如activity，receiver，provider，service
     */
    public Set<String> disableStaticComponents = new HashSet<>();

    /**
     * 静态广播
     */
    public List<AltReceiverInfoCache> receivers = new ArrayList<>();
    /**
     * hasRequestedPermission checks this list first. For a package with a shared user id, it also
     * unions this list with the lists of all cached packages that carry the same id.
     */
    public List<String> requestedPermissions = new ArrayList<>();
    /**
     * 共享用户ID
     */
    public String shareUserId;

    /**
     * Instances come only from createCache or the Parcel constructor, so the collection fields
     * start empty rather than null.
     */
    private AltPackageParserCache() {
    }

    /**
     * 从已解析的包数据获取缓存
     */
    public static AltPackageParserCache createCache(PackageParserBase parsed, String packageName, long installTime) {
        // A null result means "no cache entry", and callers skip the package.
        if (parsed == null) {
            return null;
        }
        AltPackageParserCache altPackageParserCache = new AltPackageParserCache();
        altPackageParserCache.installTime = installTime;
        altPackageParserCache.packageName = packageName;
        altPackageParserCache.shareUserId = parsed.getSharedUserId();
        List activities = parsed.getActivities();
        // An unusable activity list abandons the whole cache: the error is logged and nothing is
        // built, even if the other lists are fine.
        if (activities == null) {
            DebugLog.error();
            return null;
        }
        // Activities contribute only the names of disabled ones; enabled activities leave no trace
        // in the cache.
        for (Object obj : activities) {
            ActivityInfo ai = PackageParserBase.getActivityInfo(obj);
            if (!ai.enabled) {
                altPackageParserCache.disableStaticComponents.add(ai.name);
            }
        }

        // Every receiver, enabled or not, is cached with its process, component and filters, so
        // static broadcasts can be matched without reparsing. Disabled receivers are also added to
        // the disabled-name set.
        for (Object receiver : parsed.getReceivers()) {
            ActivityInfo ai = PackageParserBase.getActivityInfo(receiver);
            AltReceiverInfoCache receiverInfo = new AltReceiverInfoCache();
            //可能为null
            receiverInfo.processName = DeviceInfo.joinIfRelative(ai.processName, ai.packageName);
            receiverInfo.componentName = new ComponentName(ai.packageName, ai.name);
            receiverInfo.intentFilters = PackageParserBase.getIntentFilters(receiver);
            altPackageParserCache.receivers.add(receiverInfo);

            if (!ai.enabled) {
                altPackageParserCache.disableStaticComponents.add(ai.name);
            }
        }

        for (Object provider : parsed.getProviders()) {
            ProviderInfo providerInfo = PackageParserBase.getProviderInfo(provider);
            if (!providerInfo.enabled) {
                altPackageParserCache.disableStaticComponents.add(providerInfo.name);
            }
        }

        for (Object service : parsed.getServices()) {
            ServiceInfo serviceInfo = PackageParserBase.getServiceInfo(service);
            if (!serviceInfo.enabled) {
                altPackageParserCache.disableStaticComponents.add(serviceInfo.name);
            }
        }

        // A null permission list leaves the field as an empty list, so readers never see null.
        List<String> requestedPermissions = parsed.getRequestedPermissions();
        if (requestedPermissions != null) {
            altPackageParserCache.requestedPermissions.addAll(requestedPermissions);
        }
        return altPackageParserCache;
    }

    /**
     * Returns null whenever the parser is null, even if applicationInfo is given. Of the flags,
     * only GET_META_DATA is looked at; it fills metaData from the parser only when the copy has
     * none.
     */
    public static ApplicationInfo generateApplicationInfo(ApplicationInfo applicationInfo, PackageParserBase packageParserBase, int flags) {
        if (packageParserBase == null) {
            return null;
        }
        // The copy constructor yields a new object, so setting metaData below does not change the
        // caller's ApplicationInfo.
        ApplicationInfo newApplicationInfo = new ApplicationInfo(applicationInfo);
        if ((flags & PackageManager.GET_META_DATA) != 0
                && newApplicationInfo.metaData == null) {
            newApplicationInfo.metaData = packageParserBase.getMetaData();
        }
        return newApplicationInfo;
    }

    /**
     * 从解析的包数据得到指定flag的PackageInfo
     */
    public static PackageInfo generatePackageInfo(PackageParserBase packageParserBase, int flags) {
        // Each of GET_ACTIVITIES, GET_RECEIVERS, GET_PROVIDERS and GET_SERVICES fills the matching
        // array, and an unset bit leaves that array null. For example, flags = GET_ACTIVITIES |
        // GET_SERVICES gives activities and services arrays but null receivers and providers. No
        // other PackageInfo field, such as packageName, is set.
        if (packageParserBase == null) {
            return null;
        }

        PackageInfo packageInfo = new PackageInfo();
        if ((flags & PackageManager.GET_ACTIVITIES) != 0) {
            List<Object> activities = packageParserBase.getActivities();
            List<ActivityInfo> activityInfos = new ArrayList<ActivityInfo>(activities.size());
            for (Object activity : activities) {
                ActivityInfo activityInfo = PackageParserBase.getActivityInfo(activity);
                activityInfos.add(activityInfo);
            }
            packageInfo.activities = activityInfos.toArray(new ActivityInfo[activities.size()]);
        }

        if ((flags & PackageManager.GET_RECEIVERS) != 0) {
            List<Object> receivers = packageParserBase.getReceivers();
            List<ActivityInfo> receiverInfos = new ArrayList<ActivityInfo>(receivers.size());
            for (Object receiver : receivers) {
                ActivityInfo receiverInfo = PackageParserBase.getActivityInfo(receiver);
                receiverInfos.add(receiverInfo);
            }
            packageInfo.receivers = receiverInfos.toArray(new ActivityInfo[receivers.size()]);
        }


        if ((flags & PackageManager.GET_PROVIDERS) != 0) {
            List<Object> providers = packageParserBase.getProviders();
            List<ProviderInfo> providerInfos = new ArrayList<ProviderInfo>(providers.size());
            for (Object provider : providers) {
                ProviderInfo providerInfo = PackageParserBase.getProviderInfo(provider);
                providerInfos.add(providerInfo);
            }
            packageInfo.providers = providerInfos.toArray(new ProviderInfo[providers.size()]);
        }


        if ((flags & PackageManager.GET_SERVICES) != 0) {
            List<Object> services = packageParserBase.getServices();
            List<ServiceInfo> serviceInfos = new ArrayList<ServiceInfo>(services.size());
            for (Object service : services) {
                ServiceInfo serviceInfo = PackageParserBase.getServiceInfo(service);
                serviceInfos.add(serviceInfo);
            }
            packageInfo.services = serviceInfos.toArray(new ServiceInfo[services.size()]);
        }
        return packageInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: packageName, installTime, shareUserId, then a count plus one string per disabled
        // name, then a count plus a 1/0 flag and body per receiver, then a count plus one string
        // per permission.
        dest.writeString(this.packageName);
        dest.writeLong(this.installTime);
        dest.writeString(this.shareUserId);
        dest.writeInt(this.disableStaticComponents.size());
        Iterator iterator = this.disableStaticComponents.iterator();
        while (iterator.hasNext()) {
            String componentName = (String) iterator.next();
            dest.writeString(componentName);
        }

        dest.writeInt(this.receivers.size());
        for (int i = 0; i < this.receivers.size(); ++i) {
            AltReceiverInfoCache cache = this.receivers.get(i);
            // A null receiver is written as 0 with no body, and the reader skips it. For example,
            // three receivers with one null come back as a list of two.
            if (cache == null) {
                dest.writeInt(0);
            } else {
                dest.writeInt(1);
                cache.writeToParcel(dest, flags);
            }
        }
        dest.writeInt(this.requestedPermissions.size());
        iterator = this.requestedPermissions.iterator();
        while (iterator.hasNext()) {
            String perm = (String) iterator.next();
            dest.writeString(perm);
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other makes existing cache files misread, and PackageCacheStore loads only a file whose
     * saved version is 5.
     */
    protected AltPackageParserCache(Parcel in) {
        this.disableStaticComponents = new HashSet<String>();
        this.receivers = new ArrayList();
        this.requestedPermissions = new ArrayList();
        this.packageName = in.readString();
        this.installTime = in.readLong();
        this.shareUserId = in.readString();
        int size = in.readInt();

        int i;
        for (i = 0; i < size; ++i) {
            this.disableStaticComponents.add(in.readString());
        }

        size = in.readInt();

        for (i = 0; i < size; ++i) {
            // The flag is nonzero only when writeToParcel wrote a receiver body after it.
            if (in.readInt() != 0) {
                this.receivers.add(AltReceiverInfoCache.CREATOR.createFromParcel(in));
            }
        }
        size = in.readInt();
        for (i = 0; i < size; ++i) {
            this.requestedPermissions.add(in.readString());
        }
    }

    /**
     * PackageCacheStore.loadCache calls createFromParcel on each entry flagged 1 in the cache
     * file.
     */
    public static final Parcelable.Creator<AltPackageParserCache> CREATOR = new Parcelable.Creator<AltPackageParserCache>() {
        @Override
        public AltPackageParserCache createFromParcel(Parcel source) {
            return new AltPackageParserCache(source);
        }

        @Override
        public AltPackageParserCache[] newArray(int size) {
            return new AltPackageParserCache[size];
        }
    };
}
