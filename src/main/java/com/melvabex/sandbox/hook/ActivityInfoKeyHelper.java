package com.melvabex.sandbox.hook;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.IBinder;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.DeviceInfo;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.StyleCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity manager's record of the sandboxed activities: it turns a start request into the
 * intent of a stub activity in the target's process (started on demand) and keeps the activities
 * the stubs report, grouped by task, for the task queries.
 */
public final class ActivityInfoKeyHelper {

    /** Theme attributes of a floating or translucent window (ascending, as obtainStyledAttributes needs). */
    private static final int[] WINDOW_STYLE = {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent};

    private final AltActivityManagerService service;
    /** Live sandboxed activities by token, oldest first. */
    private final Map<IBinder, ActivityEntry> activities = new LinkedHashMap<>();

    public ActivityInfoKeyHelper(AltActivityManagerService service) {
        this.service = service;
    }

    /** The key activities of one task share: the task affinity, or the package when it has none. */
    public static String buildKey(ActivityInfo info) {
        // A null affinity groups the activity with the rest of its package.
        return info.taskAffinity != null ? info.taskAffinity : info.packageName;
    }

    /**
     * The intent that starts the stub standing in for the activity, in the process the activity
     * runs in (started if needed); null when no process could be had.
     */
    public Intent prepareActivityIntent(int vuid, AltActivityManagerService.ProcessRecord caller, IBinder resultTo,
            Intent intent, ActivityInfo info, Bundle options, int requestCode) {
        String processName = DeviceInfo.joinIfRelative(info.processName, info.packageName);
        int vpid = service.startProcess(vuid, info.packageName, processName, true,
                "Activity " + info.packageName + "/" + info.name);
        // A negative vpid means no process could be started. The caller gets null and nothing is
        // recorded.
        if (vpid < 0) {
            return null;
        }
        String callerPackage = caller != null ? caller.initPackage : null;
        String callerActivity = null;
        Intent taskRoot = null;
        synchronized (activities) {
            // Only a resultTo that is a recorded activity gives a caller activity and a task root.
            // Otherwise the new intent serves as its own task root.
            ActivityEntry from = resultTo != null ? activities.get(resultTo) : null;
            if (from != null) {
                callerActivity = from.component.getClassName();
                taskRoot = from.taskRoot;
            }
        }
        return AppInviteContent.Builder.buildActivityLaunchIntent(vuid, vpid, intent, callerPackage, callerActivity,
                info, buildKey(info), taskRoot != null ? taskRoot : intent, isDialog(info), intent.getFlags());
    }

    public Intent[] prepareActivityIntents(int vuid, AltActivityManagerService.ProcessRecord caller, IBinder resultTo,
            Intent[] intents, ActivityInfo[] infos, Bundle options) {
        Intent[] result = new Intent[intents.length];
        for (int i = 0; i < intents.length; i++) {
            result[i] = prepareActivityIntent(vuid, caller, resultTo, intents[i], infos[i], options, -1);
            // One failure makes the whole batch null. Processes already started for earlier
            // intents stay up.
            if (result[i] == null) {
                return null;
            }
        }
        return result;
    }

    /** Floating or translucent activities get the dialog-styled stub, so what is behind stays visible. */
    private static boolean isDialog(ActivityInfo info) {
        StyleCache cache = StyleCache.getInstance();
        StyleCache.StyleHolder holder = cache != null
                ? cache.obtainStyledAttributes(info.packageName, info.getThemeResource(), WINDOW_STYLE) : null;
        // No style cache, or no styled attributes, counts as not floating or translucent.
        if (holder == null || holder.typedArray == null) {
            return false;
        }
        TypedArray a = holder.typedArray;
        // The indices follow WINDOW_STYLE: 0 is windowIsFloating and 1 is windowIsTranslucent.
        return a.getBoolean(0, false) || a.getBoolean(1, false);
    }

    public void onActivityCreated(AltActivityManagerService.ProcessRecord process, IBinder token, ComponentName component,
            int flags, int launchMode, String key, String affinity, int taskId, Intent taskRoot, int clearTarget, int theme) {
        synchronized (activities) {
            // Putting an existing token again replaces its entry but keeps its place in the map's
            // order.
            activities.put(token, new ActivityEntry(process, component, taskId, taskRoot));
        }
    }

    /** A stub shown again keeps its record; one that is hidden for good (finished or destroyed) leaves it. */
    public void setActivityVisible(IBinder token, boolean visible) {
        synchronized (activities) {
            ActivityEntry entry = activities.get(token);
            if (entry != null) {
                entry.visible = visible;
                if (!visible) {
                    // After removal, a later call with visible true finds no entry and does
                    // nothing.
                    activities.remove(token);
                }
            }
        }
    }

