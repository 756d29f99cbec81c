/*
 * Runs Android sync adapters for packages inside the sandbox and keeps, per user, a record for
 * each account and authority pair that holds queued manual syncs, periodic sync configs and the
 * syncable and auto-sync flags, persisting them all to one parcel file. Adapter metadata is
 * collected by resolving services for the "android.content.SyncAdapter" action, both through the
 * host package manager and through the sandbox package service, and is keyed by
 * "accountType/authority". The binder methods edit records and then call scheduleNextSync, which
 * picks one due record and starts an ActiveSync that binds the adapter's service. Binding
 * callbacks, cancels and timeouts are all routed as messages to SyncHandler on a dedicated thread,
 * and finishing a sync posts another scheduling message, so the queue drains one sync after
 * another. loadState must run after construction to fill the adapter maps, restore records and
 * register the package and state listeners.
 */
package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.ServiceConnection;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.Xml;

import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.DebugLog;
import com.melvabex.sandbox.core.client.IServiceBinder;
import com.melvabex.sandbox.r.android.content.SyncAdapterTypeNMR1;
import com.melvabex.sandbox.r.com.android.internal.R_ALT;
import com.melvabex.sandbox.s.acc.AltSyncRecord.PeriodicSyncConfig;
import com.melvabex.sandbox.s.acc.AltSyncRecord.SyncExtras;
import com.melvabex.sandbox.s.acc.AltSyncRecord.SyncRecordKey;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.PackageListener;
import com.melvabex.sandbox.s.service.SandboxPackageService;
import com.melvabex.sandbox.s.service.StateListener;
import com.melvabex.sandbox.s.service.SyncStateListener;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listener interfaces let the sandbox package service and the activity manager service push
 * package and state changes here. That registration happens at the end of loadState, not in the
 * constructor.
 */
public final class SyncManager extends AltContentService.AltContentServiceStub implements PackageListener, StateListener, SyncStateListener {
    private Context context;
    private HandlerThread syncThread;
    private SyncHandler syncHandler;
    private ConnectivityManager connectivityManager;
    private AltActivityManagerService syncService;
    private SandboxPackageService accountService;
    /**
     * Keyed first by user id, then by account and authority. Every method that changes these maps
     * does so while holding this SparseArray's monitor.
     */
    private SparseArray<Map<SyncRecordKey, AltSyncRecord>> syncRecords;
    /**
     * Holds the per-user master sync switch. A user with no entry counts as enabled; see
     * getMasterSyncAutomatically.
     */
    private SparseArray<Boolean> syncEnabledByUser = new SparseArray<>();
    /**
     * Holds the union of adapters found through the host package manager and through the sandbox
     * package service, keyed "accountType/authority". A later parse with the same key overwrites
     * the earlier entry. This map's monitor also guards the other two adapter maps.
     */
    private Map<String, SyncAdapterInfo> adapterInfos;
    /**
     * Holds the adapters returned by the most recent host package manager query. It is cleared at
     * the start of each queryAdapters call.
     */
    private Map<String, SyncAdapterInfo> queriedAdapterInfos;
    /**
     * Holds the adapters returned by the most recent sandbox package service query. It is cleared
     * at the start of each queryLocalAdapters call.
     */
    private Map<String, SyncAdapterInfo> localAdapterInfos;
    /**
     * Holds the syncs that are binding or running. scheduleNextSync starts nothing while this list
     * is non-empty, and ActiveSync.finish is the only code that removes from it.
     */
    private List<ActiveSync> activeSyncs;
    /**
     * Maps each user to its observers, each with the bit mask of status codes that observer wants
     * to hear about.
     */
    private SparseArray<Map<ISyncStatusObserver, Integer>> statusObservers;

    /**
     * When the active network is connected, this forces a scheduling pass. A forced pass ignores
     * any pending schedule message and every user's master switch.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Exceptions are only printed, so a failure here never propagates into the broadcast
            // dispatch.
            try {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    scheduleNextSync(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only wires up services, empty maps, the worker thread and the connectivity receiver. Nothing
     * is loaded from disk until loadState runs.
     */
    public SyncManager(Context context, AltActivityManagerService atms, SandboxPackageService accService) {
        this.context = context;
        this.syncService = atms;
        this.accountService = accService;
        this.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.syncRecords = new SparseArray<Map<SyncRecordKey, AltSyncRecord>>();
        this.syncEnabledByUser = new SparseArray<>();
        this.adapterInfos = new HashMap<>();
        this.queriedAdapterInfos = new HashMap<>();
        this.localAdapterInfos = new HashMap<>();
        this.activeSyncs = new ArrayList<>();
        this.statusObservers = new SparseArray<>();
        // The thread must be started before getLooper, otherwise there is no looper to hand to the
        // handler.
        this.syncThread = new HandlerThread("SyncManager");
        this.syncThread.start();
        this.syncHandler = new SyncHandler(this.syncThread.getLooper());
        // The receiver is live from here on. A connectivity broadcast that arrives before
        // loadState therefore schedules against empty maps and only re-arms the timer.
        context.registerReceiver(
                this.connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        );
    }

