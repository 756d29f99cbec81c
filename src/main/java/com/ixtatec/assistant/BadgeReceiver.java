package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melvabex.sandbox.core.client.ClientProcess;

/**
 * Takes the launcher-badge broadcasts a sandboxed app sends for itself and sends them again for
 * the host's launcher icon, since launchers only know the host.
 */
public final class BadgeReceiver {
    /**
     * Per launcher: the action, the extra naming the package (or the flattened component when no
     * class extra follows), and the extra naming the activity class.
     */
    private static final String[][] BADGES = {
            {"android.intent.action.BADGE_COUNT_UPDATE", "badge_count_package_name", "badge_count_class_name"},
            {"com.sonyericsson.home.action.UPDATE_BADGE", "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                    "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME"},
            {"com.htc.launcher.action.UPDATE_SHORTCUT", "packagename", null},
            {"com.htc.launcher.action.SET_NOTIFICATION", "com.htc.launcher.extra.COMPONENT", null},
            {"com.anddoes.launcher.COUNTER_CHANGED", "package", "class"},
            {"org.adw.launcher.counter.SEND", "PNAME", "CNAME"},
            {"com.oppo.unsettledevent", "pakeageName", null},
            {"android.intent.action.APPLICATION_MESSAGE_UPDATE", "android.intent.extra.update_application_component_name", null},
    };

    private BadgeReceiver() {
    }

    /**
     * @return true when the intent was a badge broadcast of a sandboxed app, which must then not
     *     be sent as it is
     */
    public static boolean dispatch(Intent intent) {
        for (String[] badge : BADGES) {
            // The first entry whose action matches decides; later entries with the same action are
            // never tried.
            if (!badge[0].equals(intent.getAction())) {
                continue;
            }
            String value = intent.getStringExtra(badge[1]);
            // A value with a '/' after its first character is read as a flattened component
            // ("pkg/cls" gives package pkg). Any other value is taken as a package name.
            ComponentName named = value != null && value.indexOf('/') > 0 ? ComponentName.unflattenFromString(value) : null;
            String pkg = named != null ? named.getPackageName() : value;
            SandboxPackageManager packages = SandboxPackageManager.getInstance();
            // With false, the caller sends the broadcast unchanged. That happens when it names no
            // sandboxed package or the sandbox package manager is not up.
            if (pkg == null || packages == null || !packages.hasPackage(pkg)) {
                return false;
            }
            Context context = SandboxManager.getInstance().getContext();
            // The host's launcher activity stands in for the sandboxed app.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(ClientProcess.getHostedPackage());
            if (launch != null && launch.getComponent() != null) {
                ComponentName host = launch.getComponent();
                Intent hostIntent = new Intent(intent);
                // Keeps the form of the original value: a flattened component if one was sent,
                // otherwise the package name.
                hostIntent.putExtra(badge[1], named != null ? host.flattenToString() : host.getPackageName());
                if (badge[2] != null) {
                    hostIntent.putExtra(badge[2], host.getClassName());
                }
                context.sendBroadcast(hostIntent);
            }
            // True even when the host has no launch intent, so the broadcast is then dropped with
            // no replacement sent.
            return true;
        }
        return false;
    }
}
