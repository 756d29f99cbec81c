/*
 * Intercepts calls made through the system activity manager interface so that packages installed
 * in the sandbox can start activities, services, broadcasts and content providers as if the system
 * knew them. registerHooks maps each method name to a MethodHook whose beforeInvoke may rewrite
 * the argument array in place, or set a reply with setResult and return true so the real call is
 * skipped, and whose afterInvoke may replace the value the real call returned. Most hooks resolve
 * the target through the host package manager, ask SandboxPackageManager whether it belongs to a
 * sandboxed package, and then route it through SandboxManager or ServiceProxyManager, usually
 * substituting the host package name and mapping file URIs with rewriteDataUri. Several hooks keep
 * per-call state in ThreadLocals written in beforeInvoke and read in afterInvoke, so the two must
 * run on the calling thread in that order.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.TypedValue;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BadgeReceiver;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.IntentRecord;
import com.ixtatec.assistant.NotificationRewriter;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.ActionFilter;
import com.ixtatec.assistant.ServiceProxyManager;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.app.IActivityManager;
import com.melvabex.sandbox.r.android.content.ParceledListSliceJellyBeanMR2;
import com.melvabex.sandbox.r.android.content.pm.UserInfo;
import com.melvabex.sandbox.r.android.os.UserHandle;
import com.melvabex.sandbox.s.acc.ChooseTypeAndAccountActivity;
import com.melvabex.sandbox.s.proxy.ChooserActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * One instance wraps one activity manager interface; isEnabled always answers true, and the
 * instance holds tokenPackages, which the inner GetPackageForIntentSenderHook reads through its
 * outer reference.
 */
public final class ActivityManagerHook extends BaseServiceHook {
    /**
     * Appended to task labels by SetTaskDescriptionHook; a label that already ends with it is left
     * as is, so the suffix is never doubled.
     */
    public static final String labelSuffix = BuildFlags.sandboxSuffix;
    /**
     * Shared by every instance of this class; BindServiceHook checks it for the requested
     * component and, on a hit, binds the host's DummyService instead of a sandbox slot intent. It
     * is a plain HashMap with no locking in this class.
     */
    private static HashMap<ComponentName, IBinder> serviceBinders;
    /**
     * Keys are intent-sender binders held weakly, so entries go once a binder is no longer
     * reachable elsewhere; when a token is present its package overrides the one SandboxManager
     * reports.
     */
    private WeakHashMap<IBinder, String> tokenPackages;

    static {
        serviceBinders = new HashMap<>();
    }

