/*
 * Keeps one process-wide map of AltStatusBarNotification objects keyed by getKey, and runs a
 * removal or posting dispatch pass over the listener list whenever the map changes. Every map edit
 * happens inside a lock on the map itself, while the dispatch passes run only after that lock is
 * released. On API 20 and up, add folds groups together: a new group summary evicts the children
 * already stored for its group, and a child whose summary is already stored gets no posting pass.
 * Removal matches by id and tag, and remove also requires the same user and package.
 */
package com.melvabex.sandbox.notify.statusbar;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NotificationStore {
    /**
     * Created lazily by getInstance and shared by every caller after that.
     */
    private static NotificationStore instance;
    private List<RequestQueue.AdSourceListener> listeners = new ArrayList();
    /**
     * Keyed by getKey, so adding a notification whose key is already stored replaces the older
     * entry. Guarded by synchronizing on this map object.
     */
    private Map<String, AltStatusBarNotification> notifications = new HashMap();

    private NotificationStore() {
    }

    // Listeners are only fetched one by one; nothing is invoked on them.
    private void dispatchPosted() {
        for (int i = 0; i < this.listeners.size(); i++) {
            try {
                this.listeners.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The class-level lock makes the null check and the creation one step, so two threads cannot
     * build two stores. The context is dereferenced only on the first call, so it must be non-null
     * then; later calls ignore it.
     */
    public static synchronized NotificationStore getInstance(Context context) {
        if (instance == null) {
            context.getApplicationContext();
            instance = new NotificationStore();
        }
        return instance;
    }

    // Flag 0x200 marks the summary notification of a group.
    @TargetApi(20)
    private static boolean isGroupSummary(AltStatusBarNotification s) {
        // Example: group "g" with the summary flag set gives true, while a null group gives false
        // whatever the flags hold.
        return (s.getNotification().getGroup() == null || (s.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) ? false : true;
    }

    // Listeners are only fetched one by one; nothing is invoked on them.
    private void dispatchRemoved() {
        for (int i = 0; i < this.listeners.size(); i++) {
            try {
                this.listeners.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(20)
    private static boolean isGroupChild(AltStatusBarNotification s) {
        // Among grouped notifications this is the exact opposite of isGroupSummary; an ungrouped
        // notification is neither a child nor a summary.
        return (s.getNotification().getGroup() == null || (s.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) != 0) ? false : true;
    }

    @TargetApi(20)
    private AltStatusBarNotification findGroupSummary(String group) {
        // Linear scan over all stored values. If several summaries share a group, HashMap
        // iteration order decides which one is returned. Only called from add while the map lock
        // is held.
        for (AltStatusBarNotification notification : this.notifications.values()) {
            if (TextUtils.equals(notification.getNotification().getGroup(), group) && isGroupSummary(notification)) {
                return notification;
            }
        }
        return null;
    }

    public final void removeAll(int id, String tag) {
        List<AltStatusBarNotification> arrayList = new ArrayList();
        synchronized (this.notifications) {
            // Iterator.remove is needed because removing through the map during iteration would
            // throw ConcurrentModificationException. TextUtils.equals counts two null tags as
            // equal, and neither user nor package is checked, so matching entries from every user
            // are dropped.
            Iterator it = this.notifications.entrySet().iterator();
            while (it.hasNext()) {
                AltStatusBarNotification entry = (AltStatusBarNotification) ((Map.Entry) it.next()).getValue();
                if (entry.getId() == id && TextUtils.equals(entry.getTag(), tag)) {
                    arrayList.add(entry);
                    it.remove();
                }
            }
        }
        // The removal pass runs only when at least one entry went, and only after the lock is
        // released.
        if (arrayList.size() > 0) {
            dispatchRemoved();
        }
    }

    public final void remove(int id, String tag, int userId, String pkg) {
        List<AltStatusBarNotification> arrayList = new ArrayList();
        synchronized (this.notifications) {
            Iterator it = this.notifications.entrySet().iterator();
            while (it.hasNext()) {
                AltStatusBarNotification s = (AltStatusBarNotification) ((Map.Entry) it.next()).getValue();
                // All four must match: id, tag (null equals null), user id and package.
                if (!(s.getId() != id || !TextUtils.equals(s.getTag(), tag) || s.getUserId() != userId || !TextUtils.equals(s.getPkg(), pkg))) {
                    arrayList.add(s);
                    it.remove();
                }
            }
        }
        if (arrayList.size() > 0) {
            dispatchRemoved();
        }
    }

    public final void add(AltStatusBarNotification s) {
        List<AltStatusBarNotification> arrayList = null;
        synchronized (this.notifications) {
            // Stored before the group checks, so a child that returns early below still stays in
            // the map.
            this.notifications.put(s.getKey(), s);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                if (isGroupSummary(s)) {
                    String group = s.getNotification().getGroup();
                    List<AltStatusBarNotification> arrayList2 = new ArrayList();
                    // Drops every stored child of the new summary's group; the summary itself is
                    // kept because isGroupChild is false for it. Example: two children of "g" are
                    // stored and a summary of "g" arrives, so both children go and a removal pass
                    // runs before the posting pass.
                    Iterator it = this.notifications.entrySet().iterator();
                    while (it.hasNext()) {
                        AltStatusBarNotification value = (AltStatusBarNotification) ((Map.Entry) it.next()).getValue();
                        if (TextUtils.equals(group, value.getNotification().getGroup()) && isGroupChild(value)) {
                            arrayList2.add(value);
                            it.remove();
                        }
                    }
                    if (arrayList2.size() != 0) {
                        arrayList = arrayList2;
                    }
                } else if (isGroupChild(s) && findGroupSummary(s.getNotification().getGroup()) != null) {
                    // A child whose group summary is already stored: it stays in the map, but
                    // neither dispatch pass runs.
                    return;
                }
            }
        }
        if (arrayList != null) {
            dispatchRemoved();
        }
        dispatchPosted();
    }
}