    /** Drops the activities of processes that died or were killed. */
    public void updateProcessState() {
        synchronized (activities) {
            Iterator<ActivityEntry> it = activities.values().iterator();
            while (it.hasNext()) {
                if (it.next().process.killed) {
                    it.remove();
                }
            }
        }
    }

    /** Forgets the activity, or its whole task; answers how many records went. */
    public int finishActivity(int vuid, IBinder token, int pid, boolean finishTask) {
        int count = 0;
        synchronized (activities) {
            ActivityEntry entry = activities.get(token);
            // An unknown token, or one owned by another uid, finishes nothing and returns 0.
            if (entry == null || entry.process.uid != vuid) {
                return 0;
            }
            Iterator<ActivityEntry> it = activities.values().iterator();
            while (it.hasNext()) {
                ActivityEntry e = it.next();
                // Task removal matches on taskId alone.
                if (e == entry || (finishTask && e.taskId == entry.taskId)) {
                    it.remove();
                    count++;
                }
            }
        }
        return count;
    }

    public List<ActivityManager.RunningTaskInfo> getTasks(int vuid, int maxNum) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        synchronized (activities) {
            for (ActivityEntry entry : activities.values()) {
                // Tasks come in the order of their oldest recorded activity. If maxNum is zero or
                // less, the list is empty.
                if (entry.process.uid == vuid && findTask(tasks, entry.taskId) == null && tasks.size() < maxNum) {
                    tasks.add(taskOf(vuid, entry.taskId));
                }
            }
        }
        return tasks;
    }

    public List<ActivityManager.RecentTaskInfo> getRecentTasks(int vuid, int maxNum, int flags) {
        List<ActivityManager.RecentTaskInfo> recent = new ArrayList<>();
        // Recent tasks are built from the running ones, so only live records appear, and
        // persistentId equals id.
        for (ActivityManager.RunningTaskInfo task : getTasks(vuid, maxNum)) {
            ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
            info.id = info.persistentId = task.id;
            info.baseActivity = task.baseActivity;
            info.topActivity = task.topActivity;
            info.numActivities = task.numActivities;
            recent.add(info);
        }
        return recent;
    }

    public ActivityManager.RunningTaskInfo getTaskInfo(int vuid, IBinder token) {
        synchronized (activities) {
            ActivityEntry entry = activities.get(token);
            // Null for an unknown token or one of another uid.
            return entry != null && entry.process.uid == vuid ? taskOf(vuid, entry.taskId) : null;
        }
    }

    public ComponentName getTopActivity(int vuid) {
        ComponentName top = null;
        synchronized (activities) {
            for (ActivityEntry entry : activities.values()) {
                // The last match wins, which is the newest record of the uid in map order.
                if (entry.process.uid == vuid && entry.visible) {
                    top = entry.component;
                }
            }
        }
        return top;
    }

    public void dump(StringBuffer out) {
        synchronized (activities) {
            for (ActivityEntry entry : activities.values()) {
                out.append("vuid=").append(entry.process.uid).append(" task=").append(entry.taskId)
                        .append(' ').append(entry.component.flattenToShortString()).append('\n');
            }
        }
    }

    private static ActivityManager.RunningTaskInfo findTask(List<ActivityManager.RunningTaskInfo> tasks, int taskId) {
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.id == taskId) {
                return task;
            }
        }
        return null;
    }

    /** The task's base is its oldest activity, its top the newest; caller holds the lock. */
    private ActivityManager.RunningTaskInfo taskOf(int vuid, int taskId) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = taskId;
        for (ActivityEntry entry : activities.values()) {
            if (entry.process.uid == vuid && entry.taskId == taskId) {
                // The map keeps insertion order, so the first match is the oldest.
                if (task.baseActivity == null) {
                    task.baseActivity = entry.component;
                }
                task.topActivity = entry.component;
                task.numActivities++;
            }
        }
        return task;
    }

    /**
     * One live sandboxed activity as reported by its stub.
     */
    private static final class ActivityEntry {
        final AltActivityManagerService.ProcessRecord process;
        final ComponentName component;
        final int taskId;
        final Intent taskRoot;
        boolean visible = true;

        ActivityEntry(AltActivityManagerService.ProcessRecord process, ComponentName component, int taskId, Intent taskRoot) {
            this.process = process;
            this.component = component;
            this.taskId = taskId;
            this.taskRoot = taskRoot;
        }
    }
}
