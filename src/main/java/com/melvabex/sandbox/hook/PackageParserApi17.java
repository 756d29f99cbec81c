package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;

import java.util.HashSet;

/**
 * The parser for API 17 to 20: parsed as on API 16, with infos generated from a package user
 * state and user 0.
 */
class PackageParserApi17 extends PackageParserApi16 {

    PackageParserApi17(String apkPath, int flags) {
        super(apkPath, flags);
    }

    @Override
    protected PackageInfo generatePackageInfo(int flags) {
        return PackageParser.generatePackageInfo.invoke(parsedPackage, supplementaryGids, flags,
                packageFile.lastModified(), packageFile.lastModified(), new HashSet<String>(), AppConfigHolder.userState());
    }

    @Override
    protected ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParser.generateActivityInfo.invoke(activity, flags, AppConfigHolder.userState(), 0);
    }

    @Override
    protected ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParser.generateApplicationInfo.invoke(parsedPackage, flags, AppConfigHolder.userState());
    }

    @Override
    protected ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParser.generateServiceInfo.invoke(service, flags, AppConfigHolder.userState(), 0);
    }

    @Override
    protected ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParser.generateProviderInfo.invoke(provider, flags, AppConfigHolder.userState(), 0);
    }
}
