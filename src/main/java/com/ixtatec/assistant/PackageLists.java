/*
 * Builds fixed package-name sets in a static initializer and exposes most of them as public
 * mutable fields, with two lookup methods. The initializer first stores two flag entries, then
 * initPackageSets fills two lists and merges them into allGooglePackages, which ActionFilter
 * copies into its trusted set. All sets are complete once the class is loaded. isIgnoredPackage
 * consults the private hiddenPackages set unless BuildFlags.strictMode is on.
 */
package com.ixtatec.assistant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PackageLists {
    /**
     * Maps a package name to a Boolean; every entry the shown code writes is false.
     */
    public static Map<String, Boolean> googlePackageFlags = new HashMap();
    public static Set<String> specialPackages = new HashSet<>();
    public static Set<String> sharedUidPackages = new HashSet<>();
    public static Set<String> mobileQqPackages = new HashSet<>();
    private static Set<String> hiddenPackages = new HashSet<>();
    public static Set<String> googlePlayPackages = new HashSet<>();
    public static Set<String> googleServicePackages = new HashSet<>();
    /**
     * Union of the two lists; a package present in both lists is stored once.
     */
    public static Set<String> allGooglePackages = new HashSet<>();
    public static Set<String> packageActions = new HashSet<>();

    private static void initPackageSets() {
        googlePlayPackages.add("com.android.vending");
        googlePlayPackages.add("com.google.android.play.games");
        googlePlayPackages.add("com.google.android.gms");
        googlePlayPackages.add("com.google.android.wearable.app");
        googlePlayPackages.add("com.google.android.wearable.app.cn");
        googleServicePackages.add("com.google.android.gsf");
        googleServicePackages.add("com.google.android.play.games");
        googleServicePackages.add("com.google.android.gms");
        googleServicePackages.add("com.google.android.gsf.login");
        googleServicePackages.add("com.google.android.backuptransport");
        googleServicePackages.add("com.google.android.backup");
        googleServicePackages.add("com.google.android.configupdater");
        googleServicePackages.add("com.google.android.syncadapters.contacts");
        googleServicePackages.add("com.google.android.feedback");
        googleServicePackages.add("com.google.android.onetimeinitializer");
        googleServicePackages.add("com.google.android.partnersetup");
        googleServicePackages.add("com.google.android.setupwizard");
        googleServicePackages.add("com.google.android.syncadapters.calendar");
        // Must run after both lists are filled, or the union would miss entries.
        allGooglePackages.addAll(googleServicePackages);
        allGooglePackages.addAll(googlePlayPackages);
        // Only the service list gets flag entries; packages found only in the play list, such as
        // com.android.vending, get none, so get returns null for them.
        for (String packageName : googleServicePackages) {
            googlePackageFlags.put(packageName, Boolean.valueOf(false));
        }
    }

    public static boolean isGooglePackage(String packageName) {
        return allGooglePackages.contains(packageName);
    }

    /**
     * In strict mode every package answers false, so no package is treated as hidden.
     */
    public static boolean isIgnoredPackage(String packageName) {
        if (BuildFlags.strictMode) {
            return false;
        }
        return hiddenPackages.contains(packageName);
    }

    static {
        // These two entries are stored before initPackageSets runs; its later puts use other keys,
        // so these survive.
        googlePackageFlags.put("com.xiaomi.gamecenter.sdk.service", Boolean.valueOf(false));
        googlePackageFlags.put("com.meizu.gamecenter.service", Boolean.valueOf(false));
        initPackageSets();
        specialPackages.add("com.dewmobile.kuaiya");
        specialPackages.add("com.qihoo.appstore");
        specialPackages.add("com.feiniu.market");
        specialPackages.add("com.hcg.cok.ewan");
        specialPackages.add("jp.naver.line.android");
        specialPackages.add("com.whatsapp");
        specialPackages.add("com.ea.gp.fifamobile");
        sharedUidPackages.add("com.google.uid.shared");
        mobileQqPackages.add("com.tencent.mobileqq");
        hiddenPackages.add("com.tencent.mobileqq");
        hiddenPackages.add("com.tencent.mm");
        hiddenPackages.add("com.immomo.momo");
        hiddenPackages.add("com.tencent.qqlite");
        hiddenPackages.add("com.whatsapp");
        hiddenPackages.add("com.facebook.katana");
        hiddenPackages.add("com.tencent.minihd.qq");
        hiddenPackages.add("jp.naver.line.android");
        hiddenPackages.add("com.alibaba.android.rimet");
        hiddenPackages.add("com.tencent.mobileqqi");
        hiddenPackages.add("com.xiaomi.shop");
        packageActions.add("android.intent.action.PACKAGE_ADDED");
        packageActions.add("android.intent.action.PACKAGE_REMOVED");
        packageActions.add("android.intent.action.PACKAGE_FIRST_LAUNCH");
    }
}
