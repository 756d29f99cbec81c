/*
 * Holds one posted notification with its id, tag, user id and package, and builds a key from those
 * four values. Instances sort by the notification's when timestamp, newest first.
 */
package com.melvabex.sandbox.notify.statusbar;

import android.app.Notification;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import com.ixtatec.assistant.HostPackageManager;

public final class AltStatusBarNotification implements Comparable {

    private int id;
    private String tag;
    private int userId;
    private String pkg;

    private Notification notification;
    private String key;

    public AltStatusBarNotification(Context context, int id, String tag, int userId, String pkg, Notification notification) throws PackageManager.NameNotFoundException {
        this.id = id;
        this.tag = tag;
        this.userId = userId;
        this.pkg = pkg;
        this.notification = notification;

        new SandboxContext(context, id);
        // For example, id 7, a null tag, user 0 and package "a.b" give "7|null|0|a.b", since
        // String.format writes a null tag as "null".
        this.key = String.format("%d|%s|%d|%s", this.id, this.tag, this.userId, this.pkg);
    }

    public final int getId() {
        return this.id;
    }

    public final String getTag() {
        return this.tag;
    }

    public final int getUserId() {
        return this.userId;
    }

    @Override
    public final int compareTo(Object t0) {
        long j = this.notification.when;
        long j2 = ((AltStatusBarNotification) t0).notification.when;
        // A larger timestamp sorts first: this at 200 against another at 100 gives -1. Any
        // argument of another type throws ClassCastException.
        return j2 < j ? -1 : j2 == j ? 0 : 1;
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final Notification getNotification() {
        return this.notification;
    }

    public final String getKey() {
        return this.key;
    }

    /**
     * Wraps a context so that getPackageManager returns a HostPackageManager built for the given
     * user id. Every other call goes to the wrapped context.
     */
    public static class SandboxContext extends ContextWrapper {

        private HostPackageManager packageManager;

        public SandboxContext(Context context, int userId) {
            super(context);
            packageManager = new HostPackageManager(context, userId);
        }

        @Override
        public PackageManager getPackageManager() {
            return packageManager;
        }
    }
}
