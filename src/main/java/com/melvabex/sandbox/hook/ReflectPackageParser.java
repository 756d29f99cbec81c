/*
 * Implements the parser hooks by calling the hidden PackageParser methods through the reflection
 * accessors. init builds the parser from the APK path and parses it before the base class indexes
 * the result. Each generate method forwards the parsed objects and flags to the framework's
 * matching generate call.
 */
package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.util.DisplayMetrics;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;

/**
 * 通过反射调用PackageParser获取PackageParser.Package（API 14~15）。
 */
public final class ReflectPackageParser extends PackageParserBase {

    protected ReflectPackageParser(String apkPath, int flags) {
        super(apkPath, flags);
    }

    @Override
    protected final void init(int flags, int parseFlags) {
        // Parsing has to happen before super.init, which reads parsedPackage to get the package
        // name and components.
        parser = PackageParser.ctor.newInstance(packageFile.getAbsolutePath());
        parsedPackage = PackageParser.parsePackage.invoke(parser, packageFile, null, new DisplayMetrics(), parseFlags);

        super.init(flags, parseFlags);
    }

    @Override
    public final void collectCertificates() {
        PackageParser.collectCertificates.invoke(parser, parsedPackage, 0);
    }

    @Override
    protected final PackageInfo generatePackageInfo(int flags) {
        // The file's modification time is passed as both first-install and last-update time.
        return PackageParser.generatePackageInfo.invoke(parsedPackage, supplementaryGids, flags, packageFile.lastModified(), packageFile.lastModified());
    }


    @Override
    protected final ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParser.generateActivityInfo.invoke(activity, flags);
    }

    @Override
    protected final ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParser.generateApplicationInfo.invoke(parsedPackage, flags);
    }

    @Override
    protected final ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        // PackageParser represents receivers with its Activity type, so generateActivityInfo
        // serves them too.
        return PackageParser.generateActivityInfo.invoke(receiver, flags);
    }

    @Override
    protected final ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParser.generateServiceInfo.invoke(service, flags);
    }

    @Override
    protected final ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParser.generateProviderInfo.invoke(provider, flags);
    }
}
