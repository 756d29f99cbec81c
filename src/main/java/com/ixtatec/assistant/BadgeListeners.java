package com.ixtatec.assistant;

import android.content.ContentValues;
import android.os.Bundle;

/**
 * Holds the listeners that move a sandboxed app's launcher badge onto the host's icon, one per
 * badge provider: TeslaUnread's "tag", Samsung's "package"/"class" columns and Huawei's
 * "package"/"class" call extras.
 */
public final class BadgeListeners {

    private BadgeListeners() {
    }

    /**
     * Rewrites, in place, the arguments of one badge provider call that names a sandboxed app.
     */
    public abstract static class BadgeListener {
        /**
         * @return true when the call named a sandboxed app and now names the host's launcher
         *     activity
         */
        public abstract boolean onBadgeCall(Object[] args, String hostPackage, String hostClass);

        static boolean isSandboxed(String packageName) {
            SandboxPackageManager manager = SandboxPackageManager.getInstance();
            return packageName != null && manager != null && manager.hasPackage(packageName);
        }
    }

    /**
     * TeslaUnread (com.teslacoilsw.notifier): rows carry "tag" = "package/activity".
     */
    public static final class TagCountBadgeListener extends BadgeListener {
        @Override
        public boolean onBadgeCall(Object[] args, String hostPackage, String hostClass) {
            boolean changed = false;
            for (Object arg : args) {
                if (arg instanceof ContentValues) {
                    String tag = ((ContentValues) arg).getAsString("tag");
                    int slash = tag != null ? tag.indexOf('/') : -1;
                    if (isSandboxed(slash > 0 ? tag.substring(0, slash) : tag)) {
                        ((ContentValues) arg).put("tag", hostPackage + "/" + hostClass);
                        changed = true;
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Samsung (com.sec.badge): rows carry "package" and "class"; selections name the package.
     */
    public static final class BadgeCountListener extends BadgeListener {
        @Override
        public boolean onBadgeCall(Object[] args, String hostPackage, String hostClass) {
            boolean changed = false;
            for (Object arg : args) {
                if (arg instanceof ContentValues && isSandboxed(((ContentValues) arg).getAsString("package"))) {
                    ((ContentValues) arg).put("package", hostPackage);
                    ((ContentValues) arg).put("class", hostClass);
                    changed = true;
                } else if (arg instanceof String[]) {
                    String[] selectionArgs = (String[]) arg;
                    for (int i = 0; i < selectionArgs.length; i++) {
                        if (isSandboxed(selectionArgs[i])) {
                            selectionArgs[i] = hostPackage;
                            changed = true;
                        }
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Huawei (com.huawei.android.launcher.settings): "change_badge" calls carry "package" and
     * "class" extras.
     */
    public static final class DefaultBadgeListener extends BadgeListener {
        @Override
        public boolean onBadgeCall(Object[] args, String hostPackage, String hostClass) {
            boolean changed = false;
            for (Object arg : args) {
                if (arg instanceof Bundle && isSandboxed(((Bundle) arg).getString("package"))) {
                    ((Bundle) arg).putString("package", hostPackage);
                    ((Bundle) arg).putString("class", hostClass);
                    changed = true;
                }
            }
            return changed;
        }
    }
}
