/*
 * Holds static lookup tables, filled once by the class's static initializer, that decide per
 * package and per intent action whether something is allowed, blocked or flagged. Most queries
 * read the init package of the current process from ClientProcess and use it as the key into a
 * per-package map or as the subject of the check. The whitelist, blacklist and blocked-package
 * queries share containsEntry, which tests a global set before falling back to the set registered
 * for the init package. Several checks return false at once when the init package equals the
 * hosted package or the queried package, so a package never filters itself.
 */
package com.ixtatec.assistant;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.melvabex.sandbox.core.client.ClientProcess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ActionFilter {
    /**
     * Packages allowed for every init package; isWhitelistedPackage consults this set before the
     * per-package map.
     */
    private static Set<String> globalWhitelist = new HashSet();
    /**
     * Keyed by init package; each value holds packages allowed only while that package is the init
     * package.
     */
    private static Map<String, Set<String>> perPackageWhitelist = new HashMap();
    private static Set<String> globalBlacklist = new HashSet();
    private static Map<String, Set<String>> perPackageBlacklist = new HashMap();
    private static Set<String> blockedPackages = new HashSet();
    private static Set<String> restrictedPackages = new HashSet();
    /**
     * Bit flags per init package, read by hasFlag; the static block stores 5 for several packages,
     * so hasFlag(1) and hasFlag(4) are true for them and hasFlag(2) is false.
     */
    private static Map<String, Integer> packageFlags = new HashMap();
    private static Set<String> trustedProcesses = new HashSet();
    private static Set<String> blockedIntentActions = new HashSet();
    /**
     * Keyed by the receiving package, not the init package; each set lists actions refused when
     * another init package targets that package.
     */
    private static Map<String, Set<String>> intentActionRules = new HashMap();
    private static Set<String> excludedPackages = new HashSet();
    private static Set<String> sandboxExemptPackages = new HashSet();

    private static void addIntentRules(String packageName, String... actions) {
        addToMap(intentActionRules, packageName, actions);
    }

    /**
     * Creates the set for a key on first use, so repeated calls for one key accumulate values and
     * duplicates collapse. A null varargs array leaves the map untouched and does not create an
     * empty set.
     */
    private static void addToMap(Map<String, Set<String>> map, String key, String... values) {
        if (values != null) {
            Set<String> set = map.get(key);
            if (set == null) {
                set = new HashSet();
                map.put(key, set);
            }
            for (String value : values) {
                set.add(value);
            }
        }
    }

    /**
     * A null array is ignored, and adding a value already present leaves the set unchanged.
     */
    private static void addToSet(Set<String> set, String... values) {
        if (values != null) {
            for (String value : values) {
                set.add(value);
            }
        }
    }

    private static void addGlobalWhitelist(String... packageNames) {
        addToSet(globalWhitelist, packageNames);
    }

    /**
     * Returns false only when a SandboxManager instance exists and the init package is in
     * excludedPackages; without an instance, every process is allowed.
     */
    public static boolean isSandboxAllowed() {
        if (SandboxManager.getInstance() != null) {
            if (excludedPackages.contains(ClientProcess.getInitPackage())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any requested bit is set in the init package's stored value: for a stored 5 and
     * flags 4 the AND gives 4, so the result is true. A package with no entry, or the absence of a
     * SandboxManager instance, gives false.
     */
    public static boolean hasFlag(int flags) {
        if (SandboxManager.getInstance() != null) {
            Integer num = packageFlags.get(ClientProcess.getInitPackage());
            if (num != null) {
                return (num.intValue() & flags) != 0;
            }
        }
        return false;
    }

    /**
     * Matches the action alone against the global set, whichever package sends or receives it; a
     * null intent or a null action is never blocked.
     */
    public static boolean isBlockedIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        return blockedIntentActions.contains(intent.getAction());
    }

    /**
     * Because of the early false, a process whose init package is the hosted package, or one
     * asking about itself, never sees a package as whitelisted.
     */
    public static boolean isWhitelistedPackage(String packageName) {
        String initPackage = ClientProcess.getInitPackage();
        if (TextUtils.equals(initPackage, ClientProcess.getHostedPackage()) || TextUtils.equals(initPackage, packageName)) {
            return false;
        }
        return containsEntry(globalWhitelist, perPackageWhitelist, packageName);
    }

    /**
     * The intent must be non-null, because getAction is called before any other check.
     */
    public static boolean isBlockedIntentFor(String packageName, Intent intent) {
        if (intent.getAction() == null) {
            return false;
        }
        String initPackage = ClientProcess.getInitPackage();
        if (TextUtils.equals(initPackage, ClientProcess.getHostedPackage()) || TextUtils.equals(initPackage, packageName)) {
            return false;
        }
        // With no rule set for the target package the intent passes; with one, only the listed
        // actions are refused.
        Set set = intentActionRules.get(packageName);
        if (set != null) {
            return set.contains(intent.getAction());
        }
        return false;
    }

    /**
     * Only consulted when checkEnabled is true and a name is given. The self-check here compares
     * the init package with the hosted package only, so an init package may find itself in its own
     * blacklist.
     */
    public static boolean isBlacklistedPackage(String packageName, boolean checkEnabled) {
        if (checkEnabled && !TextUtils.isEmpty(packageName)) {
            if (!TextUtils.equals(ClientProcess.getInitPackage(), ClientProcess.getHostedPackage())) {
                return containsEntry(globalBlacklist, perPackageBlacklist, packageName);
            }
        }
        return false;
    }

    // Checks the global set first, then the entries registered for the current init package.
    private static boolean containsEntry(Set<String> set, Map<String, Set<String>> map, String packageName) {
        // A global hit returns true at once; otherwise a set registered for the init package, if
        // any, decides alone. Passing null for the map, as the blocked and restricted checks do,
        // limits the test to the global set.
        if (set != null && set.contains(packageName)) {
            DebugLog.debug();
            return true;
        } else if (map != null) {
            Set packageSet = map.get(ClientProcess.getInitPackage());
            if (packageSet != null) {
                DebugLog.debug();
                return packageSet.contains(packageName);
            }
        }
        return false;
    }

    /**
     * With skipSystemSettings set, any name declared in Settings.System answers false; otherwise
     * the answer depends only on whether the init package is trusted, not on the name.
     */
    public static boolean isTrustedSetting(boolean skipSystemSettings, String name) {
        if (skipSystemSettings && SystemSettingsCache.isSystemSettingName(name)) {
            return false;
        }
        if (SandboxManager.getInstance() != null) {
            return trustedProcesses.contains(ClientProcess.getInitPackage());
        }
        return false;
    }

    /**
     * Adds a single package to the global whitelist at runtime, after the static block has run.
     */
    public static void whitelistGooglePlay() {
        addGlobalWhitelist(new String[]{"com.google.android.gms"});
    }

    private static void addPerPackageWhitelist(String packageName, String... packageNames) {
        addToMap(perPackageWhitelist, packageName, packageNames);
    }

    private static void addToGlobalBlacklist(String... packageNames) {
        addToSet(globalBlacklist, packageNames);
    }

    /**
     * Only the global blocked set is tested; no per-package rules apply.
     */
    public static boolean isBlockedPackage(String packageName) {
        return containsEntry(blockedPackages, null, packageName);
    }

    private static void addPerPackageBlacklist(String packageName, String... packageNames) {
        addToMap(perPackageBlacklist, packageName, packageNames);
    }

    private static void addBlockedPackages(String... packageNames) {
        addToSet(blockedPackages, packageNames);
    }

    /**
     * Only the global restricted set is tested.
     */
    public static boolean isRestrictedPackage(String packageName) {
        return containsEntry(restrictedPackages, null, packageName);
    }

    private static void addTrustedProcesses(String... packageNames) {
        addToSet(trustedProcesses, packageNames);
    }

    static {
        // One init package may appear in both a whitelist and a blacklist; the queries are
        // independent, so a package listed in both returns true from each.
        addPerPackageWhitelist("com.xiaomi.gamecenter.sdk.service", new String[]{"com.xiaomi.channel"});
        addPerPackageBlacklist("com.xiaomi.gamecenter.sdk.service", new String[]{"com.xiaomi"});
        addPerPackageWhitelist("com.meizu.gamecenter.service", new String[]{"com.meizu.account"});
        addPerPackageBlacklist("com.meizu.gamecenter.service", new String[]{"com.meizu.account"});
        // These entries are added only on API 21 or later devices that report at least one 64-bit
        // ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            addPerPackageWhitelist("com.google.android.gms", new String[]{"com.google.android.wearable.app"});
            addPerPackageWhitelist("com.google.android.gms", new String[]{"com.google.android.wearable.app.cn"});
        }
        addGlobalWhitelist(new String[]{"com.huawei.hwid", "com.wandoujia.phoenix2", "com.facebook.system", "com.facebook.appmanager"});
        addToGlobalBlacklist(new String[]{"com.huawei.hwid", "com.wandoujia"});
        addBlockedPackages(new String[]{"com.sec.knox.provider", "com.sec.knox.provider2"});
        // The value 5 sets bits 1 and 4 for each of these packages, as read by hasFlag.
        packageFlags.put("com.tencent.mm", Integer.valueOf(5));
        packageFlags.put("com.baidu.tieba", Integer.valueOf(5));
        packageFlags.put("com.duoyi.shenwu", Integer.valueOf(5));
        packageFlags.put("com.dimoo.renrenpinapp", Integer.valueOf(5));
        packageFlags.put("com.funplus.familyfarm", Integer.valueOf(5));
        excludedPackages.add("jp.naver.line.android");
        addTrustedProcesses(new String[]{"com.tencent.mm", "com.baidu.tieba", "com.duoyi.shenwu", "com.dimoo.renrenpinapp", "com.funplus.familyfarm"});
        // Reading allGooglePackages triggers PackageLists' static initializer first, so the set is
        // already filled when it is copied here.
        addTrustedProcesses(PackageLists.allGooglePackages.toArray(new String[0]));
        blockedIntentActions.add("com.google.android.gms.settings.SECURITY_SETTINGS");
        blockedIntentActions.add("android.app.action.ADD_DEVICE_ADMIN");
        blockedIntentActions.add("com.google.android.apps.plus.PRIVACY_SETTINGS");
        addIntentRules("com.xiaomi.account", new String[]{"android.intent.action.XIAOMI_ACCOUNT_AUTHORIZE"});
        sandboxExemptPackages.add("com.sec.android.gallery3d");
    }
}
