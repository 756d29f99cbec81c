/*
 * Keeps, for each app uid, the downloads that app queued, saves them to a sandbox file, and
 * rewrites or drops download-complete broadcasts so they reach only the component each request
 * names. loadConfig must run first: it rebuilds the map from the file, drops uids not found in the
 * package manager's array, prunes ids the downloads provider no longer holds, and registers the
 * binder as "download". Every change goes through the requestsByUid monitor and calls
 * scheduleCheck, which delays the file write. Clients poll getRequests with the last version they
 * saw.
 */
package com.melvabex.sandbox.s.download;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.DebugLog;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.AltServiceRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 代理下载系统服务
 */
public class DownloadService extends IDownloadService.DownloadServiceStub {


    private static volatile DownloadService instance;
    /**
     * Message 1 is the only one handled, and it writes the map to disk.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {

        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    DownloadService.this.saveConfig();
                    break;
            }
            return false;

        }
    };
    /**
     * Starts at 1 and rises on each add and on each effective removal; getRequests compares a
     * client's copy against it.
     */
    private volatile int version = 1;
    private Handler handler;
    private List<RequestQueue.AdSourceListener> listeners = new ArrayList();
    /**
     * Keyed by uid, with each list in insertion order. Every read and write of the map locks this
     * object.
     */
    private final SparseArray<List<AltDownloadRequest>> requestsByUid = new SparseArray();
    private AltActivityManagerService service;


