package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;

import java.util.HashSet;

/**
 * Parses an APK with the hidden PackageParser of API 16: a parser built on the APK path,
 * parsePackage(File, String, DisplayMetrics, int), and info generation for an installed, not
 * stopped package of user 0.
 */
class PackageParserApi16 extends PackageParserBase {

    PackageParserApi16(String apkPath, int flags) {
        super(apkPath, flags);
    }

    @Override
    protected void init(int flags, int parseFlags) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        parser = PackageParser.ctor.newInstance(packageFile.getAbsolutePath());
        parsedPackage = PackageParser.parsePackage.invoke(parser, packageFile, packageFile.getAbsolutePath(), metrics, parseFlags);
        super.init(flags, parseFlags);
    }

    @Override
    public void collectCertificates() {
        PackageParser.collectCertificates.invoke(parser, parsedPackage, 0);
    }

    @Override
    protected PackageInfo generatePackageInfo(int flags) {
        return PackageParser.generatePackageInfo.invoke(parsedPackage, supplementaryGids, flags,
                packageFile.lastModified(), packageFile.lastModified(), new HashSet<String>());
    }

    @Override
    protected ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParser.generateActivityInfo.invoke(activity, flags, false, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    @Override
    protected ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParser.generateApplicationInfo.invoke(parsedPackage, flags, false, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    @Override
    protected ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        return generateActivityInfo(receiver, flags);
    }

    @Override
    protected ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParser.generateServiceInfo.invoke(service, flags, false, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    @Override
    protected ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParser.generateProviderInfo.invoke(provider, flags, false, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }
}
