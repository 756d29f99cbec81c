package com.melvabex.sandbox.hook;

import android.app.Notification;
import android.content.Context;
import android.os.IInterface;

import com.ixtatec.assistant.NotificationRewriter;
import com.ixtatec.assistant.SandboxManager;
import com.melvabex.sandbox.s.service.AltNotificationRecord;

import java.lang.reflect.Method;

/**
 * Hooks the "notification" service (INotificationManager): a sandboxed app's notification is
 * rewritten for the host, recorded by the sandbox's notification manager, and posted or cancelled
 * as the host under the id the sandbox gave it; toasts and channels carry the host package.
 */
final class NotificationHookHandler extends BaseServiceHook {

    NotificationHookHandler(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        // Enqueue and cancel need their own hooks because the notification id must be translated.
        // The other methods only need the package swap.
        hooks.put("enqueueNotificationWithTag", new EnqueueHook());
        hooks.put("cancelNotificationWithTag", new CancelHook());
        hookCallingPackage("cancelAllNotifications", "enqueueToast", "enqueueTextToast", "cancelToast", "finishToken",
                "areNotificationsEnabled", "areNotificationsEnabledForPackage", "getPackageImportance",
                "createNotificationChannelGroups", "createNotificationChannels", "getNotificationChannel",
                "getNotificationChannels", "deleteNotificationChannel", "getNotificationChannelGroup",
                "getNotificationChannelGroups", "deleteNotificationChannelGroup", "getActiveNotifications",
                "getAppActiveNotifications", "getNotificationPolicy", "isNotificationPolicyAccessGranted");
    }

    /**
     * enqueueNotificationWithTag(pkg, opPkg, tag, id, notification, ...).
     */
    static final class EnqueueHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // Checking types as well as length lets other call shapes skip the rewrite while still
            // getting the package swap below.
            if (args != null && args.length > 4 && args[0] instanceof String && args[3] instanceof Integer
                    && args[4] instanceof Notification && isSandboxedPackage((String) args[0])) {
                String pkg = (String) args[0];
                String tag = (String) args[2];
                int id = (Integer) args[3];
                Notification notification = NotificationRewriter.rewriteNotificationWithId(context, pkg, id, tag,
                        (Notification) args[4], false);
                AltNotificationRecord record = SandboxManager.getInstance().enqueueNotification(pkg, id, tag, notification, null, null);
                if (record != null) {
                    // The host posts under the id the sandbox recorded. With no record, the app's
                    // own id is used.
                    args[3] = record.realId;
                }
                // The rewritten notification is posted even when no record was made.
                args[4] = notification;
            }
            // This runs for every call, including ones that failed the checks above, so sandboxed
            // package names always reach the system as the host package.
            replaceSandboxedPackages(args, context.getPackageName());
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * cancelNotificationWithTag(pkg, opPkg, tag, id, ...).
     */
    static final class CancelHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            if (args != null && args.length > 3 && args[0] instanceof String && args[3] instanceof Integer
                    && isSandboxedPackage((String) args[0])) {
                // The record is looked up by the same package, id and tag the enqueue used, so the
                // cancel reaches the id the notification was posted under. Without a record, the
                // app's id is passed unchanged.
                AltNotificationRecord record = SandboxManager.getInstance().getNotificationRecord((String) args[0],
                        (Integer) args[3], (String) args[2]);
                if (record != null) {
                    args[3] = record.realId;
                }
            }
            replaceSandboxedPackages(args, context.getPackageName());
            return super.beforeInvoke(proxy, method, args, context);
        }
    }
}
