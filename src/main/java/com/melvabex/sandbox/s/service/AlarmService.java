package com.melvabex.sandbox.s.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.notify.statusbar.AltStatusBarNotification;
import com.melvabex.sandbox.notify.statusbar.NotificationStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The sandbox's notification manager (named after its place in the activity manager). It records
 * every notification a sandboxed app posts, with a host id unique across users and packages, keeps
 * it in NotificationStore, and cancels the host notifications of a package, a component or a
 * dead client. The records outlive the core process (as the host's notifications do) in
 * notifications.ini: int 1, int nextRealId, int n, n AltNotificationRecord.
 */
public final class AlarmService {
    private final Context context;
    private final Map<String, Entry> records = new HashMap<>();
    private final File file = SandboxPackageManager.getFileInSandbox("notifications.ini");
    /**
     * Host ids start at 1 and only grow. The counter is saved with the records, so ids are not
     * reused after a restart.
     */
    private int nextRealId = 1;

    /** A recorded notification with the component and client that posted it. */
    private static final class Entry {
        AltNotificationRecord record;
        ComponentName component;
        IBinder client;
    }

    public AlarmService(AltActivityManagerService service) {
        this.context = service.getContext();
        load();
    }

    private void load() {
        ParcelFile.load(file, parcel -> {
            // The leading int, written as 1, is read and ignored.
            parcel.readInt();
            nextRealId = parcel.readInt();
            for (int n = parcel.readInt(); n > 0; n--) {
                Entry entry = new Entry();
                entry.record = AltNotificationRecord.CREATOR.createFromParcel(parcel);
                // component and client are not saved. Loaded entries have neither, so onClientDied
                // never matches them, and remove treats them as non-foreground.
                records.put(key(entry.record.vuid, entry.record.packageName, entry.record.id, entry.record.tag), entry);
            }
        });
    }

    /** Callers hold the records lock. */
    private void save() {
        ParcelFile.save(file, parcel -> {
            parcel.writeInt(1);
            parcel.writeInt(nextRealId);
            parcel.writeInt(records.size());
            for (Entry entry : records.values()) {
                entry.record.writeToParcel(parcel, 0);
            }
        });
    }

    private static String key(int vuid, String pkg, int id, String tag) {
        // For example, key(0, "com.app", 5, null) gives "0|com.app|5|null".
        return vuid + "|" + pkg + "|" + id + "|" + tag;
    }

    public AltNotificationRecord getRecord(int vuid, String pkg, int id, String tag) {
        synchronized (records) {
            Entry entry = records.get(key(vuid, pkg, id, tag));
            return entry == null ? null : entry.record;
        }
    }

    public AltNotificationRecord enqueue(int vuid, String pkg, int id, String tag, Notification notification, ComponentName component, IBinder client) {
        Entry entry;
        synchronized (records) {
            String key = key(vuid, pkg, id, tag);
            entry = records.get(key);
            // A new (user, package, id, tag) takes the next host id and is saved at once. A repost
            // keeps its host id and needs no save.
            if (entry == null) {
                entry = new Entry();
                entry.record = new AltNotificationRecord(vuid, pkg, id, tag, nextRealId++);
                records.put(key, entry);
                save();
            }
            // component and client are refreshed on every post and kept only in memory.
            entry.component = component;
            entry.client = client;
        }
        // A null notification records the id without adding anything to NotificationStore.
        if (notification != null) {
            try {
                NotificationStore.getInstance(context).add(new AltStatusBarNotification(context, id, tag, vuid, pkg, notification));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return entry.record;
    }

    /** Cancels every notification of the package; foreground-service ones only when withForeground. */
    public void cancelAll(int vuid, String pkg, boolean withForeground) {
        remove(vuid, pkg, null, null, withForeground);
    }

    /** Cancels the notifications posted by the component (a service leaving the foreground). */
    public void removeForComponent(int vuid, ComponentName component, boolean withForeground) {
        remove(vuid, component.getPackageName(), component, null, withForeground);
    }

    /** Cancels the notifications of a client process that died. */
    public void onClientDied(IBinder client) {
        remove(-1, null, null, client, true);
    }

    private void remove(int vuid, String pkg, ComponentName component, IBinder client, boolean withForeground) {
        List<AltNotificationRecord> removed = new ArrayList<>();
        synchronized (records) {
            Iterator<Entry> it = records.values().iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                // When a client is given, only identity with that client counts, whatever the user
                // or package. Otherwise the user and package must match, the component must match
                // when one is given, and entries with a component match only when withForeground
                // is set.
                boolean match = client != null ? entry.client == client
                        : entry.record.vuid == vuid && TextUtils.equals(entry.record.packageName, pkg)
                        && (component == null || component.equals(entry.component))
                        && (withForeground || entry.component == null);
                if (match) {
                    it.remove();
                    removed.add(entry.record);
                }
            }
            // The file is rewritten only when something was removed.
            if (!removed.isEmpty()) {
                save();
            }
        }
        // Host notifications are cancelled outside the lock, by tag and host id, not by the app's
        // id.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationStore store = NotificationStore.getInstance(context);
        for (AltNotificationRecord record : removed) {
            manager.cancel(record.tag, record.realId);
            store.remove(record.id, record.tag, record.vuid, record.packageName);
        }
    }
}
