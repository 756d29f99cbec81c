package com.ixtatec.assistant;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Makes a sandboxed app's notification showable when the host posts it: the system only knows the
 * host, so icons that name the app's resources are turned into bitmaps drawn from the app's own
 * resources, and custom views, which the system UI could not inflate from the app, are dropped.
 */
public final class NotificationRewriter {

    private NotificationRewriter() {
    }

    /**
     * @param ongoing marks the notification ongoing and not clearable, as a foreground service's
     */
    public static Notification rewriteNotification(Context context, String pkg, Notification notification, boolean ongoing) {
        Application app = SandboxManager.getInstance() != null ? SandboxManager.getInstance().getApplication(pkg) : null;
        Context appContext = app != null ? app : context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon small = toBitmapIcon(appContext, pkg, notification.getSmallIcon());
            if (small != null) {
                notification.setSmallIcon(small);
            }
            Icon large = toBitmapIcon(appContext, pkg, notification.getLargeIcon());
            if (large != null) {
                notification.extras.putParcelable(Notification.EXTRA_LARGE_ICON, large);
            }
        }
        if (notification.contentView != null && pkg.equals(notification.contentView.getPackage())) {
            notification.contentView = null;
        }
        if (notification.bigContentView != null && pkg.equals(notification.bigContentView.getPackage())) {
            notification.bigContentView = null;
        }
        if (notification.headsUpContentView != null && pkg.equals(notification.headsUpContentView.getPackage())) {
            notification.headsUpContentView = null;
        }
        if (ongoing) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        }
        return notification;
    }

    /**
     * The same rewrite for the notification the app posts under id and tag.
     */
    public static Notification rewriteNotificationWithId(Context context, String pkg, int id, String tag,
            Notification notification, boolean ongoing) {
        return rewriteNotification(context, pkg, notification, ongoing);
    }

    /**
     * A bitmap icon drawn from a resource icon of pkg, or null when the icon needs no change.
     */
    private static Icon toBitmapIcon(Context appContext, String pkg, Icon icon) {
        if (icon == null || icon.getType() != Icon.TYPE_RESOURCE || !pkg.equals(icon.getResPackage())) {
            return null;
        }
        try {
            Drawable drawable = appContext.getResources().getDrawable(icon.getResId(), null);
            Bitmap bitmap = SandboxManager.createIconBitmap(drawable, appContext);
            return bitmap != null ? Icon.createWithBitmap(bitmap) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
