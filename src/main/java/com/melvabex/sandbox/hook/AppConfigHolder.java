package com.melvabex.sandbox.hook;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.ArraySet;

import com.melvabex.sandbox.r.android.content.pm.PackageParser;

/**
 * Parses an APK with the hidden PackageParser in its form from API 21 on: a no-arg parser,
 * parsePackage(File, int), and info generation with a package user state and user 0.
 * createParser uses it from API 23.
 */
class AppConfigHolder extends PackageParserBase {

    AppConfigHolder(String apkPath, int flags) {
        super(apkPath, flags);
    }

    @Override
    protected void init(int flags, int parseFlags) {
        parser = PackageParser.ctor.newInstance();
        parsedPackage = PackageParser.parsePackage.invoke(parser, packageFile, parseFlags);
        super.init(flags, parseFlags);
    }

    @Override
    public void collectCertificates() {
        // From API 28 the method is static and takes a skip-verify flag instead of parse flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageParser.collectCertificates.invoke(parser, parsedPackage, false);
        } else {
            PackageParser.collectCertificates.invoke(parser, parsedPackage, 0);
        }
    }

    @Override
    protected PackageInfo generatePackageInfo(int flags) {
        // The parser hands out only components that match a direct-boot flag (flags of API 24);
        // the platform's package manager adds both for an unlocked user, and so does this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            flags |= PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
        }
        return PackageParser.generatePackageInfo.invoke(parsedPackage, supplementaryGids, flags,
                packageFile.lastModified(), packageFile.lastModified(), new ArraySet<String>(), userState());
    }

    @Override
    protected ActivityInfo generateActivityInfo(Object activity, int flags) {
        return PackageParser.generateActivityInfo.invoke(activity, flags, userState(), 0);
    }

    @Override
    protected ApplicationInfo generateApplicationInfo(int flags) {
        return PackageParser.generateApplicationInfo.invoke(parsedPackage, flags, userState());
    }

    @Override
    protected ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        return PackageParser.generateActivityInfo.invoke(receiver, flags, userState(), 0);
    }

    @Override
    protected ServiceInfo generateServiceInfo(Object service, int flags) {
        return PackageParser.generateServiceInfo.invoke(service, flags, userState(), 0);
    }

    @Override
    protected ProviderInfo generateProviderInfo(Object provider, int flags) {
        return PackageParser.generateProviderInfo.invoke(provider, flags, userState(), 0);
    }

    /**
     * The default (installed, enabled) user state: FrameworkPackageUserState.DEFAULT from API 33,
     * a new PackageUserState before.
     */
    static Object userState() {
        try {
            return Class.forName("android.content.pm.pkg.FrameworkPackageUserState").getField("DEFAULT").get(null);
        } catch (ReflectiveOperationException e) {
            try {
                return Class.forName("android.content.pm.PackageUserState").newInstance();
            } catch (ReflectiveOperationException e2) {
                return null;
            }
        }
    }
}
