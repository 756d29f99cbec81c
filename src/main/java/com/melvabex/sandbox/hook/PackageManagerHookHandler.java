package com.melvabex.sandbox.hook;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;
import android.os.IInterface;
import android.os.Process;

import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hooks the "package" service (IPackageManager): packages, components and permissions of the
 * sandbox are answered by the sandbox's package manager, and intent queries, resolves and
 * installed lists hold the sandbox's entries before the device's, so a sandboxed app finds the
 * components of the sandbox.
 */
final class PackageManagerHookHandler extends BaseServiceHook {

    PackageManagerHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        MethodHook lookup = new SandboxLookupHook();
        for (String name : new String[]{"getPackageInfo", "getApplicationInfo", "getActivityInfo", "getReceiverInfo",
                "getServiceInfo", "getProviderInfo", "resolveContentProvider", "resolveIntent", "resolveService",
                "checkPermission", "getComponentEnabledSetting", "setComponentEnabledSetting", "getInstallerPackageName",
                "checkSignatures", "getPackageUid", "isPackageAvailable"}) {
            hooks.put(name, lookup);
        }
        MethodHook merge = new MergeListHook();
        for (String name : new String[]{"queryIntentActivities", "queryIntentServices", "queryIntentReceivers",
                "queryIntentContentProviders", "getInstalledPackages", "getInstalledApplications", "getPackagesForUid"}) {
            hooks.put(name, merge);
        }
    }

    private static int intArg(Object[] args, int index) {
        return index < args.length && args[index] instanceof Number ? ((Number) args[index]).intValue() : 0;
    }

    /**
     * The sandbox's resolve infos for an intent query, or null when the sandbox has none.
     */
    private static List<ResolveInfo> querySandbox(String name, Intent intent, String type, int flags) {
        SandboxPackageManager packages = SandboxPackageManager.getInstance();
        List<ResolveInfo> list;
        if (name.endsWith("Services") || name.equals("resolveService")) {
            list = packages.queryIntentServices(intent, type, flags);
        } else if (name.endsWith("Receivers")) {
            list = packages.queryBroadcastReceivers(intent, type, flags);
        } else if (name.endsWith("ContentProviders")) {
            list = packages.queryIntentContentProviders(intent, type, flags);
        } else {
            list = packages.queryIntentActivities(intent, type, flags);
        }
        return list == null || list.isEmpty() ? null : list;
    }

    /**
     * Calls that name one package, component or authority: a sandboxed one is answered here.
     */
    static final class SandboxLookupHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            SandboxPackageManager packages = SandboxPackageManager.getInstance();
            if (packages == null || args == null || args.length == 0) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            String pkg = args[0] instanceof ComponentName ? ((ComponentName) args[0]).getPackageName()
                    : args[0] instanceof String ? (String) args[0] : null;
            int flags = intArg(args, 1);
            Object result;
            switch (method.getName()) {
                case "resolveContentProvider":
                    result = packages.getProviderInfo((String) args[0], flags);
                    break;
                case "resolveIntent":
                case "resolveService":
                    List<ResolveInfo> list = args[0] instanceof Intent
                            ? querySandbox(method.getName(), (Intent) args[0], (String) args[1], intArg(args, 2)) : null;
                    result = list != null ? list.get(0) : null;
                    break;
                case "checkPermission":
                    // checkPermission(permName, pkgName, userId)
                    if (!isSandboxedPackage((String) args[1])) {
                        return super.beforeInvoke(proxy, method, args, context);
                    }
                    result = packages.checkPermission((String) args[0], (String) args[1]);
                    break;
                case "checkSignatures":
                    if (!isSandboxedPackage((String) args[0]) && !isSandboxedPackage((String) args[1])) {
                        return super.beforeInvoke(proxy, method, args, context);
                    }
                    result = packages.isSameSignature((String) args[0], (String) args[1])
                            ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
                    break;
                default:
                    result = isSandboxedPackage(pkg) ? lookup(packages, method.getName(), args, flags) : null;
                    break;
            }
            if (result == null) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            setResult(result);
            return true;
        }

        private static Object lookup(SandboxPackageManager packages, String name, Object[] args, int flags) {
            switch (name) {
                case "getPackageInfo":
                    return packages.getPackageInfo((String) args[0], flags);
                case "getApplicationInfo":
                    return packages.getApplicationInfo((String) args[0], flags);
                case "getActivityInfo":
                    return packages.getActivityInfo((ComponentName) args[0], flags);
                case "getReceiverInfo":
                    return packages.getReceiverInfo((ComponentName) args[0], flags);
                case "getServiceInfo":
                    return packages.getServiceInfo((ComponentName) args[0], flags);
                case "getProviderInfo":
                    return packages.getProviderInfoFor((ComponentName) args[0], flags);
                case "getComponentEnabledSetting":
                    return packages.getComponentState((ComponentName) args[0]);
                case "setComponentEnabledSetting":
                    // setComponentEnabledSetting(component, newState, flags, userId, ...)
                    packages.setComponentEnabledSetting((ComponentName) args[0], intArg(args, 1), intArg(args, 2));
                    return Boolean.TRUE;
                case "getInstallerPackageName":
                    return packages.getInstallerPackage((String) args[0]);
                case "getPackageUid":
                    return Process.myUid();
                default:
                    // isPackageAvailable
                    return Boolean.TRUE;
            }
        }
    }

    /**
     * Calls that answer a list: the sandbox's entries come first, then the device's.
     */
    static final class MergeListHook extends MethodHook {
        @Override
        protected Object afterInvoke(Object proxy, Method method, Object[] args, Object result, Context context) {
            SandboxPackageManager packages = SandboxPackageManager.getInstance();
            if (packages == null) {
                return super.afterInvoke(proxy, method, args, result, context);
            }
            String name = method.getName();
            if (name.equals("getPackagesForUid")) {
                String pkg = ClientProcess.getInstance() != null ? ClientProcess.getInitPackage() : null;
                if (pkg == null || intArg(args, 0) != Process.myUid() || result == null
                        || Arrays.asList((String[]) result).contains(pkg)) {
                    return result;
                }
                String[] withApp = Arrays.copyOf((String[]) result, ((String[]) result).length + 1);
                withApp[withApp.length - 1] = pkg;
                return withApp;
            }
            List<?> sandbox;
            if (name.equals("getInstalledPackages")) {
                sandbox = packages.getInstalledPackages(intArg(args, 0));
            } else if (name.equals("getInstalledApplications")) {
                sandbox = packages.getInstalledApplications(intArg(args, 0));
            } else {
                sandbox = querySandbox(name, (Intent) args[0], (String) args[1], intArg(args, 2));
            }
            if (sandbox == null || sandbox.isEmpty()) {
                return result;
            }
            List<Object> merged = new ArrayList<>(sandbox);
            if (result instanceof ParceledListSlice) {
                merged.addAll(((ParceledListSlice<?>) result).getList());
            } else if (result instanceof List) {
                merged.addAll((List<?>) result);
            }
            return List.class.isAssignableFrom(method.getReturnType()) ? merged
                    : ParceledListSliceJellyBeanMR2.ctor.newInstance(merged);
        }
    }
}