    /**
     * Handles handleApplicationCrash: a null reply is set and the process then ends at once
     * through System.exit(0), so the crash report never reaches the system.
     */
    final class ApplicationCrashHook extends MethodHook {
        private ApplicationCrashHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            setResult(null);
            System.exit(0);
            return true;
        }
    }

    /**
     * Registered only from API 21; every addPackageDependency call is answered null and skipped,
     * so the system never records the dependency.
     */
    final class AddPackageDependencyHook extends MethodHook {
        private AddPackageDependencyHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            setResult(null);
            return true;
        }
    }

    /**
     * Makes the recents entry of a sandboxed activity carry labelSuffix and an icon, filling
     * whatever is missing from the initial application's label and icon.
     */
    @TargetApi(21)
    final class SetTaskDescriptionHook extends MethodHook {
        private SetTaskDescriptionHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Acts only when args[0] is the activity token and args[1] a TaskDescription; any
            // other layout is forwarded untouched.
            if (!(args == null || args.length <= 1 || !(args[0] instanceof IBinder) || !(args[1] instanceof ActivityManager.TaskDescription))) {
                ActivityManager.TaskDescription td = (ActivityManager.TaskDescription) args[1];
                String label = td.getLabel();
                Bitmap icon = td.getIcon();
                // Replacement happens when the label is missing, lacks the suffix, or the icon is
                // missing; a suffixed label with an icon is forwarded unchanged. Example: label
                // "Notes" with an icon becomes "Notes" plus labelSuffix, keeping that icon.
                if (label == null || !label.endsWith(ActivityManagerHook.labelSuffix) || icon == null) {
                    Application app = SandboxManager.getInstance().getInitialApplication();
                    // Without an initial application nothing can be filled in, so the original
                    // description goes through as the caller built it.
                    if (app != null) {
                        if (label == null) {
                            // A null label is replaced by the application's own label plus the
                            // suffix.
                            label = app.getApplicationInfo().loadLabel(app.getPackageManager()) + ActivityManagerHook.labelSuffix;
                        } else {
                            if (!label.endsWith(ActivityManagerHook.labelSuffix)) {
                                label = label + ActivityManagerHook.labelSuffix;
                            }
                        }
                        if (icon == null) {
                            Drawable d = app.getApplicationInfo().loadIcon(app.getPackageManager());
                            if (d != null) {
                                if (d instanceof BitmapDrawable) {
                                    icon = ((BitmapDrawable) d).getBitmap();
                                } else {
                                    // Drawables that are not BitmapDrawable are rendered into a
                                    // bitmap by SandboxManager.createIconBitmap using the
                                    // application's base context.
                                    icon = SandboxManager.createIconBitmap(d, app.getBaseContext());
                                }
                            }
                        }
                        // A new TaskDescription is built because the existing one is only read
                        // here; the primary color is carried over unchanged.
                        args[1] = new ActivityManager.TaskDescription(label, icon, td.getPrimaryColor());
                    }
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    final class AppLockedVerifyHook extends MethodHook {
        private AppLockedVerifyHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Only the first String argument, searched from index 0, becomes the host package
            // name; with no String argument the call goes through unchanged.
            int idx = BaseServiceHook.indexOfArgType(args, String.class, 0);
            if (idx >= 0) {
                args[idx] = context.getPackageName();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * Overrides nothing; the method name is registered so the call runs with the inherited
     * MethodHook behavior, as with the other empty hooks below.
     */
    static final class BackupAgentCreatedHook extends MethodHook {
        private BackupAgentCreatedHook() {
            super();
        }
    }

    static final class BindBackupAgentHook extends MethodHook {
        private BindBackupAgentHook() {
            super();
        }
    }

    /**
     * ServiceHook variant for bindService: isBindingCall makes ServiceHook read and wrap the
     * IServiceConnection two places after the Intent and record the bind flags three places after
     * it.
     */
    static final class BindServiceHook extends ServiceHook {
        private BindServiceHook() {
            super();
        }

        @Override
        protected final boolean isBindingCall() {
            return true;
        }

        @Override
        protected final boolean replyHandled() {
            // A bind refused inside the sandbox answers 0, the int bindService returns when
            // nothing was bound.
            setResult(Integer.valueOf(0));
            return true;
        }

        @Override
        protected final Intent createProxyIntent(int slot, Intent intent, ServiceInfo servInfo) {
            // A component listed in serviceBinders is redirected to the host package's
            // DummyService rather than to a sandbox slot.
            if (ActivityManagerHook.serviceBinders.containsKey(intent.getComponent())) {
                DebugLog.info();
                return new Intent().setComponent(new ComponentName(ClientProcess.getHostedPackage(), "com.gameassist.ui.proxy.DummyService"));
            }
            DebugLog.info();
            // Otherwise the slot intent is built from the resolved ServiceInfo together with the
            // state SandboxManager reports for that slot, process and service.
            return AppInviteContent.Builder.buildCurrentServiceIntentWithType(slot, intent, servInfo, SandboxManager.getInstance().queryServiceState(slot, servInfo.packageName, servInfo.processName, servInfo.name));
        }
    }

    /**
     * Retargets outgoing broadcasts at sandboxed receivers, lets the sandbox consume badge and
     * shortcut broadcasts, and drops blocked actions.
     */
    static final class BroadcastIntentHook extends MethodHook {
        private BroadcastIntentHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            boolean handled;
            // While the client process is exiting every broadcast is dropped with reply 0.
            if (ClientProcess.isExiting()) {
                setResult(Integer.valueOf(0));
                handled = true;
            } else {
                // Layout checked: args[1] the Intent, args[2] a resolved type or null, and more
                // than seven arguments because args[7] is touched below; other layouts reach the
                // system unchanged.
                if (args != null && args.length > 7 && args[1] instanceof Intent && (args[2] == null || args[2] instanceof String)) {
                    Intent intent = (Intent) args[1];
                    String resolvedType = (String) args[2];
                    if (resolvedType != null) {
                        // The resolved type is folded into the intent with setDataAndType because
                        // setType alone would clear the data URI.
                        intent.setDataAndType(intent.getData(), resolvedType);
                    }
                    ActivityManagerHook.rewriteDataUri(intent);
                    // Whatever sits at index 7, when it is a String or a String array, is cleared
                    // before forwarding; other values there are left in place.
                    if (args[7] instanceof String || args[7] instanceof String[]) {
                        args[7] = null;
                    }
                    // Order matters: BadgeReceiver and shortcut handling consume the broadcast
                    // first, and only broadcasts neither of them takes are retargeted.
                    if (BadgeReceiver.dispatch(intent)) {
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    if (SandboxManager.getInstance().handleShortcutIntent(intent) != null) {
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                    // Targeting: an explicit component or package inside the sandbox is wrapped;
                    // with neither, the intent is wrapped only if SandboxManager has a receiver
                    // for it; failing that, blocked actions are dropped and the rest go through as
                    // is.
                    ComponentName component = intent.getComponent();
                    String pkg = intent.getPackage();
                    if (component != null) {
                        if (SandboxPackageManager.getInstance().hasPackage(component.getPackageName())) {
                            // With a selector present the package is pinned to the component's
                            // package before the intent is wrapped.
                            if (intent.getSelector() != null) {
                                intent.setPackage(component.getPackageName());
                            }
                            args[1] = AppInviteContent.Builder.buildComponentIntent(component, intent);
                        }
                    } else if (pkg != null) {
                        if (SandboxPackageManager.getInstance().hasPackage(pkg)) {
                            args[1] = AppInviteContent.Builder.wrapIntentForCurrentUser(pkg, intent);
                        }
                    } else if (SandboxManager.getInstance().hasReceiverFor(intent)) {
                        // pkg is null in this branch, so the wrapper receives no package.
                        args[1] = AppInviteContent.Builder.wrapIntentForCurrentUser(pkg, intent);
                    } else if (intent.getAction() != null && ActionFilter.isBlockedIntent(intent)) {
                        setResult(Integer.valueOf(0));
                        return true;
                    }
                }
                // Reached for every broadcast not consumed above, including ones whose arguments
                // did not match the expected layout, so the real call runs.
                handled = false;
            }
            return handled;
        }
    }

    static final class CheckGrantUriPermissionHook extends MethodHook {
        private CheckGrantUriPermissionHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // args[1] is the package named in the check; a sandboxed package is swapped for the
            // host package name, while any other name passes through.
            if (!(args == null || args.length <= 1 || !(args[1] instanceof String))) {
                String pkg = (String) args[1];
                if (SandboxPackageManager.getInstance().hasPackage(pkg)) {
                    args[1] = context.getPackageName();
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * Answers permission checks from SandboxManager; checkPermissionWithToken is registered with
     * this same hook type, so its extra trailing arguments are ignored.
     */
    final class CheckPermissionHook extends MethodHook {
        private CheckPermissionHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            int i = 0;
            StringBuilder sb = new StringBuilder();
            while (i < args.length) {
                if (sb.length() > 0) {
                    sb.append(" , ");
                }
                sb.append(args[i]);
                i++;
            }
            // The sandbox answers only when permission, pid and uid are all present with the
            // expected types; otherwise the call is forwarded.
            if (args == null || args.length <= 2 || !(args[0] instanceof String) || !(args[1] instanceof Integer) || !(args[2] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            // The int returned by SandboxManager.checkPermission becomes the reply and the system
            // is not asked.
            setResult(Integer.valueOf(SandboxManager.getInstance().checkPermission((String) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue())));
            return true;
        }
    }

    static final class CrashApplicationHook extends MethodHook {
        private CrashApplicationHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // A String at index 2 becomes the host package name; other layouts are forwarded
            // unchanged.
            if (!(args == null || args.length <= 2 || !(args[2] instanceof String))) {
                args[2] = context.getPackageName();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class ForceStopPackageHook extends MethodHook {
        private ForceStopPackageHook() {
            super();
        }
    }

    static final class GetActivityClassForTokenHook extends MethodHook {
        private GetActivityClassForTokenHook() {
            super();
        }
    }

    static final class GetAppTasksHook extends MethodHook {
        private GetAppTasksHook() {
            super();
        }
    }

    static final class AddAppTaskHook extends MethodHook {
        private AddAppTaskHook() {
            super();
        }
    }

    /**
     * Answers from the sandbox's own activity records, which know the component that started a
     * sandboxed activity.
     */
    static final class GetCallingActivityHook extends MethodHook {
        private GetCallingActivityHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IBinder))) {
                // The caller is looked up by the token in args[0]; the record's tag is used as the
                // class name of the returned component.
                SandboxManager.ActivityRecord ar = SandboxManager.getInstance().getActivityRecord((IBinder) args[0]);
                // A record missing either its package or its tag falls back to the real call.
                if (!(ar == null || ar.packageName == null || ar.tag == null)) {
                    setResult(new ComponentName(ar.packageName, ar.tag));
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class GetCallingPackageHook extends MethodHook {
        private GetCallingPackageHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IBinder))) {
                SandboxManager.ActivityRecord ar = SandboxManager.getInstance().getActivityRecord((IBinder) args[0]);
                // Any record found answers, even when its packageName is null; a token the sandbox
                // does not know goes to the system.
                if (ar != null) {
                    setResult(ar.packageName);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class GrantUriPermissionHook extends MethodHook {
        private GrantUriPermissionHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Every grant is answered null and never reaches the system.
            setResult(null);
            return true;
        }
    }

    static final class PackageForTokenHook extends MethodHook {
        private PackageForTokenHook() {
            super();
        }
    }

    final class GetIntentForIntentSenderHook extends MethodHook {
        private GetIntentForIntentSenderHook() {
            super();
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            // If parseSandboxCallerIntent recognises the returned intent, the caller intent it
            // carries is returned in its place; a null parse leaves the system's intent.
            if (object instanceof Intent) {
                IntentRecord ir = AppInviteContent.Builder.parseSandboxCallerIntent((Intent) object, false);
                if (ir != null) {
                    return ir.intent;
                }
            }
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    /**
     * Makes the system create every pending intent for the host package around one redirect
     * intent, and records the real owner package once the sender exists.
     */
    public static final class GetIntentSenderHook extends MethodHook {
        /**
         * Fetched lazily the first time an alarm must be cancelled, then reused by later calls on
         * this instance.
         */
        private AlarmManager alarmManager;
        /**
         * Type code from args[0], kept for afterInvoke in a plain field, so it holds the value of
         * the most recent beforeInvoke on this instance.
         */
        private int intentSenderType;
        /**
         * Package the caller passed in args[1]; reset to null at the start of each beforeInvoke so
         * afterInvoke records only calls whose arguments matched.
         */
        private String originalPackage;

        /**
         * Runs the real method with the current arguments and turns the returned interface's
         * binder into a PendingIntent by writing it to a Parcel and reading it back with
         * PendingIntent.CREATOR. Reflection failures are printed and give null, as does a null
         * result.
         */
        private static PendingIntent invokePendingIntent(Object proxy, Method method, Object[] args) {
            IInterface result = null;
            PendingIntent pi = null;
            try {
                result = (IInterface) method.invoke(proxy, args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e2) {
                e2.printStackTrace();
            }
            if (result != null) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeStrongBinder(result.asBinder());
                    // The position is rewound to 0 so createFromParcel reads the binder that was
                    // just written.
                    data.setDataPosition(0);
                    pi = PendingIntent.CREATOR.createFromParcel(data);
                } finally {
                    // Recycled in finally so the parcel is released even when reading throws.
                    data.recycle();
                }
            }
            return pi;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            this.originalPackage = null;
            // Expected layout: type at 0, package at 1, intents at 5, resolved types or null at 6,
            // flags at 7; any mismatch forwards the call unchanged and leaves originalPackage
            // null.
            if (!(args == null || args.length <= 7 || !(args[0] instanceof Integer) || !(args[1] instanceof String) || !(args[5] instanceof Intent[]) || (!(args[6] == null || (args[6] instanceof String[])) || !(args[7] instanceof Integer)))) {
                this.intentSenderType = (Integer) args[0];
                Intent[] intents = (Intent[]) args[5];
                String[] resolvedTypes = (String[]) args[6];
                int flags = (Integer) args[7];
                this.originalPackage = (String) args[1];
                args[1] = context.getPackageName();
                // Only the last intent of the array is used; an empty array keeps the caller's
                // intents and flags, though the package argument has already been replaced.
                if (intents.length > 0) {
                    Intent finalIntent = intents[intents.length - 1];
                    // The type is taken only when the types array covers every intent, e.g. three
                    // intents need at least three types.
                    if (!(resolvedTypes == null || resolvedTypes.length < intents.length)) {
                        String type = resolvedTypes[intents.length - 1];
                        finalIntent.setDataAndType(finalIntent.getData(), type);
                    }
                    // A fixed bit mask is applied to the caller's flags before any other
                    // adjustment.
                    int newFlags = flags & -89;
                    // The whole array collapses to one redirect intent carrying the virtual uid,
                    // the sender type and the original package, paired with a single null type.
                    args[5] = new Intent[]{AppInviteContent.Builder.buildRedirectIntent(ClientProcess.getVuid(), this.intentSenderType, finalIntent, this.originalPackage)};
                    args[6] = new String[]{null};
                    // FLAG_UPDATE_CURRENT is turned into FLAG_CANCEL_CURRENT
                    if ((PendingIntent.FLAG_UPDATE_CURRENT & newFlags) != 0) {
                        // The mask also clears FLAG_NO_CREATE, so NO_CREATE is never passed
                        // through here.
                        newFlags = newFlags & ~(PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_UPDATE_CURRENT) | PendingIntent.FLAG_CANCEL_CURRENT;
                    }
                    // This lookup runs only when CANCEL_CURRENT ends up set, on one manufacturer's
                    // builds from API 21.
                    if ((PendingIntent.FLAG_CANCEL_CURRENT & newFlags) != 0 && "samsung".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // look up the existing sender with FLAG_NO_CREATE and drop its alarms
                        args[7] = PendingIntent.FLAG_NO_CREATE;
                        // The lookup runs before args[7] gets the final flags; a null return means
                        // no matching sender existed and nothing is cancelled.
                        PendingIntent pi = invokePendingIntent(proxy, method, args);
                        if (pi != null) {
                            if (this.alarmManager == null) {
                                this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                            }
                            if (this.alarmManager != null) {
                                this.alarmManager.cancel(pi);
                            }
                        }
                    }
                    // The final flags are written last so the lookup above cannot use them.
                    args[7] = newFlags;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            // The returned sender's binder is recorded in SandboxManager with the caller's own
            // package and the sender type; nothing is recorded when the arguments did not match.
            if (object instanceof IInterface && this.originalPackage != null) {
                IBinder token = ((IInterface) object).asBinder();
                SandboxManager.getInstance().addPendingIntent(token, this.originalPackage, this.intentSenderType);
            }
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    final class GetPackageForIntentSenderHook extends MethodHook {
        private ActivityManagerHook hook;

        private GetPackageForIntentSenderHook() {
            super();
            // Keeps the outer instance so tokenPackages can be read at call time.
            this.hook = ActivityManagerHook.this;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IInterface))) {
                IBinder token = ((IInterface) args[0]).asBinder();
                // SandboxManager is asked first; a null answer falls back to the real call unless
                // tokenPackages supplies a package.
                String pkg = SandboxManager.getInstance().getPackageForToken(token);
                // tokenPackages takes precedence whenever it holds the token, even with a null
                // value, which then also falls through to the real call.
                if (this.hook.tokenPackages.containsKey(token)) {
                    pkg = this.hook.tokenPackages.get(token);
                }
                if (pkg != null) {
                    setResult(pkg);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class GetPersistedUriPermissionsHook extends MethodHook {
        private GetPersistedUriPermissionsHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // A String at index 0 becomes the host package name so the system reports the host's
            // persisted grants.
            if (!(args == null || args.length <= 0 || !(args[0] instanceof String))) {
                args[0] = context.getPackageName();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * Redirects provider lookups for sandboxed authorities to the proxy authority of the slot
     * their process runs in, and wraps whichever provider comes back.
     */
    static class GetContentProviderHook extends MethodHook {
        /**
         * Per-thread state passed from beforeInvoke to afterInvoke; both are cleared at the start
         * of every call so a value from an earlier call on the thread never leaks in.
         */
        private final ThreadLocal<ProviderInfo> providerInfos = new ThreadLocal<>();
        private final ThreadLocal<String> providerNames = new ThreadLocal<>();
        /**
         * Where the authority is: getContentProvider(caller, name, ...) has it at 1,
         * getContentProviderExternal(name, ...) at 0.
         */
        int nameIndex = 1;

        private GetContentProviderHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            this.providerInfos.set(null);
            this.providerNames.set(null);
            // While the process is exiting no provider is handed out and the system is not asked.
            if (ClientProcess.isExiting()) {
                setResult(null);
                return true;
            }
            // Only a non-null String authority at nameIndex is handled; otherwise nothing is
            // rewritten and afterInvoke wraps the provider under a null name.
            if (!(args == null || args.length <= nameIndex || args[nameIndex] == null || !(args[nameIndex] instanceof String))) {
                String proxyName;
                String providerName = (String) args[nameIndex];
                this.providerNames.set(providerName);
                // Blocked authorities get a null reply without asking the system.
                if (ActionFilter.isBlockedPackage(providerName)) {
                    setResult(null);
                    return true;
                }
                // Disabled providers are included, so a disabled sandboxed provider is found and
                // answered with null below rather than falling through to the system.
                ProviderInfo info = context.getPackageManager().resolveContentProvider(providerName, PackageManager.MATCH_DISABLED_COMPONENTS);
                // An authority the host package manager cannot resolve is passed to the system as
                // given.
                if (info != null) {
                    if (SandboxPackageManager.getInstance().hasPackage(info.packageName)) {
                        // A disabled sandboxed provider is answered null here instead of reaching
                        // the system.
                        if (!info.isEnabled()) {
                            setResult(null);
                            return true;
                        }
                        // Starting or reusing the provider's process yields a slot; a negative
                        // slot counts as failure and the reply is null.
                        int slot = SandboxManager.getInstance().startProcess(info.packageName, info.processName, AppInviteContent.Builder.describeProvider(info));
                        if (slot < 0) {
                            DebugLog.error();
                            setResult(null);
                            return true;
                        }
                        // Stored only once a slot exists, so afterInvoke treats the call as
                        // sandboxed only when the authority was actually redirected.
                        this.providerInfos.set(info);
                        Object[] objArr = args;
                        // An invalid slot sets the authority argument to null; a valid one turns
                        // it into BuildFlags.sandboxName followed by the slot number, e.g. slot 3
                        // gives sandboxName plus "3".
                        if (!DeviceInfo.isValidSlot(slot)) {
                            proxyName = null;
                        } else {
                            proxyName = new StringBuilder(String.valueOf(BuildFlags.sandboxName)).append(Integer.toString(slot)).toString();
                        }
                        objArr[nameIndex] = proxyName;
                    } else if (TextUtils.equals(ClientProcess.getHostedPackage(), info.packageName)) {
                        if (TextUtils.isEmpty(info.authority)) {
                            DebugLog.error();
                            setResult(null);
                            return true;
                        } else if (info.authority.startsWith("com.ixtatec.assistant.") || info.authority.startsWith(info.packageName + ".mod")) {
                            DebugLog.error();
                        } else {
                            DebugLog.error();
                            setResult(null);
                            return true;
                        }
                    }
                }
            }
            // Returning false here means the real call always runs, with the authority argument possibly replaced
            // by the proxy authority.
            return false;
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            // Three cases follow: with no sandboxed provider recorded, or no holder, the real
            // provider is wrapped under the authority name; a sandboxed provider with a binder is
            // swapped for the one SandboxManager holds; a sandboxed one without a binder only gets
            // its info set.
            IInterface real = IActivityManager.ContentProviderHolder.provider.get(object);
            ProviderInfo providerInfo = this.providerInfos.get();
            String providerName = this.providerNames.get();
            if (providerInfo == null || object == null) {
                if (real != null) {
                    IActivityManager.ContentProviderHolder.provider.set(object, ServiceHooks.hookProvider(context, providerName, real));
                }
            } else if (real != null) {
                String packageName = ClientProcess.getInitPackage();
                // The system's binder is discarded here; if SandboxManager has no provider for
                // this info, the holder keeps the system's binder and info as returned.
                real = SandboxManager.getInstance().getContentProvider(providerInfo);
                if (real != null) {
                    // The wrapper is named with the initial package of this client process, not
                    // with the authority.
                    IActivityManager.ContentProviderHolder.provider.set(object, ServiceHooks.hookNamedProvider(context, packageName, real));
                    // The holder's info is overwritten with the resolved sandboxed ProviderInfo
                    // instead of the proxy provider's.
                    IActivityManager.ContentProviderHolder.info.set(object, providerInfo);
                }
            } else {
                IActivityManager.ContentProviderHolder.info.set(object, providerInfo);
            }
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    static final class GetContentProviderExternalHook extends GetContentProviderHook {
        private GetContentProviderExternalHook() {
            super();
            nameIndex = 0;
        }
    }

    final class GetCurrentUserHook extends MethodHook {
        private GetCurrentUserHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            Object userInfo = null;
            // When the hidden UserInfo or UserHandle class is unavailable by reflection the reply
            // is null.
            if (!(UserInfo.Class == null || UserHandle.Class == null)) {
                // Only a caller in user 0 gets a synthetic primary UserInfo with id 0 and name
                // "user"; any other user id gets null, and the real call is never made.
                if (UserHandle.getCallingUserId.invoke().intValue() == 0) {
                    userInfo = UserInfo.ctor.newInstance(Integer.valueOf(0), "user", Integer.valueOf(UserInfo.FLAG_PRIMARY.get()));
                }
            }
            setResult(userInfo);
            return true;
        }
    }

    static final class GetPackageAskScreenCompatHook extends MethodHook {
        private GetPackageAskScreenCompatHook() {
            super();
        }
    }

    static final class GetTasksHook extends MethodHook {
        private GetTasksHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Two Integer arguments are required; any other layout goes to the system.
            if (args == null || args.length <= 1 || !(args[0] instanceof Integer) || !(args[1] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            int maxNum = ((Integer) args[0]).intValue();
            ((Integer) args[1]).intValue();
            // SandboxManager.getRunningTasks receives only the maximum count from args[0], and its
            // list is the reply.
            setResult(SandboxManager.getInstance().getRunningTasks(maxNum));
            return true;
        }
    }

    static final class GetServicesHook extends MethodHook {
        private GetServicesHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (args == null || args.length <= 1 || !(args[0] instanceof Integer) || !(args[1] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            int maxNum = ((Integer) args[0]).intValue();
            ((Integer) args[1]).intValue();
            // SandboxManager.getRunningServices receives only the maximum count from args[0]; the
            // system is not asked.
            setResult(SandboxManager.getInstance().getRunningServices(maxNum));
            return true;
        }
    }

    static final class GrantUriPermissionFromOwnerHook extends MethodHook {
        private GrantUriPermissionFromOwnerHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // A sandboxed package at index 2 is swapped for the host package name; other names
            // pass through.
            if (!(args == null || args.length <= 2 || !(args[2] instanceof String))) {
                String pkg = (String) args[2];
                if (SandboxPackageManager.getInstance().hasPackage(pkg)) {
                    args[2] = context.getPackageName();
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class GetMyMemoryStateHook extends MethodHook {
        private GetMyMemoryStateHook() {
            super();
        }
    }

    static final class GetPackageScreenCompatHook extends MethodHook {
        private GetPackageScreenCompatHook() {
            super();
        }
    }

    static final class GetProcessesInErrorStateHook extends MethodHook {
        private GetProcessesInErrorStateHook() {
            super();
        }
    }

    static final class GetRecentTasksHook extends MethodHook {
        private GetRecentTasksHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (args == null || args.length <= 1 || !(args[0] instanceof Integer) || !(args[1] instanceof Integer)) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            // Both Integer arguments are passed to SandboxManager in their original order.
            Object result = SandboxManager.getInstance().getRecentTasks(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue());
            // From API 24 the reply is wrapped in a ParceledListSlice built by reflection, the
            // type the method returns on those versions instead of a List.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = ParceledListSliceJellyBeanMR2.ctor.newInstance(result);
            }
            setResult(result);
            return true;
        }
    }

    static final class GetRunningAppProcessesHook extends MethodHook {
        private GetRunningAppProcessesHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Always answered from the sandbox, whatever the arguments.
            setResult(SandboxManager.getInstance().getRunningAppProcesses());
            return true;
        }
    }

    static final class GetRunningExternalApplicationsHook extends MethodHook {
        private GetRunningExternalApplicationsHook() {
            super();
        }
    }

    static final class GetRunningServiceControlPanelHook extends MethodHook {
        private GetRunningServiceControlPanelHook() {
            super();
        }
    }

    /**
     * Shared logic for startService, bindService and peekService: finds the Intent, resolves the
     * target service and, if it is sandboxed and enabled, starts its process and swaps in the
     * intent from createProxyIntent. Subclasses say whether the call binds and what reply a
     * refusal gets.
     */
    abstract static class ServiceHook extends MethodHook {
        /**
         * Set only when the call was redirected to a sandbox slot; afterInvoke uses it to report
         * the sandboxed ComponentName.
         */
        private final ThreadLocal<ServiceInfo> resolvedServices = new ThreadLocal<>();

        /**
         * Builds the intent that actually reaches the system for a sandboxed service running in
         * the given slot.
         */
        protected abstract Intent createProxyIntent(int i, Intent intent, ServiceInfo serviceInfo);

        /**
         * True when the arguments after the resolved type hold an IServiceConnection and bind
         * flags, which beforeInvoke then reads.
         */
        protected abstract boolean isBindingCall();

        /**
         * Sets the refusal reply and returns true so the real call is skipped.
         */
        protected abstract boolean replyHandled();

        private ServiceHook() {
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            IBinder proxyToken;
            this.resolvedServices.set(null);
            // While exiting every call is refused at once.
            if (ClientProcess.isExiting()) {
                return replyHandled();
            }
            if (args != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    if (sb.length() > 0) {
                        sb.append(" , ");
                    }
                    sb.append(args[i]);
                }
                DebugLog.trace();
                // Positions are relative to the first Intent argument found from index 0: resolved
                // type at +1, and for binds the connection at +2 and the flags at +3.
                int argsStart = BaseServiceHook.indexOfArgType(args, Intent.class, 0);
                // Requires at least two arguments after the Intent for binds and one otherwise;
                // e.g. with the Intent at index 1, a bind needs more than three arguments.
                if (args.length > (isBindingCall() ? 2 : 1) + argsStart && (args[argsStart + 1] == null || (args[argsStart + 1] instanceof String))) {
                    Intent intent = (Intent) args[argsStart];
                    String resolvedType = (String) args[argsStart + 1];
                    if (resolvedType != null) {
                        intent.setDataAndType(intent.getData(), resolvedType);
                    }
                    ActivityManagerHook.rewriteDataUri(intent);
                    if (isBindingCall()) {
                        IServiceConnection conn = (IServiceConnection) args[argsStart + 2];
                        DebugLog.debug();
                        if (conn != null) {
                            // The connection is wrapped before any other use, so the
                            // publishService calls below register the wrapper.
                            args[argsStart + 2] = ServiceProxyManager.getInstance().wrapConnection(conn);
                        }
                    }
                    // A binder ServiceProxyManager already holds for this intent skips resolution:
                    // the intent is pointed at the host's DummyService, which also travels in the
                    // "ComponentName" extra.
                    proxyToken = ServiceProxyManager.getInstance().findBinder(intent);
                    DebugLog.info();
                    if (proxyToken != null) {
                        ComponentName c = new ComponentName(ClientProcess.getHostedPackage(), "com.gameassist.ui.proxy.DummyService");
                        intent.setComponent(c).putExtra("ComponentName", c);
                        intent.setPackage(ClientProcess.getHostedPackage());
                        if (args.length > argsStart + 2 && args[argsStart + 2] instanceof IServiceConnection) {
                            DebugLog.info();
                            IServiceConnection conn2 = (IServiceConnection) args[argsStart + 2];
                            // Only a wrapper created by wrapConnection can carry the binder; a raw
                            // connection is published without it.
                            if (conn2 instanceof ServiceProxyManager.ConnectionWrapper) {
                                ((ServiceProxyManager.ConnectionWrapper) conn2).setBinder(proxyToken);
                            }
                            SandboxManager.getInstance().publishService((IServiceConnection) args[argsStart + 2], ClientProcess.getVpid(), c);
                            if (args[argsStart + 3] != null) {
                                ServiceProxyManager.getInstance().setBindFlags(c, ((Integer) args[argsStart + 3]).intValue());
                            }
                        } else {
                            DebugLog.info();
                        }
                    } else {
                        DebugLog.info();
                        // Disabled services are returned too and the enabled check below decides.
                        List<ResolveInfo> ris = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS);
                        // findFirstEnabled picks the first enabled match, or the first match when
                        // none is enabled, which the enabled check below then refuses for
                        // sandboxed packages.
                        ResolveInfo ri = ActivityManagerHook.findFirstEnabled(ris);
                        if (!(ri == null || ri.serviceInfo == null)) {
                            ServiceInfo resolvedService = ri.serviceInfo;
                            if (SandboxPackageManager.getInstance().hasPackage(resolvedService.packageName)) {
                                if (!resolvedService.isEnabled()) {
                                    this.resolvedServices.set(null);
                                    return replyHandled();
                                }
                                int slot = SandboxManager.getInstance().startProcess(resolvedService.packageName, resolvedService.processName, AppInviteContent.Builder.describeService(resolvedService, intent));
                                // A negative slot means the service's process could not be
                                // obtained, and the call is refused.
                                if (slot < 0) {
                                    DebugLog.error();
                                    return replyHandled();
                                }
                                // The Intent argument is replaced in place; resolvedService is
                                // stored only after the slot is known.
                                args[argsStart] = createProxyIntent(slot, intent, resolvedService);
                                if (isBindingCall()) {
                                    // The connection at +2 is published to SandboxManager with the
                                    // slot and the sandboxed component name.
                                    SandboxManager.getInstance().publishService((IServiceConnection) args[argsStart + 2], slot, new ComponentName(resolvedService.packageName, resolvedService.name));
                                    if (args[argsStart + 3] != null) {
                                        ComponentName component = intent.getComponent();
                                        if (component == null) {
                                            component = new ComponentName(resolvedService.packageName, resolvedService.name);
                                        }
                                        // The flags are recorded under the intent's explicit
                                        // component, or the resolved one when the intent was
                                        // implicit.
                                        ServiceProxyManager.getInstance().setBindFlags(component, ((Integer) args[argsStart + 3]).intValue());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            int flags = ((Integer) args[argsStart + 3]).intValue();
                                            // On API 24 and later the sign bit of the bind flags
                                            // is cleared before forwarding, e.g. 0x80000001
                                            // becomes 0x00000001; the original value was already
                                            // stored via setBindFlags.
                                            if ((Integer.MIN_VALUE & flags) != 0) {
                                                args[argsStart + 3] = Integer.valueOf(Integer.MAX_VALUE & flags);
                                            }
                                        }
                                    }
                                } else {
                                    ComponentName component2 = intent.getComponent();
                                    if (component2 == null) {
                                        component2 = new ComponentName(resolvedService.packageName, resolvedService.name);
                                    }
                                    // A plain start records bind flags of 1 for the component.
                                    ServiceProxyManager.getInstance().setBindFlags(component2, 1);
                                }
                                // The resolved service is kept for this thread, so afterInvoke names the sandboxed service.
                                this.resolvedServices.set(resolvedService);
                                return super.beforeInvoke(proxy, method, args, context);
                            } else if (ActionFilter.isBlockedIntentFor(resolvedService.packageName, intent)) {
                                this.resolvedServices.set(null);
                                return replyHandled();
                            }
                        }
                    }
                }
            }
            // Any path that reaches the real call without being proxied clears this thread's
            // resolved service, so afterInvoke leaves the returned ComponentName unchanged.
            this.resolvedServices.set(null);
            return super.beforeInvoke(proxy, method, args, context);
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            ServiceInfo resolvedService = this.resolvedServices.get();
            // When beforeInvoke redirected the call and the system replies with any ComponentName,
            // the reply becomes the resolved sandboxed package and class; any other reply passes
            // through.
            return object instanceof ComponentName && resolvedService != null
                    ? new ComponentName(resolvedService.packageName, resolvedService.name) : object;
        }
    }

    static final class HandleIncomingUserHook extends MethodHook {
        private HandleIncomingUserHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // From API 17 a String at index 6 becomes the host package name; shorter argument
            // lists are forwarded as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && args != null && args.length > 6 && (args[6] instanceof String)) {
                args[6] = context.getPackageName();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class PeekServiceHook extends ServiceHook {
        private PeekServiceHook() {
            super();
        }

        @Override
        protected final boolean isBindingCall() {
            return false;
        }

        @Override
        protected final boolean replyHandled() {
            // A refused peek answers a null binder.
            setResult(null);
            return true;
        }

        @Override
        protected final Intent createProxyIntent(int slot, Intent intent, ServiceInfo servInfo) {
            // Same slot intent as a bind, but without the serviceBinders check.
            return AppInviteContent.Builder.buildCurrentServiceIntentWithType(slot, intent, servInfo, SandboxManager.getInstance().queryServiceState(slot, servInfo.packageName, servInfo.processName, servInfo.name));
        }
    }

    static final class PublishContentProvidersHook extends MethodHook {
        private PublishContentProvidersHook() {
            super();
        }
    }

    static final class RemoveContentProviderHook extends MethodHook {
        private RemoveContentProviderHook() {
            super();
        }
    }

    static final class RemoveContentProviderExternalHook extends MethodHook {
        private RemoveContentProviderExternalHook() {
            super();
        }
    }

    static final class PublishServiceHook extends MethodHook {
        private PublishServiceHook() {
            super();
        }
    }

    /**
     * Registers each receiver with the sandbox as well as the system and lets
     * SandboxPackageManager supply a replacement filter.
     */
    static final class RegisterReceiverHook extends MethodHook {
        /**
         * Package the caller claimed, kept for afterInvoke to unwrap a returned sticky intent; a
         * plain field, so it holds the value of the latest call.
         */
        private String receiverPackage;

        private RegisterReceiverHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            IInterface receiver = null;
            IntentFilter filter = null;
            // From API 15 the caller's package at index 1 is replaced and the receiver and filter
            // follow it; earlier there is no package argument and the initial package stands in.
            // In both layouts the argument after the filter is set to null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (args != null && args.length > 4) {
                    this.receiverPackage = (String) args[1];
                    args[1] = context.getPackageName();
                    receiver = (IInterface) args[2];
                    filter = (IntentFilter) args[3];
                    args[4] = null;
                }
            } else if (args != null && args.length > 3) {
                this.receiverPackage = ClientProcess.getInitPackage();
                receiver = (IInterface) args[1];
                filter = (IntentFilter) args[2];
                args[3] = null;
            }
            // A null receiver, or an argument list too short to read, leaves the filter unchanged
            // and registers nothing with the sandbox.
            if (receiver != null) {
                SandboxManager.getInstance().registerReceiverProxy(receiver, filter);
                // Filters without actions are passed on as given, and a null from
                // resolveIntentFilter keeps the original filter.
                if (filter.countActions() > 0) {
                    IntentFilter newFilter = SandboxPackageManager.getInstance().resolveIntentFilter(filter);
                    if (newFilter != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            args[3] = newFilter;
                        } else {
                            args[2] = newFilter;
                        }
                    }
                }
            }
            // Returns false directly, so the real registration always runs after the rewrite.
            return false;
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            if (object instanceof Intent) {
                SandboxManager.getInstance();
                // A returned Intent is unwrapped for the package captured in beforeInvoke before
                // the caller sees it.
                object = SandboxManager.unwrapIntentForPackage(this.receiverPackage, (Intent) object);
            }
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    static final class FinishActivityHook extends MethodHook {
        private FinishActivityHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IBinder))) {
                // The sandbox activity manager drops the finishing activity's record before the
                // system finishes it.
                SandboxManager.getInstance().reportActivityFinishing((IBinder) args[0]);
            }
            // The real finish always runs.
            return false;
        }

        /**
         * After the finish, builds a fresh theme from the style id SandboxManager holds for the
         * task and token, and overrides the pending transition with its close-enter and close-exit
         * animations.
         */
        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IBinder))) {
                IBinder token = (IBinder) args[0];
                if (token != null) {
                    SandboxManager manager = SandboxManager.getInstance();
                    SandboxManager.ActivityRecord ar = manager.getActivityRecord(token);
                    if (!(ar == null || ar.activity == null)) {
                        // The value is applied as a style resource to a new theme; only ids above
                        // 0 are used, and any other value keeps the default transition.
                        int animResId = manager.getActivityTheme(ar.activity.getTaskId(), token);
                        if (animResId > 0) {
                            TypedValue outValue = new TypedValue();
                            Resources.Theme theme = ar.activity.getResources().newTheme();
                            theme.applyStyle(animResId, true);
                            if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, outValue, true)) {
                                TypedArray animations = theme.obtainStyledAttributes(outValue.data,
                                        new int[]{android.R.attr.activityCloseEnterAnimation,
                                        android.R.attr.activityCloseExitAnimation});
                                // getResourceId(i, 0) gives 0 for an unset attribute, which
                                // overridePendingTransition takes as no animation for that side.
                                ar.activity.overridePendingTransition(animations.getResourceId(0, 0), animations.getResourceId(1, 0));
                                animations.recycle();
                            }
                        }
                    }
                }
            }
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    static final class FinishReceiverHook extends MethodHook {
        private FinishReceiverHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IBinder))) {
                IBinder token = (IBinder) args[0];
                // If the sandbox holds a pending result for this token it completes it and the
                // system call is skipped; otherwise the system finishes the broadcast.
                if (SandboxManager.getInstance().finishPendingResult(token)) {
                    setResult(null);
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    final class IsUserRunningHook extends MethodHook {
        private IsUserRunningHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Only user 0 is reported as running; a missing or non-Integer argument leaves -1 and
            // so gives false, and the system is never asked.
            int userId = -1;
            if (args.length > 0 && (args[0] instanceof Integer)) {
                userId = ((Integer) args[0]).intValue();
            }
            setResult(Boolean.valueOf(userId == 0));
            return true;
        }
    }

    static final class KillApplicationProcessHook extends MethodHook {
        private KillApplicationProcessHook() {
            super();
        }
    }

    static final class KillBackgroundProcessesHook extends MethodHook {
        private KillBackgroundProcessesHook() {
            super();
        }
    }

    static final class NavigateUpToHook extends MethodHook {
        private NavigateUpToHook() {
            super();
        }

        /**
         * Sets false as the reply and skips the system call.
         */
        private boolean replyFalse() {
            setResult(Boolean.valueOf(false));
            return true;
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (ClientProcess.isExiting()) {
                return replyFalse();
            }
            int intentIndex = BaseServiceHook.indexOfArgType(args, Intent.class, 0);
            // With no Intent argument, or an intent aimed at one of the host's own sandbox slot
            // components, the system handles the call unchanged.
            if (intentIndex >= 0 && args.length > intentIndex) {
                Intent intent = (Intent) args[intentIndex];
                if (!ActivityManagerHook.isOwnComponent(intent)) {
                    ActivityManagerHook.rewriteDataUri(intent);
                    ResolveInfo ri = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                    // Nothing resolves, so the system decides.
                    if (ri == null || ri.activityInfo == null) {
                        return false;
                    }
                    if (!SandboxPackageManager.getInstance().hasPackage(ri.activityInfo.packageName)) {
                        String hostPackage = ri.activityInfo.packageName;
                        // An up target inside the host package itself is answered false; other
                        // outside packages reach the system.
                        if (TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage)) {
                            return replyFalse();
                        }
                        return false;
                    } else if (ri.activityInfo.isEnabled()) {
                        // An enabled sandboxed target is resolved, made explicit if needed, and
                        // run through SandboxManager.resolveActivity with no options and request
                        // code -1.
                        SandboxPackageManager.resolveTargetActivity(context, intent, ri);
                        if (intent.getComponent() == null) {
                            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                        }
                        IBinder token = null;
                        // The caller token is the first IBinder searched from index 1.
                        int tokenIndex = BaseServiceHook.indexOfArgType(args, IBinder.class, 1);
                        if (tokenIndex >= 0) {
                            token = (IBinder) args[tokenIndex];
                        }
                        Intent resolvedIntent = SandboxManager.getInstance().resolveActivity(token, intent, ri.activityInfo, null, -1);
                        // A non-null intent replaces the argument and the system call proceeds; a
                        // null one means there is nothing to forward, and the call is answered
                        // true.
                        if (resolvedIntent != null) {
                            args[intentIndex] = resolvedIntent;
                            return false;
                        }
                        setResult(Boolean.valueOf(true));
                        return true;
                    } else {
                        // A disabled sandboxed target is answered false.
                        return replyFalse();
                    }
                }
            }
            return false;
        }
    }

    static final class ServiceDoneExecutingHook extends MethodHook {
        private ServiceDoneExecutingHook() {
            super();
        }
    }

    static final class SetPackageAskScreenCompatHook extends MethodHook {
        private SetPackageAskScreenCompatHook() {
            super();
        }
    }

    static final class SetPackageScreenCompatHook extends MethodHook {
        private SetPackageScreenCompatHook() {
            super();
        }
    }

    /**
     * Keeps the foreground state of sandboxed services in ServiceProxyManager instead of the
     * system, with the notification rewritten for the host.
     */
    static final class SetServiceForegroundHook extends MethodHook {
        private SetServiceForegroundHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Expected: component, ServiceRecord, id, notification or null, and a Boolean or
            // Integer flag; anything else is forwarded.
            if (args == null || args.length <= 4 || !(args[0] instanceof ComponentName) || !(args[1] instanceof ServiceProxyManager.ServiceRecord) || !(args[2] instanceof Integer) || (!(args[3] == null || (args[3] instanceof Notification)) || !(args[4] instanceof Boolean || args[4] instanceof Integer))) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            ComponentName className = (ComponentName) args[0];
            int id = ((Integer) args[2]).intValue();
            Notification inputNotification = (Notification) args[3];
            // On API 24 and later the fifth argument arrives as an Integer, where 1 means remove
            // the notification; earlier it is a Boolean.
            boolean stopForeground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ((Integer) args[4]).intValue() == 1 : ((Boolean) args[4]).booleanValue();
            // Services of the host package itself keep the real call.
            if (TextUtils.equals(className.getPackageName(), ClientProcess.getHostedPackage())) {
                return false;
            }
            // A notification counts as foreground only with a non-zero id, a non-zero icon and,
            // from API 19, a content view or the "android.rebuild.contentView" extra. Example: id
            // 5, icon set, no content view and no extra on API 21 gives false.
            boolean hasForegroundNotification = id != 0 && inputNotification != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? inputNotification.contentView != null || inputNotification.extras.getBoolean("android.rebuild.contentView") : true) && inputNotification.icon != 0;
            Notification outputNotification = inputNotification;
            if (inputNotification != null) {
                // BuildFlags.crashReportEnabled chooses the rewriter; only the second one receives
                // the notification id.
                if (BuildFlags.crashReportEnabled) {
                    outputNotification = NotificationRewriter.rewriteNotification(context, className.getPackageName(), inputNotification, true);
                } else {
                    outputNotification = NotificationRewriter.rewriteNotificationWithId(context, className.getPackageName(), id, null, inputNotification, true);
                }
            }
            // Called even with a null notification, which is passed through as null; the system
            // call is always skipped here.
            ServiceProxyManager.getInstance().setForeground(className, hasForegroundNotification, id, outputNotification, stopForeground);
            setResult(null);
            return true;
        }
    }

    static final class StartActivitiesHook extends MethodHook {
        private StartActivitiesHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // While exiting every batch start is answered 0.
            if (ClientProcess.isExiting()) {
                setResult(Integer.valueOf(0));
                return true;
            }
            int intentsIndex = BaseServiceHook.indexOfArgType(args, Intent[].class, 0);
            // Needs the Intent array followed directly by the resolved types; otherwise the system
            // handles the call.
            if (intentsIndex < 0 || args.length <= intentsIndex + 1) {
                return false;
            }
            Intent[] intents = (Intent[]) args[intentsIndex];
            String[] resolvedTypes = (String[]) args[intentsIndex + 1];
            // If the first intent targets a host slot component the whole batch is forwarded as
            // is.
            if (intents != null && intents.length > 0 && ActivityManagerHook.isOwnComponent(intents[0])) {
                return false;
            }
            IBinder token = null;
            // Caller token and options are the first IBinder and first Bundle searched from index
            // 1.
            int tokenIndex = BaseServiceHook.indexOfArgType(args, IBinder.class, 1);
            if (tokenIndex >= 0) {
                token = (IBinder) args[tokenIndex];
            }
            Bundle bundle = null;
            int bundleIndex = BaseServiceHook.indexOfArgType(args, Bundle.class, 1);
            if (bundleIndex >= 0) {
                bundle = (Bundle) args[bundleIndex];
            }
            List<Intent> validIntents = new ArrayList<>();
            List<ActivityInfo> validActivities = new ArrayList<>();
            // Each intent is filtered: host slot targets, unresolvable intents, targets in the
            // host package itself and disabled sandboxed activities are left out; other outside
            // activities are kept as they are, and enabled sandboxed ones are made explicit.
            for (int i = 0; i < intents.length; i++) {
                if (!ActivityManagerHook.isOwnComponent(intents[i])) {
                    // resolvedTypes, when non-null, must be at least as long as intents, since it
                    // is indexed by i.
                    if (!(resolvedTypes == null || resolvedTypes[i] == null)) {
                        intents[i].setDataAndType(intents[i].getData(), resolvedTypes[i]);
                    }
                    ActivityManagerHook.rewriteDataUri(intents[i]);
                    ResolveInfo resolve = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentActivities(intents[i], PackageManager.MATCH_DISABLED_COMPONENTS));
                    if (!(resolve == null || resolve.activityInfo == null)) {
                        if (!SandboxPackageManager.getInstance().hasPackage(resolve.activityInfo.packageName)) {
                            String hostPackage = resolve.activityInfo.packageName;
                            if (!TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage)) {
                                validIntents.add(intents[i]);
                                validActivities.add(resolve.activityInfo);
                            }
                        } else if (resolve.activityInfo.isEnabled()) {
                            SandboxPackageManager.resolveTargetActivity(context, intents[i], resolve);
                            if (intents[i].getComponent() == null) {
                                intents[i].setComponent(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
                            }
                            validIntents.add(intents[i]);
                            validActivities.add(resolve.activityInfo);
                        }
                    }
                }
            }
            if (validIntents.size() > 0) {
                // All kept intents go to SandboxManager together, each with its ActivityInfo at
                // the same index.
                Intent[] newIntents = SandboxManager.getInstance().resolveActivities(token, validIntents.toArray(new Intent[0]), validActivities.toArray(new ActivityInfo[0]), bundle);
                if (newIntents != null) {
                    // Types are read back from the returned intents so both arrays stay aligned,
                    // e.g. three returned intents give three types.
                    String[] newTypes = new String[newIntents.length];
                    for (int i2 = 0; i2 < newIntents.length; i2++) {
                        newTypes[i2] = newIntents[i2].getType();
                    }
                    args[intentsIndex] = newIntents;
                    args[intentsIndex + 1] = newTypes;
                    return false;
                }
            }
            // With nothing kept, or a null from resolveActivities, the call reports 0 without
            // reaching the system.
            setResult(Integer.valueOf(0));
            return true;
        }
    }

    static final class StartActivityFromRecentsHook extends MethodHook {
        private StartActivityFromRecentsHook() {
            super();
        }
    }

    /**
     * Core redirect for activity starts; the as-user, as-caller, and-wait and with-config variants
     * reuse it unchanged, since the Intent, resolved type, result token and request code are found
     * by type and relative position.
     */
    static class StartActivityHook extends MethodHook {
        /**
         * Caller token and target ActivityInfo of the current start, set in beforeInvoke and read
         * by applyThemeAnimation on the same thread.
         */
        private ThreadLocal<IBinder> callerTokens;
        private ThreadLocal<ActivityInfo> callerActivities;

        public StartActivityHook() {
            this.callerTokens = new ThreadLocal<>();
            this.callerActivities = new ThreadLocal<>();
        }

        /**
         * Overrides the caller's pending transition with the open animations of the target's
         * theme. Nothing happens when the last argument is a Bundle, when no caller or target was
         * recorded, or when the caller record has no activity.
         */
        private void applyThemeAnimation(Object[] args) {
            if (args != null && !(args[args.length - 1] instanceof Bundle)) {
                IBinder callerToken = this.callerTokens.get();
                ActivityInfo callerInfo = this.callerActivities.get();
                if (callerToken != null && callerInfo != null) {
                    SandboxManager.ActivityRecord callerRecord = SandboxManager.getInstance().getActivityRecord(callerToken);
                    // The theme is built from the caller's resources, so a target in another
                    // package, or one with a theme id of 0 or less, is skipped.
                    if (callerRecord != null && callerRecord.activity != null && TextUtils.equals(callerInfo.packageName, callerRecord.activity.getPackageName()) && callerInfo.getThemeResource() > 0) {
                        TypedValue outValue = new TypedValue();
                        Resources.Theme theme = callerRecord.activity.getResources().newTheme();
                        theme.applyStyle(callerInfo.getThemeResource(), true);
                        if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, outValue, true)) {
                            TypedArray animations = theme.obtainStyledAttributes(outValue.data,
                                    new int[]{android.R.attr.activityOpenEnterAnimation,
                                    android.R.attr.activityOpenExitAnimation});
                            callerRecord.activity.overridePendingTransition(animations.getResourceId(0, 0), animations.getResourceId(1, 0));
                            animations.recycle();
                        }
                    }
                }
            }
        }

        /**
         * Answers -1 and skips the system call; used while exiting and for targets inside the host
         * package itself.
         */
        private boolean replyNegative() {
            setResult(Integer.valueOf(-1));
            return true;
        }

        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Cleared first so afterInvoke never animates for a start that was not redirected.
            this.callerTokens.set(null);
            this.callerActivities.set(null);
            boolean handled;
            if (ClientProcess.isExiting()) {
                handled = replyNegative();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                int intentIndex = BaseServiceHook.indexOfArgType(args, Intent.class, 0);
                if (intentIndex >= 0 && args.length > intentIndex + 1) {
                    Intent intent = (Intent) args[intentIndex];
                    if (!ActivityManagerHook.isOwnComponent(intent)) {
                        // Blocked intents are swallowed with reply 0 before the resolved type is
                        // applied.
                        if (ActionFilter.isBlockedIntent(intent)) {
                            setResult(Integer.valueOf(0));
                            return true;
                        }
                        String resolvedType = (String) args[intentIndex + 1];
                        if (resolvedType != null) {
                            intent.setDataAndType(intent.getData(), resolvedType);
                        }
                        int resultToIndex = BaseServiceHook.indexOfArgType(args, IBinder.class, 1);
                        int requestCodeIndex;
                        String resultWho;
                        IBinder resultTo;
                        int requestCode;
                        // resultTo, resultWho and the request code are taken only as a consecutive
                        // IBinder, String-or-null and Integer from the first IBinder after index
                        // 0; otherwise no result is expected and requestCode stays -1.
                        if (resultToIndex >= 0 && resultToIndex + 2 < args.length && (args[resultToIndex + 1] == null || args[resultToIndex + 1] instanceof String)
                                && args[resultToIndex + 2] instanceof Integer) {
                            resultTo = (IBinder) args[resultToIndex];
                            resultWho = (String) args[resultToIndex + 1];
                            requestCodeIndex = resultToIndex + 2;
                            requestCode = (Integer) args[requestCodeIndex];
                        } else {
                            requestCodeIndex = -1;
                            resultWho = null;
                            resultTo = null;
                            requestCode = -1;
                        }
                        ComponentName className = intent.getComponent();
                        // Account pickers and choosers are not resolved here: attachCallerInfo
                        // receives the sandbox's own activity class and resultTo.
                        if ("android.accounts.ChooseTypeAndAccountActivity".equals(className != null ? className.getClassName() : null)) {
                            args[intentIndex] = AppInviteContent.Builder.attachCallerInfo(intent, ChooseTypeAndAccountActivity.class.getName(), resultTo);
                        } else if (ChooserActivity.isChooserIntent(intent)) {
                            args[intentIndex] = AppInviteContent.Builder.attachCallerInfo(intent, ChooserActivity.class.getName(), resultTo);
                        } else {
                            // Other intents resolve through the host package manager, disabled
                            // matches included.
                            ResolveInfo ri = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                            if (ri != null && ri.activityInfo != null) {
                                if (SandboxPackageManager.getInstance().hasPackage(ri.activityInfo.packageName)) {
                                    // A disabled sandboxed target starts nothing; the caller still
                                    // gets its animation and a 0 reply.
                                    if (!ri.activityInfo.isEnabled()) {
                                        applyThemeAnimation(args);
                                        setResult(Integer.valueOf(0));
                                        return true;
                                    }
                                    SandboxPackageManager.resolveTargetActivity(context, intent, ri);
                                    if (intent.getComponent() == null) {
                                        intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                                    }
                                    // Recorded here so afterInvoke, or the early returns below,
                                    // can animate the caller.
                                    this.callerTokens.set(resultTo);
                                    this.callerActivities.set(ri.activityInfo);
                                    int optionsIndex = BaseServiceHook.indexOfArgType(args, Bundle.class, 1);
                                    Bundle options = optionsIndex >= 0 ? (Bundle) args[optionsIndex] : null;
                                    // A result cannot cross tasks, so the caller is sent an immediate result and the
                                    // request code is dropped to -1.
                                    if (requestCode >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                                        if (resultTo != null) {
                                            SandboxManager.getInstance().sendActivityResult(resultTo, resultWho, requestCode);
                                        }
                                        requestCode = -1;
                                    }
                                    // resolveActivity gets the possibly cleared request code; e.g.
                                    // request code 7 with NEW_TASK set sends the result at once
                                    // and passes -1 here.
                                    Intent resolvedIntent = SandboxManager.getInstance().resolveActivity(resultTo, intent, ri.activityInfo, options, requestCode);
                                    // A null intent with a pending request code also triggers an
                                    // immediate result, so the caller is not left waiting for one.
                                    if (resolvedIntent == null && requestCode >= 0 && resultTo != null) {
                                        SandboxManager.getInstance().sendActivityResult(resultTo, resultWho, requestCode);
                                    }
                                    if (resolvedIntent == null) {
                                        applyThemeAnimation(args);
                                        setResult(Integer.valueOf(0));
                                        return true;
                                    }
                                    // The system then starts the returned intent, and the request
                                    // code argument is updated to match any change above.
                                    args[intentIndex] = resolvedIntent;
                                    if (requestCodeIndex >= 0) {
                                        args[requestCodeIndex] = requestCode;
                                    }
                                } else {
                                    // Outside targets: the host package itself is refused with -1;
                                    // others receive a copy with file URIs, image-capture output
                                    // and send streams rewritten, leaving the caller's intent
                                    // object as it was.
                                    String hostPackage = ri.activityInfo.packageName;
                                    if (TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage)) {
                                        return replyNegative();
                                    }
                                    Intent newIntent = new Intent(intent);
                                    ActivityManagerHook.rewriteImageCaptureUri(newIntent);
                                    ActivityManagerHook.rewriteDataUri(newIntent);
                                    ActivityManagerHook.rewriteSendStreams(newIntent);
                                    AppInviteContent.Builder.fixQQBrowserIntent(ri.activityInfo.packageName, newIntent);
                                    AppInviteContent.Builder.translateIntentUris(ClientProcess.getVuid(), context, newIntent);
                                    args[intentIndex] = newIntent;
                                }
                            }
                        }
                    }
                }
                handled = false;
            } else {
                int intentIndex = BaseServiceHook.indexOfArgType(args, Intent.class, 0);
                // The Intent must not be first, since the argument before it is overwritten with
                // the host package name.
                if (intentIndex > 0 && args.length > intentIndex + 1 && (args[intentIndex - 1] == null || args[intentIndex - 1] instanceof String)
                        && (args[intentIndex + 1] == null || args[intentIndex + 1] instanceof String)) {
                    args[intentIndex - 1] = context.getPackageName();
                    Intent intent = (Intent) args[intentIndex];
                    if (!ActivityManagerHook.isOwnComponent(intent)) {
                        if (ActionFilter.isBlockedIntent(intent)) {
                            setResult(Integer.valueOf(0));
                            return true;
                        }
                        String resolvedType = (String) args[intentIndex + 1];
                        if (resolvedType != null) {
                            intent.setDataAndType(intent.getData(), resolvedType);
                        }
                        int resultToIndex = BaseServiceHook.indexOfArgType(args, IBinder.class, 1);
                        int requestCodeIndex;
                        String resultWho;
                        IBinder resultTo;
                        int requestCode;
                        if (resultToIndex >= 0 && resultToIndex + 2 < args.length && (args[resultToIndex + 1] == null || args[resultToIndex + 1] instanceof String)
                                && args[resultToIndex + 2] instanceof Integer) {
                            resultTo = (IBinder) args[resultToIndex];
                            resultWho = (String) args[resultToIndex + 1];
                            requestCodeIndex = resultToIndex + 2;
                            requestCode = (Integer) args[requestCodeIndex];
                        } else {
                            requestCodeIndex = -1;
                            resultWho = null;
                            resultTo = null;
                            requestCode = -1;
                        }
                        ComponentName className = intent.getComponent();
                        if ("android.accounts.ChooseTypeAndAccountActivity".equals(className != null ? className.getClassName() : null)) {
                            args[intentIndex] = AppInviteContent.Builder.attachCallerInfo(intent, ChooseTypeAndAccountActivity.class.getName(), resultTo);
                        } else if (ChooserActivity.isChooserIntent(intent)) {
                            args[intentIndex] = AppInviteContent.Builder.attachCallerInfo(intent, ChooserActivity.class.getName(), resultTo);
                        } else {
                            ResolveInfo ri = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
                            if (ri != null && ri.activityInfo != null) {
                                if (SandboxPackageManager.getInstance().hasPackage(ri.activityInfo.packageName)) {
                                    if (!ri.activityInfo.isEnabled()) {
                                        applyThemeAnimation(args);
                                        setResult(Integer.valueOf(0));
                                        DebugLog.info();
                                        return true;
                                    }
                                    SandboxPackageManager.resolveTargetActivity(context, intent, ri);
                                    if (intent.getComponent() == null) {
                                        intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                                    }
                                    this.callerTokens.set(resultTo);
                                    this.callerActivities.set(ri.activityInfo);
                                    int optionsIndex = BaseServiceHook.indexOfArgType(args, Bundle.class, 1);
                                    Bundle options = optionsIndex >= 0 ? (Bundle) args[optionsIndex] : null;
                                    DebugLog.info();
                                    // Same rule as the earlier branch: a request code with
                                    // NEW_TASK sends the result at once and is then dropped to -1.
                                    if (requestCode >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                                        if (resultTo != null) {
                                            SandboxManager.getInstance().sendActivityResult(resultTo, resultWho, requestCode);
                                        }
                                        requestCode = -1;
                                    }
                                    Intent resolvedIntent = SandboxManager.getInstance().resolveActivity(resultTo, intent, ri.activityInfo, options, requestCode);
                                    if (resolvedIntent == null && requestCode >= 0 && resultTo != null) {
                                        SandboxManager.getInstance().sendActivityResult(resultTo, resultWho, requestCode);
                                        DebugLog.info();
                                    }
                                    if (resolvedIntent == null) {
                                        applyThemeAnimation(args);
                                        setResult(Integer.valueOf(0));
                                        DebugLog.info();
                                        return true;
                                    }
                                    args[intentIndex] = resolvedIntent;
                                    if (requestCodeIndex >= 0) {
                                        args[requestCodeIndex] = requestCode;
                                    }
                                } else {
                                    String hostPackage = ri.activityInfo.packageName;
                                    if (TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage)) {
                                        return replyNegative();
                                    }
                                    Intent newIntent = new Intent(intent);
                                    ActivityManagerHook.rewriteImageCaptureUri(newIntent);
                                    ActivityManagerHook.rewriteDataUri(newIntent);
                                    ActivityManagerHook.rewriteSendStreams(newIntent);
                                    AppInviteContent.Builder.fixQQBrowserIntent(ri.activityInfo.packageName, newIntent);
                                    AppInviteContent.Builder.translateIntentUris(ClientProcess.getVuid(), context, newIntent);
                                    args[intentIndex] = newIntent;
                                }
                            }
                        }
                    }
                }
                handled = false;
            }
            return handled;
        }

        @Override
        protected final Object afterInvoke(Object proxy, Method method, Object[] args, Object object, Context context) {
            // Runs after every real call, but does nothing unless beforeInvoke recorded a caller
            // and target on this thread.
            applyThemeAnimation(args);
            return super.afterInvoke(proxy, method, args, object, context);
        }
    }

    /**
     * Leaves the IntentSender alone and packs the fill-in extras, options, calling process and
     * caller token into the fill-in intent under sandbox keys.
     */
    static final class StartActivityIntentSenderHook extends MethodHook {
        private StartActivityIntentSenderHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Needs the IntentSender at 1, an Intent or null at 2 and the caller token at 4; other
            // layouts are forwarded unchanged.
            if (!(args == null || args.length <= 4 || !(args[1] instanceof IntentSender) || ((args[2] != null && !(args[2] instanceof Intent)) || !(args[4] instanceof IBinder)))) {
                IBinder token = (IBinder) args[4];
                Intent intent = (Intent) args[2];
                // A null fill-in intent is replaced by an empty one so the sandbox extras have
                // somewhere to go.
                if (intent == null) {
                    intent = new Intent();
                    args[2] = intent;
                }
                Bundle bundle = null;
                // From API 16 with ten or more arguments, index 9 holds the options; when they are
                // null they are built from the caller activity's open animations.
                if (args.length >= 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (args[9] == null) {
                        SandboxManager.ActivityRecord ar = SandboxManager.getInstance().getActivityRecord(token);
                        if (ar != null && ar.activity != null) {
                            TypedValue outValue = new TypedValue();
                            if (ar.activity.getTheme().resolveAttribute(android.R.attr.windowAnimationStyle, outValue, true)) {
                                TypedArray animations = ar.activity.getTheme().obtainStyledAttributes(outValue.data,
                                        new int[]{android.R.attr.activityOpenEnterAnimation,
                                        android.R.attr.activityOpenExitAnimation});
                                // makeCustomAnimation takes its context from the initial
                                // application rather than from the caller activity.
                                args[9] = ActivityOptions.makeCustomAnimation(SandboxManager.getInstance().getInitialApplication().getBaseContext(), animations.getResourceId(0, 0), animations.getResourceId(1, 0)).toBundle();
                                animations.recycle();
                            }
                        }
                    }
                    if (args[9] instanceof Bundle) {
                        bundle = (Bundle) args[9];
                    }
                }
                Bundle oldExtras = intent.getExtras();
                if (oldExtras != null) {
                    // Existing extras are moved under one key, so they reach the receiving side as
                    // a single bundle.
                    intent.replaceExtras((Bundle) null);
                    intent.putExtra("_sandbox_|_fill_in_", oldExtras);
                }
                if (bundle != null) {
                    intent.putExtra("_sandbox_|_options_", bundle);
                }
                // putExtra is invoked by reflection to store binders, since Intent has no public
                // putExtra taking an IBinder.
                com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, "_sandbox_|_caller_process_", ClientProcess.getInstance().asBinder());
                com.melvabex.sandbox.r.android.content.Intent.putExtra.invoke(intent, "_sandbox_|_caller_activity_", token);
                DebugLog.info();
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class StartActivityWithConfigHook extends StartActivityHook {
        private StartActivityWithConfigHook() {
            super();
        }
    }

    static final class StartInstrumentationHook extends MethodHook {
        private StartInstrumentationHook() {
            super();
        }
    }

    static final class StartNextMatchingActivityHook extends MethodHook {
        private StartNextMatchingActivityHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Always false: no next matching activity is ever started.
            setResult(Boolean.valueOf(false));
            return true;
        }
    }

    static final class StartServiceHook extends ServiceHook {
        private StartServiceHook() {
            super();
        }

        @Override
        protected final boolean isBindingCall() {
            return false;
        }

        @Override
        protected final boolean replyHandled() {
            // A refused start answers null.
            setResult(null);
            return true;
        }

        @Override
        protected final Intent createProxyIntent(int slot, Intent intent, ServiceInfo servInfo) {
            // Unlike bind and peek, no service state is queried when the slot intent is built.
            return AppInviteContent.Builder.buildCurrentServiceIntent(slot, intent, servInfo);
        }
    }

    static final class StartVoiceActivityHook extends StartActivityHook {
        private StartVoiceActivityHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Only the package at index 0 is swapped; none of the parent's intent redirection
            // runs, because this beforeInvoke never calls it.
            if (!(args == null || args.length <= 0 || !(args[0] instanceof String))) {
                args[0] = context.getPackageName();
            }
            return false;
        }
    }

    static final class StopServiceHook extends MethodHook {
        private StopServiceHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Needs the Intent at 1 and a resolved type or null at 2; other layouts go to the
            // system.
            if (args == null || args.length <= 2 || !(args[1] instanceof Intent) || !(args[2] == null || (args[2] instanceof String))) {
                return super.beforeInvoke(proxy, method, args, context);
            }
            Intent intent = (Intent) args[1];
            String resolvedType = (String) args[2];
            if (resolvedType != null) {
                intent.setDataAndType(intent.getData(), resolvedType);
            }
            ActivityManagerHook.rewriteDataUri(intent);
            ResolveInfo ri = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DISABLED_COMPONENTS));
            if (!(ri == null || ri.serviceInfo == null)) {
                // Outside services reach the system, except those in the host package itself,
                // which are answered -1.
                if (!SandboxPackageManager.getInstance().hasPackage(ri.serviceInfo.packageName)) {
                    String hostPackage = ri.serviceInfo.packageName;
                    if (TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage)) {
                        setResult(Integer.valueOf(-1));
                        return true;
                    }
                } else if (ri.serviceInfo.isEnabled()) {
                    // Sandboxed services are stopped through the sandbox with start id -1; the
                    // reply is 1 on success, 0 otherwise.
                    setResult(Integer.valueOf(SandboxManager.getInstance().stopService(ri.serviceInfo.processName, new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name), -1) ? 1 : 0));
                    return true;
                } else {
                    // A disabled sandboxed service is answered 0 without a system call.
                    setResult(Integer.valueOf(0));
                    return true;
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class StopServiceTokenHook extends MethodHook {
        private StopServiceTokenHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            boolean stopped = true;
            if (args != null && args.length > 2 && (args[0] instanceof ComponentName) && (args[1] instanceof ServiceProxyManager.ServiceRecord) && (args[2] instanceof Integer)) {
                ComponentName className = (ComponentName) args[0];
                int startId = ((Integer) args[2]).intValue();
                // The explicit component is resolved through the host package manager to find its
                // process name.
                ResolveInfo ri = ActivityManagerHook.findFirstEnabled(context.getPackageManager().queryIntentServices(new Intent().setComponent(className), PackageManager.MATCH_DISABLED_COMPONENTS));
                if (ri != null && ri.serviceInfo != null) {
                    // The sandbox check uses the component's package, while the host check below
                    // uses the resolved package.
                    if (!SandboxPackageManager.getInstance().hasPackage(className.getPackageName())) {
                        String hostPackage = ri.serviceInfo.packageName;
                        // Non-host components, or any component while exiting, reach the system;
                        // host components otherwise get false.
                        if (!TextUtils.equals(ClientProcess.getHostedPackage(), hostPackage) || ClientProcess.isExiting()) {
                            return super.beforeInvoke(proxy, method, args, context);
                        }
                        setResult(Boolean.valueOf(false));
                        return true;
                    } else if (ri.serviceInfo.isEnabled()) {
                        // The sandbox stops the service with the caller's start id, and the reply
                        // is whether it stopped.
                        if (!SandboxManager.getInstance().stopService(ri.serviceInfo.processName, className, startId)) {
                            stopped = false;
                        }
                        setResult(Boolean.valueOf(stopped));
                        return true;
                    } else {
                        setResult(Boolean.valueOf(false));
                        return true;
                    }
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class UnbindBackupAgentHook extends MethodHook {
        private UnbindBackupAgentHook() {
            super();
        }
    }

    static final class UnbindFinishedHook extends MethodHook {
        private UnbindFinishedHook() {
            super();
        }
    }

    static final class UnbindServiceHook extends MethodHook {
        private UnbindServiceHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IServiceConnection))) {
                IServiceConnection conn = (IServiceConnection) args[0];
                if (conn != null) {
                    // args[0] is replaced by whatever unwrapConnection returns, and that same
                    // object is unbound in SandboxManager before the system call.
                    args[0] = ServiceProxyManager.getInstance().unwrapConnection(conn);
                    SandboxManager.getInstance().unbindService((IServiceConnection) args[0]);
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    static final class UnbroadcastIntentHook extends MethodHook {
        private UnbroadcastIntentHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 1 || !(args[1] instanceof Intent))) {
                Intent intent = (Intent) args[1];
                ActivityManagerHook.rewriteDataUri(intent);
                // Mirrors the targeting of BroadcastIntentHook, except that a shortcut intent is
                // substituted rather than consumed and nothing is blocked; the real call always
                // runs.
                Intent newIntent = SandboxManager.getInstance().handleShortcutIntent(intent);
                if (newIntent != null) {
                    args[1] = newIntent;
                } else {
                    ComponentName component = intent.getComponent();
                    String pkg = intent.getPackage();
                    if (component != null) {
                        if (SandboxPackageManager.getInstance().hasPackage(component.getPackageName())) {
                            args[1] = AppInviteContent.Builder.buildComponentIntent(component, intent);
                        }
                    } else if (pkg != null) {
                        if (SandboxPackageManager.getInstance().hasPackage(pkg)) {
                            args[1] = AppInviteContent.Builder.wrapIntentForCurrentUser(pkg, intent);
                        }
                    } else if (SandboxManager.getInstance().hasReceiverFor(intent)) {
                        args[1] = AppInviteContent.Builder.wrapIntentForCurrentUser(pkg, intent);
                    }
                }
            }
            return false;
        }
    }

    static final class UnregisterReceiverHook extends MethodHook {
        private UnregisterReceiverHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (!(args == null || args.length <= 0 || !(args[0] instanceof IInterface))) {
                // Removed from the sandbox first, then the system call unregisters it too.
                SandboxManager.getInstance().unregisterReceiver((IInterface) args[0]);
            }
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    final class UpdateConfigurationHook extends MethodHook {
        private UpdateConfigurationHook() {
            super();
        }

        @Override
        protected final boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Configuration changes never reach the system; the reply is null.
            setResult(null);
            return true;
        }
    }

    static final class ClearApplicationUserDataHook extends MethodHook {
        private ClearApplicationUserDataHook() {
            super();
        }
    }

    static final class StartActivityAndWaitHook extends StartActivityHook {
        private StartActivityAndWaitHook() {
            super();
        }
    }

    static final class StartActivityAsCallerHook extends StartActivityHook {
        private StartActivityAsCallerHook() {
            super();
        }
    }

    static final class StartActivityAsUserHook extends StartActivityHook {
        private StartActivityAsUserHook() {
            super();
        }
    }

    /**
     * tokenPackages is created after the base constructor and is read by
     * GetPackageForIntentSenderHook at call time.
     */
    protected ActivityManagerHook(Context context, IInterface baseInterface) {
        super(context, baseInterface);
        this.tokenPackages = new WeakHashMap<>();
    }

    @Override
    protected final boolean isEnabled() {
        return true;
    }

    /**
     * Returns the first entry whose activity or service info is enabled, or the first entry when
     * none is; null for a null or empty list. Example: [disabled A, enabled B] gives B; [disabled
     * A, disabled B] gives A, which callers detect through isEnabled.
     */
    static ResolveInfo findFirstEnabled(List<ResolveInfo> ris) {
        if (ris == null || ris.size() == 0) {
            return null;
        }
        ResolveInfo firstEnabled = ris.get(0);
        int i = 0;
        while (i < ris.size()) {
            ResolveInfo ri = ris.get(i);
            if ((ri.activityInfo != null && ri.activityInfo.isEnabled()) || (ri.serviceInfo != null && ri.serviceInfo.isEnabled())) {
                return ri;
            }
            i++;
        }
        return firstEnabled;
    }

    /**
     * Only file: URIs with a non-null path are mapped, through NativeUtils.b; any other URI, and
     * null, gives null.
     */
    private static String uriToSandboxPath(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        String path = uri.getPath();
        if (path != null) {
            return NativeUtils.b(path);
        }
        return null;
    }

    /**
     * True only for an explicit component in the host package whose class name parseSandboxIndex
     * accepts with an index of 0 or more; implicit intents are never own components.
     */
    static boolean isOwnComponent(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            String pkg = cn.getPackageName();
            if (TextUtils.equals(ClientProcess.getHostedPackage(), pkg)) {
                if (AppInviteContent.Builder.parseSandboxIndex(cn.getClassName()) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies to image capture only: rewrites the "output" extra and, from API 16, every file URI
     * item in the clip data.
     */
    static void rewriteImageCaptureUri(Intent intent) {
        if ("android.media.action.IMAGE_CAPTURE".equals(intent.getAction())) {
            String path = uriToSandboxPath((Uri) intent.getParcelableExtra("output"));
            if (path != null) {
                intent.putExtra("output", Uri.fromFile(new File(path)));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ClipData clipData = intent.getClipData();
                // Only clip data that declares text/uri-list is rebuilt.
                if (clipData != null && clipData.getItemCount() > 0 && clipData.getDescription().hasMimeType("text/uri-list")) {
                    ClipData.Item[] clipItems = new ClipData.Item[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        path = uriToSandboxPath(item.getUri());
                        if (path != null) {
                            // A mapped item keeps its text, HTML text and intent with the new URI;
                            // unmapped items are reused as they are.
                            clipItems[i] = new ClipData.Item(item.getText(), item.getHtmlText(), item.getIntent(), Uri.fromFile(new File(path)));
                        } else {
                            clipItems[i] = item;
                        }
                    }
                    // ClipData needs its first item at construction, so item 0 goes to the
                    // constructor and the rest are added in order.
                    ClipData newClipData = new ClipData(clipData.getDescription(), clipItems[0]);
                    for (int i2 = 1; i2 < clipData.getItemCount(); i2++) {
                        newClipData.addItem(clipItems[i2]);
                    }
                    intent.setClipData(newClipData);
                }
            }
        }
    }

    /**
     * The data URI is replaced only when the mapped path differs from the URI's own path;
     * setDataAndType keeps the intent's type, which setData alone would clear.
     */
    static void rewriteDataUri(Intent intent) {
        Uri origUri = intent.getData();
        String path = uriToSandboxPath(origUri);
        if (path != null && !TextUtils.equals(path, origUri.getPath())) {
            intent.setDataAndType(Uri.fromFile(new File(path)), intent.getType());
        }
    }

    /**
     * ACTION_SEND with a type whose lowercase form starts with one of BuildFlags.mimePrefixes gets
     * its EXTRA_STREAM file URI mapped and the "_sandbox_|from_inner" extra set; e.g. a type
     * "Image/PNG" is compared as "image/png".
     */
    static void rewriteSendStreams(Intent intent) {
        boolean mediaType = false;
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND) && intent.getType() != null) {
            Iterator it = BuildFlags.mimePrefixes.iterator();
            while (it.hasNext()) {
                if (intent.getType().toLowerCase().startsWith((String) it.next())) {
                    mediaType = true;
                    break;
                }
            }
        }
        if (mediaType) {
            Object obj = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (obj instanceof Uri) {
                String path = uriToSandboxPath((Uri) obj);
                if (path != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path))).putExtra("_sandbox_|from_inner", true);
                }
            }
        }
    }

    /**
     * Keys are the activity manager method names; checkPermission and checkPermissionWithToken
     * share one hook type, and a few hooks are added only from certain API levels.
     */
    @Override
    protected final void registerHooks() {
        hooks.put("startActivity", new StartActivityHook());
        hooks.put("startActivityAsUser", new StartActivityAsUserHook());
        hooks.put("startActivityAsCaller", new StartActivityAsCallerHook());
        hooks.put("startActivityAndWait", new StartActivityAndWaitHook());
        hooks.put("startActivityWithConfig", new StartActivityWithConfigHook());
        hooks.put("startActivityIntentSender", new StartActivityIntentSenderHook());
        hooks.put("startVoiceActivity", new StartVoiceActivityHook());
        hooks.put("startNextMatchingActivity", new StartNextMatchingActivityHook());
        hooks.put("startActivityFromRecents", new StartActivityFromRecentsHook());
        hooks.put("finishActivity", new FinishActivityHook());
        hooks.put("registerReceiver", new RegisterReceiverHook());
        hooks.put("unregisterReceiver", new UnregisterReceiverHook());
        hooks.put("finishReceiver", new FinishReceiverHook());
        hooks.put("broadcastIntent", new BroadcastIntentHook());
        hooks.put("unbroadcastIntent", new UnbroadcastIntentHook());
        hooks.put("getCallingPackage", new GetCallingPackageHook());
        hooks.put("getCallingActivity", new GetCallingActivityHook());
        hooks.put("getAppTasks", new GetAppTasksHook());
        hooks.put("addAppTask", new AddAppTaskHook());
        hooks.put("getTasks", new GetTasksHook());
        hooks.put("getRecentTasks", new GetRecentTasksHook());
        hooks.put("getServices", new GetServicesHook());
        hooks.put("getProcessesInErrorState", new GetProcessesInErrorStateHook());
        hooks.put("getContentProvider", new GetContentProviderHook());
        hooks.put("getContentProviderExternal", new GetContentProviderExternalHook());
        hooks.put("removeContentProvider", new RemoveContentProviderHook());
        hooks.put("removeContentProviderExternal", new RemoveContentProviderExternalHook());
        hooks.put("publishContentProviders", new PublishContentProvidersHook());
        hooks.put("getRunningServiceControlPanel", new GetRunningServiceControlPanelHook());
        hooks.put("startService", new StartServiceHook());
        hooks.put("stopService", new StopServiceHook());
        hooks.put("stopServiceToken", new StopServiceTokenHook());
        hooks.put("setServiceForeground", new SetServiceForegroundHook());
        hooks.put("bindService", new BindServiceHook());
        hooks.put("unbindService", new UnbindServiceHook());
        hooks.put("publishService", new PublishServiceHook());
        hooks.put("unbindFinished", new UnbindFinishedHook());
        hooks.put("peekService", new PeekServiceHook());
        hooks.put("bindBackupAgent", new BindBackupAgentHook());
        hooks.put("backupAgentCreated", new BackupAgentCreatedHook());
        hooks.put("unbindBackupAgent", new UnbindBackupAgentHook());
        hooks.put("killApplicationProcess", new KillApplicationProcessHook());
        hooks.put("startInstrumentation", new StartInstrumentationHook());
        hooks.put("getActivityClassForToken", new GetActivityClassForTokenHook());
        hooks.put("getPackageForToken", new PackageForTokenHook());
        hooks.put("getIntentSender", new GetIntentSenderHook());
        hooks.put("clearApplicationUserData", new ClearApplicationUserDataHook());
        hooks.put("handleIncomingUser", new HandleIncomingUserHook());
        hooks.put("grantUriPermission", new GrantUriPermissionHook());
        hooks.put("getPersistedUriPermissions", new GetPersistedUriPermissionsHook());
        hooks.put("killBackgroundProcesses", new KillBackgroundProcessesHook());
        hooks.put("forceStopPackage", new ForceStopPackageHook());
        hooks.put("getRunningAppProcesses", new GetRunningAppProcessesHook());
        hooks.put("getRunningExternalApplications", new GetRunningExternalApplicationsHook());
        hooks.put("getMyMemoryState", new GetMyMemoryStateHook());
        hooks.put("crashApplication", new CrashApplicationHook());
        hooks.put("grantUriPermissionFromOwner", new GrantUriPermissionFromOwnerHook());
        hooks.put("checkGrantUriPermission", new CheckGrantUriPermissionHook());
        hooks.put("startActivities", new StartActivitiesHook());
        hooks.put("getPackageScreenCompatMode", new GetPackageScreenCompatHook());
        hooks.put("setPackageScreenCompatMode", new SetPackageScreenCompatHook());
        hooks.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook());
        hooks.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook());
        hooks.put("navigateUpTo", new NavigateUpToHook());
        hooks.put("serviceDoneExecuting", new ServiceDoneExecutingHook());
        hooks.put("setTaskDescription", new SetTaskDescriptionHook());
        hooks.put("getPackageForIntentSender", new GetPackageForIntentSenderHook());
        hooks.put("getIntentForIntentSender", new GetIntentForIntentSenderHook());
        hooks.put("checkPermission", new CheckPermissionHook());
        hooks.put("checkPermissionWithToken", new CheckPermissionHook());
        hooks.put("updateConfiguration", new UpdateConfigurationHook());
        // isUserRunning from API 17, getCurrentUser from API 16 and addPackageDependency from API
        // 21; below those levels the calls are not intercepted here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            hooks.put("isUserRunning", new IsUserRunningHook());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hooks.put("getCurrentUser", new GetCurrentUserHook());
        }
        hooks.put("setAppLockedVerifying", new AppLockedVerifyHook());
        hooks.put("handleApplicationCrash", new ApplicationCrashHook());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hooks.put("addPackageDependency", new AddPackageDependencyHook());
        }
    }
}