    /**
     * Turns a sync-adapter XML element into a SyncAdapterType. It returns null when either the
     * content authority or the account type attribute is missing. The four boolean attributes
     * default to true when absent.
     */
    private static SyncAdapterType parseSyncAdapterType(Resources pkgRes, String pkgName, AttributeSet attrs) {
        TypedArray array = pkgRes.obtainAttributes(attrs, R_ALT.styleable.SyncAdapter.get());
        try {
            String contentAuthority =
                    array.getString(R_ALT.styleable.SyncAdapter_contentAuthority.get());
            String accountType =
                    array.getString(R_ALT.styleable.SyncAdapter_accountType.get());
            if (contentAuthority != null && accountType != null) {
                boolean userVisible = array.getBoolean(
                        R_ALT.styleable.SyncAdapter_userVisible.get(),
                        true
                );
                boolean supportsUploading = array.getBoolean(
                        R_ALT.styleable.SyncAdapter_supportsUploading.get(),
                        true
                );
                boolean isAlwaysSyncable = array.getBoolean(
                        R_ALT.styleable.SyncAdapter_isAlwaysSyncable.get(),
                        true
                );
                boolean allowParallelSyncs = array.getBoolean(
                        R_ALT.styleable.SyncAdapter_allowParallelSyncs.get(),
                        true
                );
                String settingsActivity =
                        array.getString(R_ALT.styleable.SyncAdapter_settingsActivity.get());
                // From N_MR1 on, the constructor reached through the mirror class also takes the
                // owning package name. Older releases use the seven-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    return SyncAdapterTypeNMR1.ctor.newInstance(
                            contentAuthority,
                            accountType,
                            userVisible,
                            supportsUploading,
                            isAlwaysSyncable,
                            allowParallelSyncs,
                            settingsActivity,
                            pkgName
                    );
                } else {
                    return com.melvabex.sandbox.r.android.content.SyncAdapterType.ctor.newInstance(
                            contentAuthority,
                            accountType,
                            userVisible,
                            supportsUploading,
                            isAlwaysSyncable,
                            allowParallelSyncs,
                            settingsActivity
                    );
                }
            } else {
                return null;
            }
        } finally {
            // The finally block returns the TypedArray to its pool even when the reflective
            // constructor throws.
            array.recycle();
        }
    }

    /**
     * An observer is called only when its mask shares a bit with the status. For example, a mask
     * of 5 with status 4 gives 5 & 4 = 4, so the observer is called, while a mask of 1 with status
     * 4 gives 0 and the observer is skipped.
     */
    private void notifyStatusObservers(int userId, int status) {
        synchronized (this.statusObservers) {
            Map<ISyncStatusObserver, Integer> observers = this.statusObservers.get(userId);
            if (observers != null) {
                Iterator<Map.Entry<ISyncStatusObserver, Integer>> iterator = observers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<ISyncStatusObserver, Integer> entry = iterator.next();
                    if ((entry.getValue() & status) != 0) {
                        try {
                            // Callbacks run while the statusObservers monitor is held, so add and
                            // remove calls from other threads wait until all callbacks return.
                            entry.getKey().onStatusChanged(status);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A RemoteException drops that observer through the iterator. This
                            // lets the loop continue safely and means a failed observer is never
                            // called again.
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * For each resolved service, the method loads its "android.content.SyncAdapter" meta-data XML
     * and parses the first element if it is a sync-adapter tag. The result is stored both in
     * targetInfos and in adapterInfos. An exception on one service is printed and the loop moves
     * on to the next.
     */
    private void parseSyncAdapters(List<ResolveInfo> adapters, Map<String, SyncAdapterInfo> targetInfos) {
        // Callers such as queryAdapters already hold this monitor. It is reentrant, so taking it
        // again here does not block.
        synchronized (this.adapterInfos) {
            if (adapters != null) {
                for (ResolveInfo adapter : adapters) {
                    try {
                        XmlResourceParser parser = adapter.serviceInfo.loadXmlMetaData(
                                this.context.getPackageManager(),
                                "android.content.SyncAdapter");
                        if (parser != null) {
                            AttributeSet attrs = Xml.asAttributeSet(parser);
                            int type;
                            // This loop skips the XML prolog and whitespace events until it
                            // reaches the first start tag or the end of the document.
                            do {
                                type = parser.next();
                            } while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG);
                            if ("sync-adapter".equals(parser.getName())) {
                                SyncAdapterType syncAdapterType =
                                        parseSyncAdapterType(
                                                this.context.getPackageManager().getResourcesForApplication(adapter.serviceInfo.applicationInfo),
                                                adapter.serviceInfo.packageName,
                                                attrs);
                                if (syncAdapterType != null) {
                                    // An adapter with account type "x" and authority "y" is stored
                                    // under "x/y". Every lookup elsewhere in this class builds the
                                    // same form from a record's key.
                                    String key = syncAdapterType.accountType + "/" + syncAdapterType.authority;
                                    targetInfos.put(key, new SyncAdapterInfo(syncAdapterType, adapter.serviceInfo));
                                    // Two separate SyncAdapterInfo objects are created, so
                                    // removing the entry from one map leaves the other map's entry
                                    // untouched.
                                    adapterInfos.put(key, new SyncAdapterInfo(syncAdapterType, adapter.serviceInfo));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // Starts at most one sync at a time; otherwise re-arms the timer for the soonest periodic sync.
    private void scheduleNextSync(boolean isForce) {
        // A forced call drops any pending schedule message and runs now. A normal call returns at
        // once when a schedule message is already queued, so repeated triggers collapse into one
        // pass.
        if (isForce) {
            syncHandler.removeMessages(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT);
        } else {
            if (syncHandler.hasMessages(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT)) {
                return;
            }
        }
        long now = System.currentTimeMillis();
        synchronized (activeSyncs) {
            // Any running or binding sync blocks scheduling. finish() posts a new schedule message
            // once that sync ends.
            if (activeSyncs.size() > 0) {
                return;
            }
        }
        // Without a connected network the method returns without re-arming the timer. A later
        // trigger, such as the connectivity receiver or a finishing sync, restarts scheduling.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return;
        } else if (!activeNetwork.isConnected()) {
            return;
        }
        // This pass now replaces any schedule message that is still waiting.
        syncHandler.removeMessages(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT);
        // Per user, a record is considered only when its adapter's package is in the set returned
        // here for that user.
        SparseArray<Set<String>> processPackages = syncService.getProcessPackages();
        synchronized (syncRecords) {
            // This is the fallback re-arm delay of 300000 ms (five minutes). It is used when no
            // periodic config is due sooner.
            long soonestTimer = 300000L;
            SyncAdapterInfo next = null;
            AltSyncRecord nextRecord = null;
            int nextUid = 0;
            AltSyncRecord.SyncExtras nextExtras = null;
            for (int i = 0; i < processPackages.size(); i++) {
                int userId = processPackages.keyAt(i);
                Set<String> packages = processPackages.valueAt(i);
                // Users whose master switch is off are skipped, unless the pass was forced.
                if (!isForce) {
                    if (!getMasterSyncAutomatically(userId)) {
                        continue;
                    }
                }
                Map<SyncRecordKey, AltSyncRecord> idRecords = syncRecords.get(userId);
                if (idRecords != null) {
                    Iterator<AltSyncRecord> records = idRecords.values().iterator();
                    while (records.hasNext()) {
                        AltSyncRecord record = records.next();
                        String typeAuthority = record.key.account.type + "/" + record.key.authority;
                        SyncAdapterInfo syncAdapterInfo = adapterInfos.get(typeAuthority);
                        if (syncAdapterInfo != null && packages.contains(syncAdapterInfo.serviceInfo.packageName)) {
                            // Manual requests win over periodic and default syncs for the same
                            // record. remove(0) takes them in the order they were queued.
                            if (record.manualSyncs.size() > 0) {
                                nextRecord = record;
                                next = syncAdapterInfo;
                                nextUid = userId;
                                nextExtras = record.manualSyncs.remove(0);
                                // This break leaves only the loop over records. The check after
                                // that loop leaves the loop over users.
                                break;
                            }
                            Iterator<Map.Entry<AltSyncRecord.SyncExtras, AltSyncRecord.PeriodicSyncConfig>> periodicSyncs = record.periodSyncs.entrySet().iterator();
                            while (periodicSyncs.hasNext()) {
                                Map.Entry<AltSyncRecord.SyncExtras, AltSyncRecord.PeriodicSyncConfig> entry = periodicSyncs.next();
                                AltSyncRecord.PeriodicSyncConfig config = entry.getValue();
                                // When a periodic config is due, its next run is pushed out by
                                // frequency seconds. For a frequency of 3600 the next run is 3600
                                // * 1000 = 3,600,000 ms after the current time.
                                if (config.next <= now) {
                                    nextRecord = record;
                                    next = syncAdapterInfo;
                                    nextUid = userId;
                                    nextExtras = entry.getKey();
                                    config.next = config.frequency * 1000 + System.currentTimeMillis();
                                    break;
                                } else if (config.next - now < soonestTimer) {
                                    soonestTimer = config.next - now;
                                    if (soonestTimer <= 0) {
                                        soonestTimer = config.frequency;
                                    }
                                }
                            }
                            // A periodic config was chosen for this record, so the record scan
                            // stops here.
                            if (next != null && nextRecord != null && nextExtras != null) {
                                break;
                            }
                            // When there is no manual or due periodic sync, a record still gets a
                            // plain sync with empty extras. This requires the adapter to be
                            // always-syncable or the record to be marked syncable, and the last
                            // sync to be over 300000 ms ago. For example, lastSync = now - 400000
                            // qualifies.
                            if (syncAdapterInfo != null && (syncAdapterInfo.syncAdapterType.isAlwaysSyncable() || record.syncable > 0)) {
                                if (record.lastSync + 300000 < now) {
                                    nextRecord = record;
                                    next = syncAdapterInfo;
                                    nextUid = userId;
                                    nextExtras = new AltSyncRecord.SyncExtras(new Bundle());
                                    break;
                                }
                            }
                        }
                    }
                    // Once a record has been chosen for one user, the remaining users are not
                    // scanned.
                    if (nextRecord != null && nextExtras != null) {
                        break;
                    }
                }
            }
            if (nextRecord != null && nextExtras != null && next != null) {
                // lastSync is stamped and saved before binding, so the default-sync branch will
                // not choose this record again for the next five minutes, even if the bind fails.
                nextRecord.lastSync = now;
                saveState();
                ActiveSync activeSync = new ActiveSync(nextUid, next, nextRecord.key.account, nextExtras.extras);
                synchronized (activeSyncs) {
                    // The sync is added to activeSyncs before start(), so any scheduling pass that
                    // runs while the bind is pending sees it and returns.
                    activeSyncs.add(activeSync);
                }
                if (!activeSync.start()) {
                    // When the bind fails, finish() removes the sync again, releases the wake lock
                    // and posts a new scheduling message.
                    activeSync.finish();
                }
            } else {
                // When nothing is due, the timer is re-armed for the soonest known periodic
                // config, or for the five-minute fallback.
                syncHandler.removeMessages(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT);
                syncHandler.sendMessageDelayed(syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT), soonestTimer);
            }
        }
    }

    /**
     * Callers hold the activeSyncs lock. A null extras argument matches the syncs of any extras.
     */
    private List<ActiveSync> findActiveSyncs(int userId, Account account, String authority, Bundle extras) {
        // A new list is returned so callers can cancel matches. cancel() only posts a message, so
        // activeSyncs is not changed while the caller iterates it.
        List<ActiveSync> involvedSyncs = new ArrayList<ActiveSync>();
        for (ActiveSync activeSync : activeSyncs) {
            if (activeSync.userId == userId) {
                if (activeSync.account.equals(account)) {
                    if (activeSync.adapterInfo.syncAdapterType.authority.equals(authority)) {
                        if (AltSyncRecord.extrasEquals(activeSync.extras, extras)) {
                            involvedSyncs.add(activeSync);
                        }
                    }
                }
            }
        }
        return involvedSyncs;
    }

    // File layout: version, record count, then per record an enabled flag followed by the record.
    private void saveState() {
        // Each save rewrites the whole file from the current in-memory records.
        File file = SandboxPackageManager.getFileInSandbox("syncmanager.ini");
        Parcel parcel = Parcel.obtain();
        try {
            // Version 1 is the only value that loadState accepts without a warning.
            parcel.writeInt(1);
            // Reads syncRecords without taking its monitor itself. Most callers already hold it.
            List<AltSyncRecord> recordRefs = new ArrayList<AltSyncRecord>();
            for (int i = 0; i < syncRecords.size(); i++) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                if (records != null) {
                    recordRefs.addAll(records.values());
                }
            }
            parcel.writeInt(recordRefs.size());
            for (int i = 0; i < recordRefs.size(); i++) {
                // The master flag is stored per record, using the record's user id. A user's
                // master setting is therefore written only when that user has at least one record.
                parcel.writeInt(getMasterSyncAutomatically(recordRefs.get(i).uid) ? 1 : 0);
                // The record writes its own fields, and the AltSyncRecord(Parcel) constructor in
                // loadState must read them in the same order.
                recordRefs.get(i).writeToParcel(parcel, 0);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(parcel.marshall());
            fos.close();
        } catch (Exception e) {
            // Write failures are logged and swallowed. The in-memory state stays as it was, and
            // only the file may be stale.
            DebugLog.error();
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Removes the package's adapters from the union map and from the host-query map.
     * localAdapterInfos is left as it is.
     */
    private void removeAdaptersForPackage(String packageName) {
        synchronized (adapterInfos) {
            Iterator<SyncAdapterInfo> iterator = adapterInfos.values().iterator();
            while (iterator.hasNext()) {
                SyncAdapterInfo syncAdapterInfo = iterator.next();
                if (syncAdapterInfo.serviceInfo.packageName.equals(packageName)) {
                    iterator.remove();
                }
            }
        }
        synchronized (queriedAdapterInfos) {
            Iterator<SyncAdapterInfo> iterator = queriedAdapterInfos.values().iterator();
            while (iterator.hasNext()) {
                SyncAdapterInfo syncAdapterInfo = iterator.next();
                if (syncAdapterInfo.serviceInfo.packageName.equals(packageName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * This is the sandbox-side counterpart of removeAdaptersForPackage. It clears the union map
     * and localAdapterInfos and leaves queriedAdapterInfos alone.
     */
    private void removeAdaptersForPackageLocal(String packageName) {
        synchronized (adapterInfos) {
            Iterator<SyncAdapterInfo> iterator = adapterInfos.values().iterator();
            while (iterator.hasNext()) {
                SyncAdapterInfo syncAdapterInfo = iterator.next();
                if (syncAdapterInfo.serviceInfo.packageName.equals(packageName)) {
                    iterator.remove();
                }
            }
        }
        synchronized (localAdapterInfos) {
            Iterator<SyncAdapterInfo> iterator = localAdapterInfos.values().iterator();
            while (iterator.hasNext()) {
                SyncAdapterInfo syncAdapterInfo = iterator.next();
                if (syncAdapterInfo.serviceInfo.packageName.equals(packageName)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null or empty package name queries every service that handles the sync adapter action,
     * while a name limits the query to that package. Clearing queriedAdapterInfos does not clear
     * adapterInfos, so adapters from other packages stay known.
     */
    private void queryAdapters(String packageName) {
        synchronized (adapterInfos) {
            queriedAdapterInfos.clear();
            Intent intent = new Intent("android.content.SyncAdapter");
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            try {
                parseSyncAdapters(context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA), queriedAdapterInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when an adapter is known for "accountType/authority" and the sandbox
     * package service reports its package as installed for the user. An unknown adapter gives
     * false.
     */
    private boolean isAdapterEnabled(int userId, Account account, String authority) {
        SyncAdapterInfo authorityAdapter;
        synchronized (adapterInfos) {
            String key = account.type + "/" + authority;
            authorityAdapter = adapterInfos.get(key);
        }
        return (authorityAdapter == null) ? false : accountService.isPackageInstalledForUser(userId, authorityAdapter.serviceInfo.packageName);
    }

    /**
     * Queries adapters through the sandbox package service rather than the host. A named package
     * for which isStoredPackage is true is skipped, and localAdapterInfos has already been cleared
     * by that point.
     */
    private void queryLocalAdapters(String packageName) {
        synchronized (adapterInfos) {
            localAdapterInfos.clear();
            Intent intent = new Intent("android.content.SyncAdapter");
            if (!TextUtils.isEmpty(packageName)) {
                if (accountService.isStoredPackage(packageName)) {
                    return;
                }
                intent.setPackage(packageName);
            }
            parseSyncAdapters(
                    accountService.queryIntentServices(-1, null, intent, null, PackageManager.GET_META_DATA),
                    localAdapterInfos);
        }
    }

    /**
     * The result lists this user's sandbox syncs first, followed by whatever the host
     * ContentResolver reports as current.
     */
    @Override
    public final List<SyncInfo> getCurrentSyncs(int uid) {
        List<SyncInfo> res = new ArrayList<SyncInfo>();
        synchronized (activeSyncs) {
            for (ActiveSync active : activeSyncs) {
                if (active.userId == uid) {
                    res.add(active.syncInfo);
                }
            }
        }
        List<SyncInfo> fromSystem = ContentResolver.getCurrentSyncs();
        if (fromSystem != null) {
            res.addAll(fromSystem);
        }
        return res;
    }

    public final void loadState() {
        // Host adapters are queried before sandbox adapters. Because both write into adapterInfos,
        // a sandbox adapter with the same "accountType/authority" key replaces the host one.
        adapterInfos.clear();
        queryAdapters(null);
        queryLocalAdapters(null);
        syncRecords.clear();
        File file = SandboxPackageManager.getFileInSandbox("syncmanager.ini");
        if (file.exists()) {
            DebugLog.info();
            Parcel parcel = Parcel.obtain();
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                // The whole file is read with a single read call. When fewer bytes arrive than the
                // file length, the error is logged and no records are restored.
                byte[] buffer = new byte[(int) file.length()];
                int nBytes = fileInputStream.read(buffer);
                fileInputStream.close();
                if (nBytes != buffer.length) {
                    DebugLog.error();
                } else {
                    parcel.unmarshall(buffer, 0, buffer.length);
                    parcel.setDataPosition(0);
                    int version = parcel.readInt();
                    // A different version only logs a warning. Parsing continues with the version
                    // 1 layout.
                    if (version != 1) {
                        DebugLog.warn();
                    }
                    int nRecords = parcel.readInt();
                    for (int i = 0; i < nRecords; i++) {
                        // Each record carries its user's master flag, and the last record read for
                        // a user sets it. saveState writes the same flag for all records of one
                        // user.
                        boolean master = parcel.readInt() == 1;
                        AltSyncRecord syncRecord = new AltSyncRecord(parcel);
                        syncEnabledByUser.put(syncRecord.uid, master);
                        Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(syncRecord.uid);
                        if (records == null) {
                            records = new HashMap<SyncRecordKey, AltSyncRecord>();
                            syncRecords.put(syncRecord.uid, records);
                        }
                        records.put(syncRecord.key, syncRecord);
                    }
                }
            } catch (Exception e) {
                DebugLog.error();
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        // Listeners are registered only after the records are restored, so no package or state
        // callback reaches this instance before then.
        scheduleNextSync(false);
        accountService.addListener(this);
        accountService.addObserver(this);
        syncService.addStateListener(this);
    }

    @Override
    public final void addStatusChangeListener(int userId, int mask, ISyncStatusObserver observer) {
        if (observer != null) {
            synchronized (statusObservers) {
                Map<ISyncStatusObserver, Integer> idObservers = statusObservers.get(userId);
                if (idObservers == null) {
                    idObservers = new HashMap<ISyncStatusObserver, Integer>();
                    statusObservers.put(userId, idObservers);
                }
                idObservers.put(observer, mask);
            }
        }
    }

    @Override
    public final void cancelSync(int userId, Account account, String authority) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (activeSyncs) {
                for (ActiveSync toCancel : findActiveSyncs(userId, account, authority, null)) {
                    toCancel.cancel();
                }
            }
            synchronized (this.syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> userRecords = syncRecords.get(userId);
                if (userRecords != null) {
                    AltSyncRecord record = userRecords.get(key);
                    if (record != null) {
                        record.periodSyncs.clear();
                        record.manualSyncs.clear();
                        saveState();
                        scheduleNextSync(false);
                    }
                }
            }
        }
    }

    @Override
    public final void setIsSyncable(int userId, Account account, String authority, int enabled) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        synchronized (this.syncRecords) {
            // Values are clamped to the range -1..1. For example, 5 becomes 1 and -3 becomes -1.
            if (enabled > 1) {
                enabled = 1;
            } else if (enabled < -1) {
                enabled = -1;
            }
            Map<SyncRecordKey, AltSyncRecord> records = this.syncRecords.get(userId);
            if (records == null) {
                records = new HashMap<SyncRecordKey, AltSyncRecord>();
                this.syncRecords.put(userId, records);
            }
            AltSyncRecord record = records.get(key);
            if (record == null) {
                record = new AltSyncRecord(userId, account, authority);
                records.put(key, record);
            }
            record.syncable = enabled;
            // Auto-sync follows the syncable flag and is on only for the value 1.
            record.autoSync = (enabled == 1);
            saveState();
            scheduleNextSync(true);
        }
        // Observers are notified after the syncRecords monitor is released, using status 1.
        notifyStatusObservers(userId, 1);
    }

    @Override
    public final void requestSync(int userId, Account account, String authority, Bundle extras) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        AltSyncRecord.SyncExtras syncExtras = new AltSyncRecord.SyncExtras(extras);
        int syncableStatus = getSyncableState(userId, account, authority);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records == null) {
                    records = new HashMap<>();
                    syncRecords.put(userId, records);
                }
                AltSyncRecord record = records.get(key);
                if (record == null) {
                    record = new AltSyncRecord(userId, account, authority);
                    records.put(key, record);
                }
                // An unknown syncable state (-1, also the answer when no record exists) first
                // queues a single initialization sync. For example, the first request for a new
                // pair leaves the queue as [initialize, request].
                if (syncableStatus < 0) {
                    Bundle initialization = new Bundle();
                    initialization.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
                    if (!record.manualSyncs.contains(new AltSyncRecord.SyncExtras(initialization))) {
                        record.manualSyncs.add(new AltSyncRecord.SyncExtras(initialization));
                    }
                }
                record.manualSyncs.add(syncExtras);
                saveState();
                // Scheduling is forced, so the new request is considered right away unless another
                // sync is running.
                scheduleNextSync(true);
            }
        }
    }

    @Override
    public final void addPeriodicSync(int userId, Account account, String authority, Bundle extras, long frequency) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records == null) {
                    records = new HashMap<>();
                    syncRecords.put(userId, records);
                }
                AltSyncRecord syncRecord = records.get(key);
                if (syncRecord == null) {
                    syncRecord = new AltSyncRecord(userId, account, authority);
                    records.put(key, syncRecord);
                }
                // Periods below 60 seconds are raised to 60. For example, 30 becomes 60.
                if (frequency < 60) {
                    frequency = 60;
                }
                AltSyncRecord.SyncExtras syncExtras = new AltSyncRecord.SyncExtras(extras);
                AltSyncRecord.PeriodicSyncConfig existingConfig = syncRecord.periodSyncs.get(syncExtras);
                if (existingConfig != null) {
                    existingConfig.frequency = frequency;
                    syncRecord.autoSync = true;
                } else {
                    syncRecord.periodSyncs.put(syncExtras, new AltSyncRecord.PeriodicSyncConfig(frequency));
                    syncRecord.autoSync = true;
                }
                saveState();
                scheduleNextSync(true);
            }
        }
    }

    @Override
    public final void setSyncAutomatically(int userId, Account account, String authority, boolean enabled) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records == null) {
                    records = new HashMap<SyncRecordKey, AltSyncRecord>();
                    syncRecords.put(userId, records);
                }
                AltSyncRecord syncRecord = records.get(key);
                if (syncRecord == null) {
                    syncRecord = new AltSyncRecord(userId, account, authority);
                    records.put(key, syncRecord);
                }
                syncRecord.autoSync = enabled;
                saveState();
                scheduleNextSync(false);
            }
            notifyStatusObservers(userId, 1);
        }
    }

    @Override
    public final void removeStatusChangeListener(int userId, ISyncStatusObserver iSyncStatusObserver) {
        if (iSyncStatusObserver != null) {
            synchronized (statusObservers) {
                Map<ISyncStatusObserver, Integer> observers = statusObservers.get(userId);
                if (observers != null) {
                    observers.remove(iSyncStatusObserver);
                }
            }
        }
    }

    @Override
    public final void sync(int userId, SyncRequest request) {
        Account account = com.melvabex.sandbox.r.android.content.SyncRequest.mAccountToSync.get(request);
        String authority = com.melvabex.sandbox.r.android.content.SyncRequest.mAuthority.get(request);
        Bundle extras = com.melvabex.sandbox.r.android.content.SyncRequest.mExtras.get(request);
        boolean isPeriodic = com.melvabex.sandbox.r.android.content.SyncRequest.mIsPeriodic.get(request);
        long frequency = com.melvabex.sandbox.r.android.content.SyncRequest.mSyncRunTimeSecs.get(request);
        if (isAdapterEnabled(userId, account, authority)) {
            SyncRecordKey key = new SyncRecordKey(account, authority);
            SyncExtras syncExtras = new SyncExtras(extras);
            PeriodicSyncConfig config = null;
            // Unlike addPeriodicSync, this path applies no 60-second floor and does not set the
            // auto-sync flag.
            if (isPeriodic) {
                config = new PeriodicSyncConfig(frequency);
            }
            int syncableState = getSyncableState(userId, account, authority);
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records == null) {
                    records = new HashMap<SyncRecordKey, AltSyncRecord>();
                    syncRecords.put(userId, records);
                }
                AltSyncRecord altRecord = records.get(key);
                if (altRecord == null) {
                    altRecord = new AltSyncRecord(userId, account, authority);
                    records.put(key, altRecord);
                }
                // As in requestSync, a -1 syncable state queues one initialization sync ahead of
                // the request.
                if (syncableState < 0) {
                    Bundle initializeBundle = new Bundle();
                    initializeBundle.putBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, true);
                    if (!altRecord.manualSyncs.contains(new SyncExtras(initializeBundle))) {
                        altRecord.manualSyncs.add(new SyncExtras(initializeBundle));
                    }
                }
                if (isPeriodic) {
                    // A periodic request replaces any config with equal extras. A one-off request
                    // joins the end of the manual queue.
                    altRecord.periodSyncs.put(syncExtras, config);
                } else {
                    altRecord.manualSyncs.add(syncExtras);
                }
                saveState();
                scheduleNextSync(true);
            }
        }
    }

    @Override
    public final void onPackageAddedForUser(int userId, String packageName) {
    }

    @Override
    public final void onPackageInstalled(int userId, String packageName, boolean newInstall) {
        if (newInstall) {
            queryLocalAdapters(packageName);
        }
    }

    @Override
    public final void setMasterSyncAutomatically(int userId, boolean enabled) {
        syncEnabledByUser.put(userId, enabled);
        if (enabled) {
            scheduleNextSync(false);
        }
        // The new flag reaches disk only for a user that has at least one record, because
        // saveState stores it per record.
        saveState();
        notifyStatusObservers(userId, 1);
    }

    @Override
    public final void onSystemPackageAdded(String packageName) {
        queryAdapters(packageName);
    }

    @Override
    public final void onSystemPackageChanged(String packageName, boolean newInstall) {
        removeAdaptersForPackageLocal(packageName);
        queryAdapters(packageName);
        if (!newInstall) {
            synchronized (syncRecords) {
                boolean dirty = false;
                for (int i = 0; i < syncRecords.size(); i++) {
                    Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                    if (records != null) {
                        Iterator<AltSyncRecord> iterator = records.values().iterator();
                        while (iterator.hasNext()) {
                            AltSyncRecord record = iterator.next();
                            SyncAdapterInfo adapter;
                            // Lock order here is syncRecords first and adapterInfos second, the
                            // same as in the other pruning callbacks.
                            synchronized (adapterInfos) {
                                String typeAuthority = record.key.account.type + "/" + record.key.authority;
                                adapter = adapterInfos.get(typeAuthority);
                            }
                            if (adapter == null) {
                                iterator.remove();
                                dirty = true;
                            } else if (adapter.serviceInfo.packageName.equals(packageName)) {
                                iterator.remove();
                                dirty = true;
                            }
                        }
                    }
                }
                // The file is rewritten only when at least one record was removed.
                if (dirty) {
                    saveState();
                }
            }
        }
    }

    @Override
    public final void onStateChanged() {
        scheduleNextSync(false);
    }

    @Override
    public final void onUserRemoved(int userId) {
        synchronized (syncRecords) {
            syncRecords.remove(userId);
            saveState();
        }
    }

    @Override
    public final void removePeriodicSync(int userId, Account account, String authority, Bundle extras) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        synchronized (syncRecords) {
            Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
            if (records != null) {
                AltSyncRecord record = records.get(key);
                if (record != null) {
                    AltSyncRecord.SyncExtras syncExtras = new AltSyncRecord.SyncExtras(extras);
                    if (record.periodSyncs.remove(syncExtras) != null) {
                        saveState();
                        scheduleNextSync(false);
                    }
                }
            }
        }
    }

    @Override
    public final void cancelRequest(int userId, SyncRequest request) {
        Account account = com.melvabex.sandbox.r.android.content.SyncRequest.mAccountToSync.get(request);
        String authority = com.melvabex.sandbox.r.android.content.SyncRequest.mAuthority.get(request);
        Bundle extras = com.melvabex.sandbox.r.android.content.SyncRequest.mExtras.get(request);
        boolean isPeriodic = com.melvabex.sandbox.r.android.content.SyncRequest.mIsPeriodic.get(request);
        long frequency = com.melvabex.sandbox.r.android.content.SyncRequest.mSyncRunTimeSecs.get(request);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (activeSyncs) {
                for (ActiveSync toCancel : findActiveSyncs(userId, account, authority, extras)) {
                    toCancel.cancel();
                }
            }
            SyncRecordKey key = new SyncRecordKey(account, authority);
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records != null) {
                    AltSyncRecord syncRecord = records.get(key);
                    if (syncRecord != null) {
                        SyncExtras syncExtras = new SyncExtras(extras);
                        boolean dirty = false;
                        if (isPeriodic) {
                            PeriodicSyncConfig config = syncRecord.periodSyncs.get(syncExtras);
                            // A periodic config is removed only when its stored frequency equals
                            // the request's run time. For example, a config stored at 3600 is kept
                            // when the request says 7200, yet the file is still saved and
                            // scheduling still re-run.
                            if (config != null && config.frequency == frequency) {
                                syncRecord.periodSyncs.remove(syncExtras);
                            }
                            dirty = true;
                        } else {
                            // List.remove(Object) drops only the first equal manual entry. The "|
                            // true" makes dirty true whether or not anything was found.
                            dirty = syncRecord.manualSyncs.remove(syncExtras) | true;
                        }

                        if (dirty) {
                            saveState();
                            scheduleNextSync(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPackageRemovedForUser(int userId, String packageName) {
        synchronized (syncRecords) {
            boolean dirty = false;
            Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
            if (records != null) {
                Iterator<AltSyncRecord> iterator = records.values().iterator();
                while (iterator.hasNext()) {
                    AltSyncRecord record = iterator.next();
                    if (record.uid == userId) {
                        SyncAdapterInfo adapter;
                        synchronized (adapterInfos) {
                            String typeAuthority = record.key.account.type + "/" + record.key.authority;
                            adapter = adapterInfos.get(typeAuthority);
                        }
                        if (adapter == null) {
                            iterator.remove();
                            dirty = true;
                        } else if (adapter.serviceInfo.packageName.equals(packageName)) {
                            iterator.remove();
                            dirty = true;
                        }
                    }
                }
            }
            if (dirty) {
                saveState();
            }
        }
    }

    @Override
    public final void onPackageUninstalled(int userId, String packageName, boolean newInstall) {
        if (newInstall) {
            removeAdaptersForPackageLocal(packageName);
        }
        synchronized (syncRecords) {
            boolean dirty = false;
            for (int i = 0; i < syncRecords.size(); i++) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                if (records != null) {
                    Iterator<AltSyncRecord> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        AltSyncRecord record = iterator.next();
                        SyncAdapterInfo adapter;
                        synchronized (adapterInfos) {
                            String typeAuthority = record.key.account.type + "/" + record.key.authority;
                            adapter = adapterInfos.get(typeAuthority);
                        }
                        if (adapter == null) {
                            iterator.remove();
                            dirty = true;
                        } else if (adapter.serviceInfo.packageName.equals(packageName)) {
                            iterator.remove();
                            dirty = true;
                        }
                    }
                }
            }
            if (dirty) {
                saveState();
            }
        }
    }

    @Override
    public final void onSystemPackageRemoved(String packageName) {
        removeAdaptersForPackage(packageName);
        synchronized (syncRecords) {
            boolean dirty = false;
            for (int i = 0; i < syncRecords.size(); i++) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                if (records != null) {
                    Iterator<AltSyncRecord> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        AltSyncRecord record = iterator.next();
                        SyncAdapterInfo adapter;
                        synchronized (adapterInfos) {
                            String typeAuthority = record.key.account.type + "/" + record.key.authority;
                            adapter = adapterInfos.get(typeAuthority);
                        }
                        if (adapter == null) {
                            iterator.remove();
                            dirty = true;
                        } else {
                            if (adapter.serviceInfo.packageName.equals(packageName)) {
                                iterator.remove();
                                dirty = true;
                            }
                        }
                    }
                }
            }
            if (dirty) {
                saveState();
            }
        }
    }

    @Override
    public final boolean getSyncAutomatically(int userId, Account account, String authority) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        if (isAdapterEnabled(userId, account, authority)) {
            synchronized (syncRecords) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
                if (records == null) {
                    return false;
                }
                AltSyncRecord record = records.get(key);
                return (record == null) ? false : record.autoSync;
            }
        } else {
            return false;
        }
    }

    @Override
    public final List<PeriodicSync> getPeriodicSyncs(int userId, Account account, String authority) {
        List<PeriodicSync> res = new ArrayList<PeriodicSync>();
        SyncRecordKey key = new SyncRecordKey(account, authority);
        synchronized (syncRecords) {
            Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
            if (records != null) {
                AltSyncRecord record = records.get(key);
                if (record != null) {
                    for (Map.Entry<AltSyncRecord.SyncExtras, AltSyncRecord.PeriodicSyncConfig> entry : record.periodSyncs.entrySet()) {
                        SyncExtras extras = entry.getKey();
                        PeriodicSyncConfig config = entry.getValue();
                        res.add(new PeriodicSync(account, authority, extras.extras, config.frequency));
                    }
                }
            }
        }
        return res;
    }

    @Override
    public final void onSystemPackageUpdated(String packageName) {
        removeAdaptersForPackage(packageName);
        queryAdapters(packageName);
        synchronized (syncRecords) {
            boolean dirty = false;
            for (int i = 0; i < syncRecords.size(); i++) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                if (records != null) {
                    Iterator<AltSyncRecord> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        AltSyncRecord record = iterator.next();
                        SyncAdapterInfo adapter;
                        synchronized (adapterInfos) {
                            String typeAuthority = record.key.account.type + "/" + record.key.authority;
                            adapter = adapterInfos.get(typeAuthority);
                        }
                        if (adapter == null) {
                            iterator.remove();
                            dirty = true;
                        }
                    }
                }
            }
            if (dirty) {
                saveState();
            }
        }
    }

    @Override
    public final boolean getMasterSyncAutomatically(int userId) {
        Boolean enabled = syncEnabledByUser.get(userId);
        return (enabled == null) ? true : enabled;
    }

    @Override
    public final String[] getSyncAdapterPackagesForAuthority(int userId, String authority) {
        synchronized (adapterInfos) {
            ArrayList<String> res = new ArrayList<String>();
            for (SyncAdapterInfo adapterInfo : adapterInfos.values()) {
                if (adapterInfo != null) {
                    if (adapterInfo.syncAdapterType.authority.equals(authority)) {
                        res.add(adapterInfo.serviceInfo.packageName);
                    }
                }
            }
            String[] arrayRes = new String[res.size()];
            res.toArray(arrayRes);
            return arrayRes;
        }
    }

    @Override
    public final int getSyncableState(int userId, Account account, String authority) {
        SyncRecordKey key = new SyncRecordKey(account, authority);
        synchronized (syncRecords) {
            Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
            if (records == null) {
                return -1;
            }
            AltSyncRecord record = records.get(key);
            return record == null ? -1 : record.syncable;
        }
    }

    @Override
    public final void onPackageUpdated(String packageName) {
        removeAdaptersForPackageLocal(packageName);
        queryLocalAdapters(packageName);
        synchronized (syncRecords) {
            boolean dirty = false;
            for (int i = 0; i < syncRecords.size(); i++) {
                Map<SyncRecordKey, AltSyncRecord> records = syncRecords.valueAt(i);
                if (records != null) {
                    Iterator<AltSyncRecord> iterator = records.values().iterator();
                    while (iterator.hasNext()) {
                        AltSyncRecord record = iterator.next();
                        SyncAdapterInfo adapter;
                        synchronized (adapterInfos) {
                            String typeAuthority = record.key.account.type + "/" + record.key.authority;
                            adapter = adapterInfos.get(typeAuthority);
                        }
                        if (adapter == null) {
                            iterator.remove();
                            dirty = true;
                        }
                    }
                }
            }
            if (dirty) {
                saveState();
            }
        }
    }

    @Override
    public final boolean isSyncActive(int userId, Account account, String authority) {
        synchronized (activeSyncs) {
            for (ActiveSync activeSync : activeSyncs) {
                if (activeSync.userId == userId && activeSync.syncInfo.account.equals(account) && activeSync.syncInfo.authority.equals(authority)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean isSyncPending(int userId, Account account, String authority) {
        synchronized (activeSyncs) {
            for (ActiveSync activeSync : activeSyncs) {
                if (activeSync.userId == userId && activeSync.syncInfo.account.equals(account) && activeSync.syncInfo.authority.equals(authority)) {
                    return false;
                }
            }
        }
        synchronized (syncRecords) {
            long now = System.currentTimeMillis();
            SyncRecordKey key = new SyncRecordKey(account, authority);
            Map<SyncRecordKey, AltSyncRecord> records = syncRecords.get(userId);
            if (records == null) {
                return false;
            }
            AltSyncRecord record = records.get(key);
            if (record == null) {
                return false;
            } else if (record.syncable <= 0) {
                return false;
            } else {
                if (record.manualSyncs != null && record.manualSyncs.size() > 0) {
                    return true;
                }
                Iterator<PeriodicSyncConfig> iterator = record.periodSyncs.values().iterator();

                while (iterator.hasNext()) {
                    PeriodicSyncConfig config = iterator.next();
                    if (config.next <= now) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Pairs a parsed adapter type with the service info that ActiveSync binds to.
     */
    static final class SyncAdapterInfo {
        public SyncAdapterType syncAdapterType;
        public ServiceInfo serviceInfo;

        public SyncAdapterInfo(SyncAdapterType syncAdapterType, ServiceInfo serviceInfo) {
            this.syncAdapterType = syncAdapterType;
            this.serviceInfo = serviceInfo;
        }
    }

    /**
     * Represents one sync run. It is the ServiceConnection for binding the adapter, the
     * ISyncContext the adapter reports back to, and the death recipient for the adapter's binder.
     */
    final class ActiveSync extends ISyncContext.Stub implements ServiceConnection, IBinder.DeathRecipient {
        public SyncAdapterInfo adapterInfo;
        public Account account;
        public Bundle extras;
        public SyncInfo syncInfo;
        public SyncResult syncResult;
        public ISyncAdapter syncAdapter;
        public int userId;
        /**
         * Set on the handler thread just before linkToDeath. finish() uses it to decide whether to
         * unlink.
         */
        public boolean bound;
        private PowerManager.WakeLock wakeLock;
        /**
         * Tracks whether a bind is outstanding, so finish() unbinds only once.
         */
        private boolean bindRequested;

        public ActiveSync(int userId, SyncAdapterInfo adapterInfo, Account account, Bundle extras) {
            this.userId = userId;
            this.adapterInfo = adapterInfo;
            this.account = account;
            this.extras = extras;
            this.bindRequested = false;
            this.bound = false;
            // The SyncInfo is built reflectively with id 0, and its start time is taken from
            // elapsedRealtime.
            this.syncInfo = com.melvabex.sandbox.r.android.content.SyncInfo.ctor.newInstance(
                    0,
                    account,
                    adapterInfo.syncAdapterType.authority,
                    SystemClock.elapsedRealtime()
            );
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            String authority = adapterInfo.syncAdapterType.authority;
            // The wake lock tag joins user, account type, account name and authority. For example,
            // user 0, type "t", name "n" and authority "a" give "0/t/n/a".
            String wakeTag = userId + "/" + account.type + "/" + account.name + "/" + authority;
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeTag);
        }

        /**
         * Posts status 4 to observers, takes the partial wake lock and asks the activity manager
         * service to bind the adapter's service for this user. On failure, bindRequested is reset
         * so finish() will not try to unbind.
         */
        public final boolean start() {
            notifyStatusObservers(userId, 4);
            try {
                wakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent("android.content.SyncAdapter");
            intent.setComponent(new ComponentName(adapterInfo.serviceInfo.packageName, adapterInfo.serviceInfo.name));
            bindRequested = true;
            boolean success = false;
            try {
                success = syncService.bindService(userId, adapterInfo.serviceInfo, intent, this, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!success) {
                bindRequested = false;
                new StringBuilder(" Contentservice bindService to ").append(intent.getComponent()).append(" failed");
                DebugLog.error();
            }
            return success;
        }

        /**
         * Releases everything start() acquired, removes this sync from activeSyncs and triggers
         * the next scheduling pass. A second call skips unlinking and unbinding, and any error
         * from releasing the wake lock again is caught.
         */
        public final void finish() {
            if (bound) {
                try {
                    syncAdapter.asBinder().unlinkToDeath(this, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bound = false;
            }
            if (bindRequested) {
                bindRequested = false;
                try {
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                    DebugLog.error();
                }
            }
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synchronized (activeSyncs) {
                activeSyncs.remove(this);
            }
            // The pending timeout for this sync is removed so it cannot fire after the sync has
            // ended. Posting a schedule message moves the queue on.
            syncHandler.removeMessages(SyncHandler.MESSAGE_SYNC_TIMEOUT, this);
            syncHandler.sendEmptyMessage(SyncHandler.MESSAGE_SYNC_SCHEDULE_NEXT);
        }

        @Override
        public final void binderDied() {
            // Death of the adapter's binder is handled like a cancel on the handler thread.
            syncHandler.sendMessage(syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_CANCEL, this));
        }

        public final void cancel() {
            syncHandler.sendMessage(syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_CANCEL, this));
        }

        @Override
        public final void onFinished(SyncResult result) {
            // The result is stored before the cancel message is posted. The handler sees it is
            // non-null and does not call cancelSync on an adapter that has already finished.
            syncResult = result;
            syncHandler.sendMessage(syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_CANCEL, this));
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                bindRequested = true;
                // The connected binder is unwrapped through IServiceBinder.ClientBinderStub to
                // reach the adapter's own binder. The sync itself starts on the handler thread.
                syncAdapter = ISyncAdapter.Stub.asInterface(IServiceBinder.ClientBinderStub.asInterface(iBinder).getBinder());
                syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_START, this).sendToTarget();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Losing the connection ends the sync through the same cancel path.
            syncHandler.sendMessage(syncHandler.obtainMessage(SyncHandler.MESSAGE_SYNC_CANCEL, this));
        }

        @Override
        public final void sendHeartbeat() {
        }
    }

    /**
     * Runs on syncThread, so starting, cancelling, timing out and scheduling are handled one at a
     * time in posting order.
     */
    final class SyncHandler extends Handler {
        public static final int MESSAGE_SYNC_CANCEL = 5;
        public static final int MESSAGE_SYNC_SCHEDULE_NEXT = 1;
        public static final int MESSAGE_SYNC_START = 2;
        public static final int MESSAGE_SYNC_TIMEOUT = 4;

        public SyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SYNC_SCHEDULE_NEXT:
                    scheduleNextSync(false);
                    break;
                case MESSAGE_SYNC_START:
                    ActiveSync activeSync = (ActiveSync) msg.obj;
                    try {
                        // The timeout of 1800000 ms (30 minutes) is armed before the adapter is
                        // started. finish() removes it if the sync ends sooner.
                        syncHandler.sendMessageDelayed(syncHandler.obtainMessage(MESSAGE_SYNC_TIMEOUT, activeSync), 1800000);
                        // bound is set before linkToDeath. If linking or startSync throws,
                        // finish() still tries to unlink, and that failure is caught.
                        activeSync.bound = true;
                        activeSync.syncAdapter.asBinder().linkToDeath(activeSync, 0);
                        activeSync.syncAdapter.startSync(activeSync, activeSync.adapterInfo.syncAdapterType.authority, activeSync.account, activeSync.extras);
                    } catch (Exception e) {
                        e.printStackTrace();
                        activeSync.finish();
                    }

                    break;
                // Code 3 is handled the same way as timeout and cancel.
                case 3:
                case MESSAGE_SYNC_TIMEOUT:
                case MESSAGE_SYNC_CANCEL:
                    ActiveSync activeSyncTimeout = (ActiveSync) msg.obj;
                    // When the adapter has not reported a result, it is asked to cancel. Any
                    // failure, such as an adapter that never connected, is ignored, so finish()
                    // still runs.
                    if (activeSyncTimeout.syncResult == null) {
                        try {
                            activeSyncTimeout.syncAdapter.cancelSync(activeSyncTimeout);
                        } catch (Exception ignored) {
                        }
                    }
                    activeSyncTimeout.finish();
                    // Observers hear status 4 again once the sync has ended, matching the notice
                    // sent by start().
                    notifyStatusObservers(activeSyncTimeout.userId, 4);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