    private DownloadService(AltActivityManagerService service) {

        this.service = service;
        // Saves run on the main looper, so two saves never overlap.
        this.handler = new Handler(Looper.getMainLooper(), this.messageCallback);

    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's service is kept; the
     * argument is ignored on later calls.
     */
    public static DownloadService getInstance(AltActivityManagerService service) {
        if (instance == null) {
            synchronized(DownloadService.class) {
                if (instance == null) {
                    instance = new DownloadService(service);
                }
            }
        }

        return instance;
    }

    private void scheduleCheck() {
        // Removing the pending message before posting again merges a burst of changes into one
        // save, 5000 ms after the last change.
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessageDelayed(1, 5000L);
    }

    //清理系统的记录
    private void pruneMissingRequests() {
        // Builds the set of ids the provider still holds; any recorded request whose id is not in
        // that set is dropped.
        ContentResolver resolver = this.service.getContext().getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://downloads/my_downloads"), new String[]{"_id"}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Set<Long> existKids = new HashSet();

                while(cursor.moveToNext()) {
                    existKids.add(cursor.getLong(0));
                }

                boolean needreschedule = false;
                synchronized(this.requestsByUid) {
                    int len = this.requestsByUid.size();

                    for(int i = 0; i < len; ++i) {
                        List<AltDownloadRequest> list = this.requestsByUid.valueAt(i);
                        if (list != null) {
                            Iterator<AltDownloadRequest> iterator = list.iterator();

                            while(iterator.hasNext()) {
                                AltDownloadRequest request = iterator.next();

                                if (!existKids.contains(request.id)) {
                                    iterator.remove();
                                    needreschedule = true;
                                }
                            }
                        }
                    }
                }

                // A save is scheduled only when something was actually removed.
                if (needreschedule) {
                    this.scheduleCheck();
                }
            } else {
                // An empty provider drops every record; a save is needed only if the map held
                // entries before the clear.
                int size = this.requestsByUid.size();
                synchronized(this.requestsByUid) {
                    this.requestsByUid.clear();
                }

                if (size > 0) {
                    this.scheduleCheck();
                }
            }

            cursor.close();
        }

    }

    /**
     * The file format is the int 1, the uid count, and then for each uid its value, its request
     * count and the requests. For example, uid A with one request and uid B with two gives 1, 2,
     * A, 1, req, B, 2, req, req. loadConfig reads the same order.
     */
    private void saveConfig() {
        // Serialization and the file write both happen under the lock, so the saved snapshot
        // matches a single state of the map.
        synchronized(this.requestsByUid) {
            Parcel parcel = Parcel.obtain();

            byte[] data;
            try {
                parcel.writeInt(1);
                int len = this.requestsByUid.size();
                parcel.writeInt(len);

                for(int i = 0; i < len; ++i) {
                    parcel.writeInt(this.requestsByUid.keyAt(i));
                    List<AltDownloadRequest> requests = this.requestsByUid.valueAt(i);
                    parcel.writeInt(requests.size());

                    for(int j = 0; j < requests.size(); ++j) {
                        requests.get(j).writeToParcel(parcel, 0);
                    }
                }

                data = parcel.marshall();
            } finally {
                parcel.recycle();
            }

            // Each save replaces the whole file.
            File file = SandboxPackageManager.getFileInSandbox(".downloadconfig");

            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                DebugLog.error();
                e.printStackTrace();
            }

        }
    }

    @Override
    public final int getRequests(int uid, int version, List<AltDownloadRequest> list) {
        synchronized(this.requestsByUid) {
            if (this.version > version) {
                List<AltDownloadRequest> requests = this.requestsByUid.get(uid);
                if (requests != null) {
                    list.addAll(requests);
                }
            }
        }

        return this.version;
    }

    @Override
    public final Intent filterCompletionIntent(int uid, Intent intent, ComponentName component) {
        // Only download-complete intents carrying an id of 0 or more are examined; all other
        // intents are returned unchanged.
        if (TextUtils.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE, intent.getAction())) {
            long id = intent.getLongExtra("extra_download_id", -1L);
            if (id > -1L) {
                AltDownloadRequest result = null;
                synchronized(this.requestsByUid) {
                    List<AltDownloadRequest> requests = this.requestsByUid.get(uid);
                    if (requests != null) {
                        Iterator<AltDownloadRequest> iterator = requests.iterator();

                        while(iterator.hasNext()) {
                            AltDownloadRequest request = iterator.next();
                            if (request.id == id) {
                                result = request;
                                break;
                            }
                        }
                    }
                }

                // With a record found: an empty notificationPkg keeps the original intent, and a
                // different package gives null. A matching package with an empty class keeps the
                // original intent, and a different class gives null.
                if (result != null) {
                    synchronized(this.listeners) {
                        for (RequestQueue.AdSourceListener listener : this.listeners) {
                        }
                    }

                    if (!TextUtils.isEmpty(result.notificationPkg)) {
                        if (!TextUtils.equals(result.notificationPkg, component.getPackageName())) {
                            DebugLog.debug();
                            intent = null;
                        } else if (!TextUtils.isEmpty(result.notificationClass)) {
                            if (!TextUtils.equals(result.notificationClass, component.getClassName())) {
                                DebugLog.debug();
                                intent = null;
                            } else {
                                intent = new Intent("android.intent.action.DOWNLOAD_COMPLETED");
                                intent.setClassName(result.notificationPkg, result.notificationClass);
                                if (result.notificationextras != null) {
                                    intent.putExtra("notificationextras", result.notificationextras);
                                }

                                Uri data = Uri.parse("content://downloads/my_downloads");
                                intent.setData(ContentUris.withAppendedId(data, result.id));
                                DebugLog.debug();
                            }
                        }
                    }
                } else {
                    // An id this uid never recorded is suppressed by returning null.
                    DebugLog.debug();
                    intent = null;
                }
            }
        }

        return intent;
    }

    public final void loadConfig() {
        // The map is rebuilt from scratch; a file that is missing or unreadable leaves it empty
        // before pruning.
        this.requestsByUid.clear();
        File file = SandboxPackageManager.getFileInSandbox(".downloadconfig");
        if (file.exists()) {
            DebugLog.info();
            Parcel parcel = Parcel.obtain();

            try {
                boolean needreschedule = false;

                try {
                    FileInputStream fis = new FileInputStream(file);
                    byte[] configData = new byte[(int)file.length()];
                    int bytesRead = fis.read(configData);
                    fis.close();
                    // A short read is logged, and nothing is loaded from the file.
                    if (bytesRead != configData.length) {
                        DebugLog.error();
                    } else {
                        parcel.unmarshall(configData, 0, configData.length);
                        parcel.setDataPosition(0);
                        int savedVersion = parcel.readInt();
                        // A saved version above 1 is ignored entirely, and a version of 0 or less
                        // forces the file to be rewritten.
                        if (savedVersion > 1) {
                            DebugLog.warn();
                        } else {
                            if (savedVersion <= 0) {
                                needreschedule = true;
                            }

                            int savedSize = parcel.readInt();
                            // A saved uid is kept only if it appears in this array.
                            int[] pmgids = this.service.getPackageManager().getPermissionGroups();
                            synchronized(this.requestsByUid) {
                                for(int i = 0; i < savedSize; ++i) {
                                    int savedUid = parcel.readInt();
                                    boolean contains = false;
                                    int len = pmgids.length;

                                    for(int i1 = 0; i1 < len; ++i1) {
                                        if (pmgids[i1] == savedUid) {
                                            contains = true;
                                            break;
                                        }
                                    }

                                    int reqcount = parcel.readInt();
                                    List<AltDownloadRequest> requestList = new ArrayList();

                                    // Requests are read even for uids that will be dropped, so the
                                    // parcel position stays on the next uid record.
                                    for(int i1 = 0; i1 < reqcount; ++i1) {
                                        requestList.add(new AltDownloadRequest(parcel));
                                    }

                                    if (contains) {
                                        this.requestsByUid.put(savedUid, requestList);
                                    } else {
                                        needreschedule = true;
                                    }
                                }

                                // Dropped uids or an old version cause an immediate rewrite; the
                                // lock is already held, and Java monitors are reentrant.
                                if (needreschedule) {
                                    this.saveConfig();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure keeps the uid lists already put into the map before the
                    // exception.
                    DebugLog.error();
                    ex.printStackTrace();
                }
            } finally {
                parcel.recycle();
            }

        }
        // Pruning and registration run whether or not the file loaded.
        this.pruneMissingRequests();
        AltServiceRegistry.getInstance().addService("download", this.asBinder());
    }

    @Override
    public final void addRequest(int uid, AltDownloadRequest request) {
        synchronized(this.requestsByUid) {
            // The version rises under the same lock as the insert, so a poller that sees the new
            // version also finds the request.
            ++this.version;
            List<AltDownloadRequest> requestList = this.requestsByUid.get(uid);
            if (requestList == null) {
                requestList = new ArrayList();
                this.requestsByUid.put(uid, requestList);
            }

            requestList.add(request);
        }

        DebugLog.info();
        this.scheduleCheck();
    }

    /** Forgets the downloads with these ids (cancelled by their app). */
    public final void removeRequests(long[] ids) {
        // Every list is scanned, and each id is removed from whichever uid holds it. The version
        // and a save change only if at least one request was removed.
        boolean changed = false;
        synchronized (this.requestsByUid) {
            for (int i = 0; i < this.requestsByUid.size(); i++) {
                Iterator<AltDownloadRequest> iterator = this.requestsByUid.valueAt(i).iterator();
                while (iterator.hasNext()) {
                    long id = iterator.next().id;
                    for (long removed : ids) {
                        if (id == removed) {
                            iterator.remove();
                            changed = true;
                            break;
                        }
                    }
                }
            }
            if (changed) {
                ++this.version;
            }
        }
        if (changed) {
            this.scheduleCheck();
        }
    }

    public final void dispatchStart() {
        synchronized(this.listeners) {
            for (RequestQueue.AdSourceListener listener : this.listeners) {
            }
        }
    }

    public final void dispatchStop() {
        synchronized(this.listeners) {
            for (RequestQueue.AdSourceListener listener : this.listeners) {
            }
        }
    }

    @Override
    public final void onPackageDied(String packageName) {
        // Passes the death notice to the static handler in AltActivityManagerService.
        AltActivityManagerService.onPackageDied(packageName);
    }

}
