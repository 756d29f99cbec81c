/*
 * Implements the sandbox's activity-manager service. It is a singleton that tracks every hosted
 * app process by virtual user id, gives each one a slot index (vpid) from a pool of five, and
 * routes activities, services, providers and broadcasts for hosted packages through real
 * components of the host app. A process is either launched by startProcess, which parks a
 * ProcessRecord in pendingProcess and calls the slot's content provider until the new process
 * completes it through attachClient, or adopted by attachClient when it starts on its own.
 * processMap, processByPid, userPackages and uidRecords are changed under the processMap lock, and
 * receiverMap and receiverPackages under the receiverMap lock; where both are needed, processMap
 * is released before receiverMap is taken. Manifest receivers become host-side DynamicReceivers
 * that forward through dispatchBroadcast, and each delivery stays in pendingResults until
 * finishReceiver, a nine-second timeout or the client's death finishes it.
 */
package com.melvabex.sandbox.s.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ActionFilter;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.CrashReporter;
import com.ixtatec.assistant.ConfigPreferences;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.IntentInfo;
import com.ixtatec.assistant.PackageLists;
import com.ixtatec.assistant.DebugLog;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.AltClientInfo;
import com.melvabex.sandbox.core.client.ClientCallback;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.hook.ActivityInfoKeyHelper;
import com.melvabex.sandbox.r.android.app.ContextImpl;
import com.melvabex.sandbox.r.android.app.HWLoadedApk;
import com.melvabex.sandbox.r.android.app.PendingIntentJBMR2;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceLP;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceM;
import com.melvabex.sandbox.r.android.rms.resource.ReceiverResourceN;
import com.melvabex.sandbox.r.com.android.internal.os.BinderInternal;
import com.melvabex.sandbox.s.acc.AccountService;
import com.melvabex.sandbox.s.acc.SyncManager;
import com.melvabex.sandbox.s.download.AltDownloadRequest;
import com.melvabex.sandbox.s.download.DownloadService;
import com.melvabex.sandbox.packagecache.parser.AltReceiverInfoCache;
import com.melvabex.sandbox.s.proxy.KeepAliveService;
import com.melvabex.sandbox.s.proxy.ServiceNotificationRemover;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AltActivityManagerService extends PluginService.AltActivityManagerStub {
    /**
     * Virtual user id that stopUserProcesses is currently tearing down, or -1 when none. While it
     * is set, startProcess returns -4 for this user, so no new process can be added during the
     * kill.
     */
    private int killingUserId = -1;
    /**
     * Creator package and type for each intent-sender binder, added and removed by clients.
     * getPackageForIntentSender and getIntentSenderType check it before they inspect the
     * PendingIntent itself.
     */
    private PendingIntentRegistry pendingIntentRegistry;
    /**
     * Created lazily by getInstance. It is volatile so isInitialized can read it without taking
     * the class lock.
     */
    private static volatile AltActivityManagerService sInstance;
    /**
     * Created at class load and never reassigned, so the null checks on it below always pass.
     * addHookListener only swaps the delegate it forwards to.
     */
    private static CallingIdentityProxy sHookManager = new CallingIdentityProxy();

    /**
     * For each virtual user, the packages that have at least one live process. It is guarded by
     * the processMap lock, and getProcessPackages hands out copies of it.
     */
    private SparseArray<Set<String>> userPackages;

    /**
     * Package that stopPackage is force-stopping, or null. startProcess returns -4 for this
     * package while it is set.
     */
    private String currentPackage;
    private Context context;
    private ActivityManager activityManager;
    /**
     * Activity and task bookkeeping. It is told through updateProcessState whenever processes are
     * dropped, so it can reconcile its records.
     */
    private ActivityInfoKeyHelper activityRecords;

    /**
     * Death watch on each client binder, with the ProcessRecord as cookie. A record must be
     * unregistered here before it is removed by hand; otherwise onCallbackDied would run its
     * cleanup for the same record again.
     */
    private ClientDeathList deathRecipients;
    private KeepAliveService keepAliveService;

    private CrashReporter crashReporter;
    private ProviderManager providerManager;

    private ServiceRestarter serviceRestarter;

    private AltServiceRegistry systemServices;

    private UidStateManager uidStateManager;
    private SandboxPackageService packageManager;

    private AlarmService alarmService;
    private AltJobManager jobManager;
    private Handler mainHandler;
    /**
     * Record of the process that startProcess is launching right now. attachClient fills in its
     * client and pid when the new process reports in with the same vpid. It is null whenever no
     * launch is in progress.
     */
    private ProcessRecord pendingProcess;

    private AccountService accountService;

    private SyncManager contentService;

    /**
     * Broadcasts delivered to a client and not yet finished, keyed by the PendingResultInfo token.
     * Each entry has a matching what-0 timeout message queued on handler.
     */
    private Map<IBinder, PendingBroadcast> pendingResults;

    /**
     * Runs on BroadcastThread. It receives the DynamicReceiver callbacks, which are registered
     * with it, and it fires pending-broadcast timeouts.
     */
    private PendingResultHandler handler;

    private List<StateListener> stateListeners;

    /**
     * Keyed by vpid, this holds the binders other processes have connected to that slot's process,
     * along with the user and process name it was bound as. An entry reserves its slot, and it is
     * dropped once its binder set is empty.
     */
    private SparseArray<ProcessBinderRecord> uidRecords;

    private DownloadService downloadService;

    private SettingsCache settingsCache;
    private ActivityStarter activityStarter;

    /**
     * Maps virtual user id to ProcessKey to record. Its monitor is the lock for all process state:
     * processByPid, userPackages and uidRecords are only touched while holding it.
     */
    private final SparseArray<Map<ProcessKey, ProcessRecord>> processMap;
    /**
     * Live records keyed by vpid (slot 0 to 4); the real OS pid is in ProcessRecord.pid. An
     * occupied key marks a slot that startProcess must not hand out.
     */
    private SparseArray<ProcessRecord> processByPid;
    /**
     * Maps virtual user id to package to receiver class name to the DynamicReceivers registered
     * for that class. It is guarded by its own monitor.
     */
    private SparseArray<Map<String, Map<String, List<DynamicReceiver>>>> receiverMap;
    /**
     * For each user, the packages counted as having their receivers registered. registerReceivers
     * adds a package here even when it registers nothing, and callers check this set before
     * calling it again.
     */
    private SparseArray<Set<String>> receiverPackages;

    static {
        new ConditionVariable();
    }

    /**
     * Builds every sub-service first and runs their init steps afterwards in a fixed order.
     * Several sub-services receive this while the constructor is still running.
     */
    private AltActivityManagerService(Context context) {
        ClientProcess.create(-1).attachToContext(context);
        // Must run before any registerReceiver call in this process, because it adjusts the
        // receiver resource object held by the host's LoadedApk.
        resolveReceiver(context);
        this.deathRecipients = new ClientDeathList();
        this.processByPid = new SparseArray<>();
        this.receiverMap = new SparseArray<>();
        this.receiverPackages = new SparseArray<>();
        DeviceInfo.isAvailable();
        // A single background thread serves the receiver callbacks, the broadcast timeouts and the
        // package-change receiver, which keeps that work off the main looper.
        HandlerThread handlerThread = new HandlerThread("BroadcastThread");
        handlerThread.start();
        this.context = context;
        this.activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
        this.processMap = new SparseArray<>();

        this.systemServices = AltServiceRegistry.getInstance();

        this.uidStateManager = new UidStateManager(this);
        this.packageManager = new SandboxPackageService(context, this);
        this.alarmService = new AlarmService(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.jobManager = new AltJobManager(this.context);
        }
        this.pendingProcess = null;
        this.pendingResults = new HashMap<>();
        this.handler = new PendingResultHandler(handlerThread.getLooper());
        this.stateListeners = new ArrayList<>();
        this.userPackages = new SparseArray<>();
        this.uidRecords = new SparseArray<>();
        this.settingsCache = new SettingsCache(this);
        ConfigPreferences preferences = ConfigPreferences.getInstance();
        // lowMemoryMode is cached in BuildFlags.strictMode. A stored preference wins. Otherwise
        // strictMode keeps its default, or is forced to false when the application is a
        // HostExtension, and that value is saved for later starts.
        if (preferences.contains("lowMemoryMode")) {
            BuildFlags.strictMode = preferences.getBoolean("lowMemoryMode", false);
        } else {
            HostExtension extension = (HostExtension) AppInviteContent.Builder.getApplication();
            if (extension != null) {
                BuildFlags.strictMode = false;
            }
            preferences.saveBoolean("lowMemoryMode", BuildFlags.strictMode);
        }
        DebugLog.info();
        // Outside strict mode, maxRetries extra threads join the binder pool, so more incoming
        // client calls can be served at the same time.
        if (!BuildFlags.strictMode) {
            for (int i = 0; i < BuildFlags.maxRetries; i++) {
                new BinderThread(i).start();
            }
        }
        this.activityRecords = new ActivityInfoKeyHelper(this);

        this.accountService = new AccountService(this.context, this, this.packageManager);

        this.contentService = new SyncManager(this.context, this, this.packageManager);

        this.pendingIntentRegistry = new PendingIntentRegistry();
        this.mainHandler = new IdleHandler(Looper.getMainLooper());
        this.crashReporter = CrashReporter.getInstance(this.context);
        this.crashReporter.setService(this);
        this.activityStarter = new ActivityStarter();
        this.downloadService = DownloadService.getInstance(this);
        new AltPersistentStorage(systemServices);
        this.providerManager = new ProviderManager(this);
        this.serviceRestarter = new ServiceRestarter(this);

        // The init steps run only after every sub-service and the broadcast thread exist.
        this.uidStateManager.init();
        this.packageManager.registerPackageReceiver(handlerThread.getLooper());
        this.accountService.init();
        this.downloadService.loadConfig();
        this.contentService.loadState();
        this.serviceRestarter.init();
        // Outside strict mode, manifest receivers of already-started ignored-list packages are
        // registered now. One second later, once construction has returned, every user receives a
        // boot-completed broadcast.
        if (!BuildFlags.strictMode) {
            registerStoredReceivers();
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    sendSystemBroadcast(true);
                }
            }, 1000);
        }
        // When isStoredPackage reports com.mock, its MockService is started for each user one
        // second later. A failure for one user is printed and the loop moves on to the next.
        if (this.packageManager.isStoredPackage("com.mock")) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    int[] _uids = packageManager.getUserIds();
                    int _len = _uids.length;
                    for (int _idx = 0; _idx < _len; _idx++) {
                        int _uid = _uids[_idx];
                        Intent _intent = new Intent();
                        _intent.setComponent(new ComponentName("com.mock", "com.mock.MockService"));
                        try {
                            startServiceInternal(_uid, _intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Stops every process of user vuid except those hosting a package in set; a null set stops
     * them all. It then unregisters receivers, tells clients to exit, kills their OS processes and
     * marks each affected package stopped. Returns -3 when the user has no processes, else 0.
     */
    private int stopUserProcesses(int vuid, Set<String> set) {
        try {
            // Set for the whole call and reset in finally, so startProcess refuses this user even
            // if an exception escapes.
            this.killingUserId = vuid;
            Iterator it;
            Collection<ProcessRecord> stoppedProcesses = new HashSet();
            Collection<String> collection = new HashSet<>();
            synchronized (this.processMap) {
                Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
                if (recordMap == null) {
                    return -3;
                }
                for (ProcessRecord record : recordMap.values()) {
                    boolean skip = false;
                    if (set != null) {
                        it = record.packages.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            } else if (set.contains((String) it.next())) {
                                skip = true;
                                break;
                            }
                        }
                        // Processes hosting one of the given packages are kept alive.
                        if (skip) {
                            continue;
                        }
                    }
                    // Processes whose initPackage is com.mock are never stopped here. They stay in
                    // recordMap and their packages are not marked stopped.
                    if (!TextUtils.equals(record.initPackage, "com.mock")) {
                        stoppedProcesses.add(record);
                        collection.addAll(record.packages);
                        // The death watch is dropped first, so the kill below does not also
                        // trigger ClientDeathList cleanup for a record that is already removed.
                        this.deathRecipients.unregister(record.client);
                        this.processByPid.remove(record.vpid);
                        record.killed = true;
                    }
                }
                // The user's map is dropped once it is empty, so a null from processMap.get keeps
                // meaning the user has no processes.
                recordMap.values().removeAll(stoppedProcesses);
                if (recordMap.size() == 0) {
                    this.processMap.remove(vuid);
                }
                Set<String> userPkgs = this.userPackages.get(vuid);
                if (userPkgs != null) {
                    userPkgs.removeAll(collection);
                    if (userPkgs.size() == 0) {
                        this.userPackages.remove(vuid);
                    }
                }
                for (String pkg : collection) {
                    cancelNotificationsWithForeground(vuid, pkg);
                }
                this.activityRecords.updateProcessState();
            }
            // Receivers are unregistered after the processMap lock is released, under the
            // receiverMap lock only. Packages on the ignored list keep their receivers.
            for (String pkg : collection) {
                synchronized (this.receiverMap) {
                    if (isReceiverRegistered(vuid, pkg) && !PackageLists.isIgnoredPackage(pkg)) {
                        unregisterReceivers(vuid, pkg);
                    }
                }
            }
            // Clients get a chance to exit cleanly before any process is killed. A client that is
            // already gone throws RemoteException, which is ignored because the kill follows
            // anyway.
            it = stoppedProcesses.iterator();
            while (it.hasNext()) {
                try {
                    ((ProcessRecord) it.next()).client.scheduleExit();
                } catch (RemoteException e) {
                }
            }
            it = stoppedProcesses.iterator();
            while (it.hasNext()) {
                Process.killProcess(((ProcessRecord) it.next()).pid);
            }
            // State listeners fire once per stopped package, after that package's stopped flag has
            // been set.
            for (String pkg : collection) {
                this.packageManager.setPackageStopped(vuid, pkg, true);
                notifyStateListeners(false);
            }
            return 0;
        } finally {
            this.killingUserId = -1;
        }
    }

    /**
     * Each thread blocks inside the binder thread pool for its whole life. If the reflective join
     * throws, the thread logs and ends.
     */
    static final class BinderThread extends Thread {
        public BinderThread(int i) {
            super("AltBinder_" + i);
        }

        @Override
        public final void run() {
            try {
                BinderInternal.joinThreadPool.invoke();
            } catch (Throwable th) {
                DebugLog.debug();
            }
        }
    }

    /**
     * Timeout path for delivered broadcasts; message.obj is the result token. Whichever of this
     * handler, finishReceiver or the death callback removes the entry first finishes it. A later
     * removal finds null, and this handler then does nothing.
     */
    final class PendingResultHandler extends Handler {
        private AltActivityManagerService service;

        public PendingResultHandler(Looper looper) {
            super(looper);
            this.service = AltActivityManagerService.this;
        }

        @Override
        public final void handleMessage(Message message) {
            PendingBroadcast result;
            synchronized (this.service.pendingResults) {
                result = this.service.pendingResults.remove(message.obj);
            }
            if (result != null) {
                DebugLog.debug();
                result.info.getPendingResult().finish();
            }
        }
    }

    /**
     * Main-looper handler for the daily idle check. Message 1 is the only one handled;
     * scheduleIdleCheck and checkIdleProcesses post it.
     */
    final class IdleHandler extends Handler {
        private AltActivityManagerService service;

        public IdleHandler(Looper looper) {
            super(looper);
            this.service = AltActivityManagerService.this;
        }

        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    this.service.checkIdleProcesses();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs when a client binder registered in startProcess or attachClient dies. The cookie passed
     * in is that process's ProcessRecord.
     */
    final class ClientDeathList extends RemoteCallbackList<IInterface> {
        private AltActivityManagerService service;

        private ClientDeathList() {
            this.service = AltActivityManagerService.this;
        }

        @Override
        public final void onCallbackDied(IInterface app, Object cookie) {
            ProcessRecord record = (ProcessRecord) cookie;
            if (record != null) {
                record.killed = true;
                this.service.activityRecords.updateProcessState();
                if (record.client != null) {
                    this.service.alarmService.onClientDied(record.client.asBinder());
                }
                Set<String> allStopPkgs = new HashSet<>();
                synchronized (this.service.processMap) {
                    this.service.deathRecipients.unregister(record.client);
                    this.service.processByPid.remove(record.vpid);
                    Map<ProcessKey, ProcessRecord> recordMap = this.service.processMap.get(record.uid);
                    if (recordMap != null) {
                        // Rebuilds the key the record was stored under from its initPackage and
                        // processName, so only this record's entry is removed.
                        recordMap.remove(this.service.buildProcessKey(record.initPackage, record.processName));
                        if (recordMap.size() == 0) {
                            this.service.processMap.remove(record.uid);
                        }
                    }
                    Set<String> userPkgs = this.service.userPackages.get(record.uid);
                    for (String pkg : record.packages) {
                        // Only packages that no other process still hosts count as stopped.
                        if (!this.service.hasProcessWith(record.uid, pkg)) {
                            if (userPkgs != null) {
                                userPkgs.remove(pkg);
                            }
                            allStopPkgs.add(pkg);
                        }
                    }
                    // Binders this process had connected are withdrawn from every slot
                    // reservation, which frees slots left with no bound peer.
                    if (record.binders.size() > 0) {
                        this.service.removeBinders(record.binders);
                    }
                }
                // Receivers, stopped flags and listeners are handled after the processMap lock is
                // released, in the same way as stopUserProcesses.
                for (String pkg2 : allStopPkgs) {
                    synchronized (this.service.receiverMap) {
                        if (this.service.isReceiverRegistered(record.uid, pkg2) && !PackageLists.isIgnoredPackage(pkg2)) {
                            this.service.unregisterReceivers(record.uid, pkg2);
                        }
                    }
                    this.service.packageManager.setPackageStopped(record.uid, pkg2, true);
                    this.service.notifyStateListeners(false);
                    // For this one package, the exit time is also recorded.
                    if (TextUtils.equals(pkg2, "com.mojang.minecraftpe")) {
                        AppInviteContent.Builder.setExitGameTime(System.currentTimeMillis());
                    }
                }
                // Broadcasts still pending for the dead process are finished now and their timeout
                // messages cancelled, rather than waiting out the nine seconds.
                synchronized (this.service.pendingResults) {
                    Iterator<Map.Entry<IBinder, PendingBroadcast>> pending = this.service.pendingResults.entrySet().iterator();
                    while (pending.hasNext()) {
                        Map.Entry<IBinder, PendingBroadcast> entry = pending.next();
                        PendingBroadcast broadcast = entry.getValue();
                        // broadcast.pkg holds the process name that dispatchBroadcast stored, so
                        // it is compared with processName rather than with a package.
                        if (record.processName.equals(broadcast.pkg) && record.uid == broadcast.userId) {
                            pending.remove();
                            this.service.handler.removeMessages(0, entry.getKey());
                            broadcast.info.getPendingResult().finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * One delivered broadcast waiting to be finished. pkg carries the receiving process name, as
     * passed by dispatchBroadcast.
     */
    static final class PendingBroadcast {
        public PendingResultInfo info;
        public Intent intent;
        public String pkg;
        public int userId;

        public PendingBroadcast(int i, String str, Intent intent, PendingResultInfo info) {
            this.userId = i;
            this.pkg = str;
            this.intent = intent;
            this.info = info;
        }
    }

    final class DynamicReceiver extends BroadcastReceiver {
        private AltReceiverInfoCache cache;
        private AltActivityManagerService service;
        private int userId;

        private DynamicReceiver(int i, AltReceiverInfoCache altReceiverInfoCache) {
            this.service = AltActivityManagerService.this;
            this.userId = i;
            this.cache = altReceiverInfoCache;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            Intent realIntent;
            // Broadcasts flagged registered-only, and sticky broadcasts replayed at registration
            // time, are ignored here.
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) == 0 && !isInitialStickyBroadcast()) {
                IntentInfo intentInfo = AppInviteContent.Builder.parseReceiverIntent(intent);
                if (intentInfo != null) {
                    // A parsed sandbox intent is accepted only if it is for this receiver's user,
                    // its action field is null or equals this component's package, and its
                    // component is null or equals this component; the unwrapped intent is then
                    // delivered. An intent that does not parse is delivered as received.
                    if (intentInfo.userId == this.userId && ((intentInfo.action == null || intentInfo.action.equals(this.cache.componentName.getPackageName())) && (intentInfo.component == null || intentInfo.component.equals(this.cache.componentName)))) {
                        realIntent = intentInfo.intent;
                    } else {
                        return;
                    }
                } else {
                    realIntent = intent;
                }
                // Intents whose action ActionFilter blocks are dropped. Intents without an action
                // are never checked.
                if (realIntent.getAction() == null || !ActionFilter.isBlockedIntent(realIntent)) {
                    String pkg = this.cache.componentName.getPackageName();
                    // A stopped package receives no broadcasts unless it is on the ignored list.
                    if (!this.service.isPackageAllowed(this.userId, pkg) && !PackageLists.isIgnoredPackage(pkg)) {
                        return;
                    }
                    // goAsync keeps the host broadcast open until the sandbox side finishes it.
                    // When dispatch fails, the result is finished here at once so the broadcast
                    // does not stay open.
                    PendingResult result = goAsync();
                    PendingResultInfo info = new PendingResultInfo(result);
                    if (!this.service.dispatchBroadcast(this.userId, this.cache.componentName, this.cache.processName, info, realIntent)) {
                        result.finish();
                    }
                }
            }
        }
    }

    /**
     * State for one sandbox process. The same instance sits in processMap, in processByPid and in
     * the death cookie, so removing it from one of those leaves it in the others.
     */
    public static final class ProcessRecord {
        /**
         * Slot index 0 to 4, chosen by startProcess or supplied to attachClient.
         */
        public int vpid;
        /**
         * Receivers the process registered at runtime, keyed by token. hasReceiverFor matches
         * intents against these filters.
         */
        public Map<IBinder, IntentFilter> receiverFilters;
        /**
         * Uptime in milliseconds of the last idle-check stamp; it stays 0 until scheduleIdleCheck
         * runs.
         */
        public long lastActiveTime = 0;
        public ClientCallback client;
        /**
         * Binders this process connected to in other processes through connectService.
         */
        public Set<IBinder> binders;
        public String initPackage, processName;
        /**
         * Set once the record is removed or its binder dies; toString prints it as marked.
         */
        public boolean killed = false;
        /**
         * pid is the real OS pid, which stays 0 after startProcess until the client attaches. uid
         * is the virtual user id.
         */
        public int pid, uid;
        public Set<String> packages;
        /**
         * Set when the process reports its first activity, and read by isProcessMarked.
         */
        public boolean launched = false;

        public ProcessRecord(int pid, int vuid, int vpid) {
            this.pid = pid;
            this.uid = vuid;
            this.vpid = vpid;
            this.client = null;
            this.packages = new HashSet<>();
            this.initPackage = null;
            this.processName = null;
            this.receiverFilters = new HashMap<>();
            this.binders = new HashSet<>();
        }

        @Override
        public final String toString() {
            return "AltProcessRecord{vuid=" + this.uid + ", pid=" + this.pid + ", vpid=" + this.vpid + ", initPackage='" + this.initPackage + '\'' + ", processName='" + this.processName + '\'' + ", marked=" + this.killed + '}';
        }
    }

    /**
     * Slot reservation kept in uidRecords while any binder into the process in this vpid is
     * connected.
     */
    static final class ProcessBinderRecord {
        public Set<IBinder> binders;
        public int uid;
        public String processName;
        public int vpid;

        public ProcessBinderRecord(ProcessRecord processRecord) {
            this.vpid = processRecord.vpid;
            this.uid = processRecord.uid;
            this.processName = processRecord.processName;
            this.binders = new HashSet<>();
        }
    }

    /**
     * Map key for processMap. Both fields must be non-null, because equals and hashCode
     * dereference them.
     */
    static final class ProcessKey {
        private String packageName;
        private String processName;

        public ProcessKey(String packageName, String processName) {
            this.packageName = packageName;
            this.processName = processName;
        }

        @Override
        public final boolean equals(Object obj) {
            boolean z = true;
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ProcessKey other = (ProcessKey) obj;
            if (this.packageName.equals(other.packageName)) {
                return this.processName.equals(other.processName);
            } else {
                z = false;
            }
            return z;
        }

        @Override
        public final int hashCode() {
            return (this.packageName.hashCode() * 31) + this.processName.hashCode();
        }
    }

    /**
     * Drops the given binders from every slot reservation and removes any reservation left empty.
     * Callers hold the processMap lock.
     */
    private void removeBinders(Collection<IBinder> collection) {
        int i = 0;
        while (i < this.uidRecords.size()) {
            int i2;
            ProcessBinderRecord record = this.uidRecords.valueAt(i);
            record.binders.removeAll(collection);
            if (record.binders.size() == 0) {
                this.uidRecords.removeAt(i);
                // Stepping back one after removeAt makes the next pass read the entry that shifted
                // into index i. For example, removing index 2 of 4 leaves i at 2 for the following
                // pass.
                i2 = i - 1;
            } else {
                i2 = i;
            }
            i = i2 + 1;
        }
    }

    /**
     * Swaps only the delegate of the shared proxy. The proxy object stays the same, so references
     * already returned by getEventListener remain valid.
     */
    public static void addHookListener(ProcessEventListener processEventListener) {
        sHookManager.setDelegate(processEventListener);
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * Creates the service from the application context on the first call, so the singleton never
     * holds an Activity context. Later calls ignore the argument.
     */
    public static synchronized AltActivityManagerService getInstance(Context context) {
        AltActivityManagerService instance;
        synchronized (AltActivityManagerService.class) {
            if (sInstance == null) {
                sInstance = new AltActivityManagerService(context.getApplicationContext());
            }
            instance = sInstance;
        }
        return instance;
    }

    /**
     * The ProcessKey's first field receives the process name, and its second receives the
     * package's shared user id, or the package name when there is none. Packages with the same
     * shared user id and process name therefore map to one record. Example: package a with no
     * shared id and process a:x gives the key (a:x, a).
     */
    private ProcessKey buildProcessKey(String pkg, String processNameParam) {
        String sharedProcName = this.packageManager.getSharedUserId(pkg);
        if (sharedProcName == null) {
            sharedProcName = pkg;
        }
        return new ProcessKey(processNameParam, sharedProcName);
    }

    private ProcessRecord findProcess(int vuid, String pkg, String processName) {
        Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
        return recordMap == null ? null : recordMap.get(buildProcessKey(pkg, processName));
    }

    /**
     * Finds a record by the identity of its client binder. A null callback or an unknown user
     * yields null. Callers hold the processMap lock.
     */
    private ProcessRecord findProcessByClient(int vuid, ClientCallback callback) {
        if (callback == null) {
            return null;
        }
        Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
        if (recordMap != null) {
            Iterator<ProcessRecord> iterator = recordMap.values().iterator();
            while (iterator.hasNext()) {
                ProcessRecord next = iterator.next();
                if (next.client.asBinder() == callback.asBinder()) {
                    return next;
                }
            }
        }
        return null;
    }

    public static ProcessEventListener getEventListener() {
        return sHookManager;
    }

    public static void notifyPackageStart(String str) {
        if (!TextUtils.isEmpty(str) && sHookManager != null) {
            sHookManager.onPackageLaunch(str);
        }
    }

    /**
     * Negative values are the error codes from startProcess, so callers can pass its result
     * straight in and get null.
     */
    private ProcessRecord getProcessByVpid(int i) {
        return i < 0 ? null : this.processByPid.get(i);
    }

    /**
     * True if any process of the user hosts the package, either as its initPackage or as a package
     * added later to a shared process.
     */
    private boolean hasProcessWith(int vuid, String initPackage) {
        Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
        if (recordMap != null) {
            for (ProcessRecord next : recordMap.values()) {
                if (next.packages.contains(initPackage)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isReceiverRegistered(int vuid, String pkg) {
        Set<String> sets = this.receiverPackages.get(vuid);
        return sets != null ? sets.contains(pkg) : false;
    }

    /**
     * With rereport false, this runs start bookkeeping: it tells the activity starter about the
     * shared user id or package, clears the stopped flag, and records the start. With rereport
     * true, as from the idle check, only the hook's onProcessStarted is called.
     */
    private void onProcessStarted(int vuid, int pid, String pkg, boolean rereport) {
        if (!rereport) {
            String sharedPkg = this.packageManager.getSharedUserId(pkg);
            if (sharedPkg == null) {
                sharedPkg = pkg;
            }
            this.activityStarter.onProcessStarted(vuid, pid, sharedPkg);
            if (PackageLists.isGooglePackage(pkg)) {
                DebugLog.debug();
                this.uidStateManager.onGoogleServiceStarted(vuid);
            }
            // setPackageStopped returning true is taken as a change from stopped to running. The
            // started hook and the listener walk happen only then, not on every attach.
            if (this.packageManager.setPackageStopped(vuid, pkg, false)) {
                if (sHookManager != null && !TextUtils.isEmpty(pkg)) {
                    sHookManager.onPackageStarted(pkg);
                }
                notifyStateListeners(true);
            }
            // Records that the package has started for this user, which registerStoredReceivers
            // reads at the next service start. Stored packages are not recorded.
            if (!this.packageManager.isStoredPackage(pkg)) {
                SandboxConfig.getInstance(this.context).setStarted(vuid, pkg);
            }
        }
        // The hook receives only the part of the name before the first colon; for example,
        // com.a:remote becomes com.a. A name that starts with a colon leaves an empty string,
        // which is not reported.
        if (sHookManager != null && !TextUtils.isEmpty(pkg)) {
            int i = pkg.indexOf(":");
            if (i != -1) {
                pkg = pkg.substring(0, i);
            }
            if (pkg.length() > 0) {
                sHookManager.onProcessStarted(pkg);
            }
        }
    }

    // Re-reports processes running for a day and schedules the next check.
    private void checkIdleProcesses() {
        synchronized (this.processMap) {
            long nextTime = -1L;
            int size = this.processByPid.size();
            // A record is due when it was stamped more than 24 h ago, less 3 s of slack, so a
            // check that fires slightly early still counts it. Example: uptime 100,000,000 gives a
            // threshold of 13,603,000, so a record stamped at 13,600,000 is re-reported and
            // restamped.
            long threshold = 3000L + (SystemClock.uptimeMillis() - 86400000L);
            for (int i = 0; i < size; i++) {
                ProcessRecord record = this.processByPid.valueAt(i);
                if (record != null) {
                    if (record.lastActiveTime <= threshold) {
                        if (!TextUtils.isEmpty(record.initPackage)) {
                            onProcessStarted(record.uid, record.pid, record.initPackage, true);
                        } else if (record.packages != null && record.packages.size() > 0) {
                            onProcessStarted(record.uid, record.pid, record.packages.iterator().next(), true);
                        } else {
                            onProcessStarted(record.uid, record.pid, record.processName, true);
                        }
                        record.lastActiveTime = SystemClock.uptimeMillis();
                    }
                    // nextTime ends up as the oldest stamp among all live records, or -1 when
                    // there are none.
                    nextTime = nextTime > 0L ? (nextTime < record.lastActiveTime ? nextTime : record.lastActiveTime) : record.lastActiveTime;
                }
            }
            if (nextTime > 0L) {
                this.mainHandler.removeMessages(1);
                // The next check is set for 24 h after that oldest stamp and replaces any queued
                // one. With no records nothing is queued, and scheduleIdleCheck starts the cycle
                // again later.
                this.mainHandler.sendEmptyMessageAtTime(1, nextTime + 86400000L);
            }
        }
    }

    /**
     * Listeners are called only when started is false; a true argument walks the list without
     * calling anyone. The list lock is held during the callbacks.
     */
    private void notifyStateListeners(boolean started) {
        synchronized (this.stateListeners) {
            for (StateListener listener : this.stateListeners) {
                if (!started) {
                    listener.onStateChanged();
                }
            }
        }
    }

    public static void onPackageDied(String str) {
        if (sHookManager != null) {
            sHookManager.onPackageDied(str);
        }
    }

    /**
     * Stops every process of the user that hosts pkg, including shared processes that also host
     * other packages. It then unregisters pkg's receivers, cancels its notifications and marks it
     * stopped. com.mock is never stopped, and -3 means the user has no processes.
     */
    private int stopPackage(int vuid, String pkg) {
        try {
            if (TextUtils.equals(pkg, "com.mock")) {
                return 0;
            }
            // Set for this call, so startProcess returns -4 for this package until the finally
            // block clears it.
            this.currentPackage = pkg;
            Set<ProcessRecord> stoppedProcesses = new HashSet<>();
            synchronized (this.processMap) {
                Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
                if (recordMap == null) {
                    return -3;
                }
                Iterator iterator = recordMap.values().iterator();
                while (iterator.hasNext()) {
                    ProcessRecord processRecord = (ProcessRecord) iterator.next();
                    if (processRecord.packages.contains(pkg)) {
                        this.deathRecipients.unregister(processRecord.client);
                        this.processByPid.remove(processRecord.vpid);
                        processRecord.killed = true;
                        // Removed through the iterator, which allows entries to be dropped while
                        // values() is being walked.
                        iterator.remove();
                        stoppedProcesses.add(processRecord);
                    }
                }
                // Only pkg is removed from the user's running set, even when the killed processes
                // also hosted other packages.
                Set<String> sets = (Set) this.userPackages.get(vuid);
                if (sets != null) {
                    sets.remove(pkg);
                }
                this.activityRecords.updateProcessState();
            }
            synchronized (this.receiverMap) {
                if (isReceiverRegistered(vuid, pkg) && !PackageLists.isIgnoredPackage(pkg)) {
                    unregisterReceivers(vuid, pkg);
                }
            }
            for (ProcessRecord stoppedProcess : stoppedProcesses) {
                try {
                    stoppedProcess.client.scheduleExit();
                } catch (RemoteException e) {
                }
            }
            for (ProcessRecord processRecord2 : stoppedProcesses) {
                Process.killProcess(processRecord2.pid);
            }
            cancelNotificationsWithForeground(vuid, pkg);
            this.packageManager.setPackageStopped(vuid, pkg, true);
            return 0;
        } finally {
            this.currentPackage = null;
        }
    }

    /**
     * Stamps the record with the current time and posts the first idle check 24 h later. An
     * already queued check is left alone, because checkIdleProcesses reschedules from the oldest
     * stamp.
     */
    private void scheduleIdleCheck(ProcessRecord processRecord) {
        processRecord.lastActiveTime = SystemClock.uptimeMillis();
        if (!this.mainHandler.hasMessages(1)) {
            this.mainHandler.sendEmptyMessageDelayed(1, 86400000);
        }
    }

    /**
     * Passes true, whereas cancelAllNotifications passes false for the same call.
     */
    private void cancelNotificationsWithForeground(int vuid, String pkg) {
        this.alarmService.cancelAll(vuid, pkg, true);
    }

    public static String getHookStatus() {
        return sHookManager != null ? sHookManager.getStatus() : "";
    }

    /**
     * If any process of the user started for initPackage has a client binder that fails a ping,
     * every process of that user is killed and the user's uid state cleared, and orphans are then
     * reaped natively. The scan runs under the lock; the kill runs after it.
     */
    public final void checkDeadProcess(int vuid, String initPackage) {
        boolean deadProcess = false;
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
            if (recordMap != null) {
                for (Map.Entry<ProcessKey, ProcessRecord> entry : recordMap.entrySet()) {
                    ProcessRecord processRecord = entry.getValue();
                    if (TextUtils.equals(initPackage, processRecord.initPackage) && processRecord.client != null && !processRecord.client.asBinder().pingBinder()) {
                        deadProcess = true;
                        break;
                    }
                }
            }
        }
        if (deadProcess) {
            killAllProcesses(vuid);
            NativeUtils.nativeKillOrphans(true);
        }
    }

    /**
     * At service start, manifest receivers are registered only for packages on the ignored list
     * that were recorded as started for that user. Other packages get their receivers when one of
     * their processes starts.
     */
    private void registerStoredReceivers() {
        SparseArray<List<String>> array = this.packageManager.getAllPackageNames();
        SandboxConfig config = SandboxConfig.getInstance(this.context);
        synchronized (this.receiverMap) {
            for (int i = 0; i < array.size(); i++) {
                int keyAt = array.keyAt(i);
                for (String str : array.valueAt(i)) {
                    if (PackageLists.isIgnoredPackage(str) && config.isStarted(keyAt, str)) {
                        registerReceivers(keyAt, str);
                    }
                }
            }
        }
    }

    /**
     * startProcess passes a slot number here. Every host process whose name matches the name
     * resolved for that value and that runs under the host's own uid is killed.
     */
    private void killAppProcess(int vuid) {
        String hostProcessName = AppInviteContent.Builder.resolveProcessName(this.context, vuid);
        if (hostProcessName != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = this.activityManager.getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo next : runningAppProcesses) {
                    if (TextUtils.equals(hostProcessName, next.processName) && next.uid == Process.myUid()) {
                        Process.killProcess(next.pid);
                    }
                }
            }
        }
    }

    /**
     * Registers host-side receivers for pkg's manifest receivers in one user. Callers hold the
     * receiverMap lock and check isReceiverRegistered first.
     */
    private void registerReceivers(int vuid, String pkg) {
        Set<String> receiverSet = this.receiverPackages.get(vuid);
        // The package is recorded as registered before the stored-package check, so a stored
        // package is marked but gets no receivers.
        if (receiverSet == null) {
            receiverSet = new HashSet<>();
            this.receiverPackages.put(vuid, receiverSet);
        }
        receiverSet.add(pkg);
        if (!this.packageManager.isStoredPackage(pkg)) {
            Map<String, Map<String, List<DynamicReceiver>>> packageMap = this.receiverMap.get(vuid);
            if (packageMap == null) {
                packageMap = new HashMap();
                this.receiverMap.put(vuid, packageMap);
            }
            Map<String, List<DynamicReceiver>> classMap = packageMap.get(pkg);
            if (classMap == null) {
                classMap = new HashMap();
                packageMap.put(pkg, classMap);
            }
            List<AltReceiverInfoCache> cacheList = this.packageManager.getReceiverInfos(vuid, pkg);
            if (cacheList != null) {
                for (AltReceiverInfoCache receiverCache : cacheList) {
                    // Each component gets a fresh list: one receiver on its private action, plus
                    // one receiver per intent filter, all sharing the same receiver info.
                    List<DynamicReceiver> receivers = new ArrayList<>();
                    DynamicReceiver receiver = new DynamicReceiver(vuid, receiverCache);
                    // Private action used to deliver broadcasts addressed to this exact component.
                    this.context.registerReceiver(receiver, new IntentFilter(String.format("_sandbox_%s_%s_", receiverCache.componentName.getPackageName(), receiverCache.componentName.getClassName())), null, this.handler);
                    receivers.add(receiver);
                    if (receiverCache.intentFilters != null && receiverCache.intentFilters.length > 0) {
                        for (int i = 0; i < receiverCache.intentFilters.length; i++) {
                            DynamicReceiver broadcastReceiver = new DynamicReceiver(vuid, receiverCache);
                            receivers.add(broadcastReceiver);
                            // filterActions may return a rewritten filter for this user. Null
                            // means the manifest filter is used as it is.
                            IntentFilter filter = this.packageManager.filterActions(vuid, receiverCache.intentFilters[i]);
                            Context context = this.context;
                            if (filter == null) {
                                filter = receiverCache.intentFilters[i];
                            }
                            // Registered with handler, so onReceive runs on BroadcastThread rather
                            // than on the main thread.
                            context.registerReceiver(broadcastReceiver, filter, null, this.handler);
                        }
                    }
                    classMap.put(receiverCache.componentName.getClassName(), receivers);
                }
            }
        }
    }

    /**
     * Reverses registerReceivers for one package. Callers hold the receiverMap lock.
     */
    private void unregisterReceivers(int vuid, String pkg) {
        Set<String> receiverSet = this.receiverPackages.get(vuid);
        if (receiverSet != null) {
            receiverSet.remove(pkg);
            if (receiverSet.size() == 0) {
                this.receiverPackages.remove(vuid);
            }
        }
        Map<String, Map<String, List<DynamicReceiver>>> packageMap = this.receiverMap.get(vuid);
        if (packageMap != null) {
            Map<String, List<DynamicReceiver>> classMap = packageMap.remove(pkg);
            if (packageMap.size() == 0) {
                this.receiverMap.remove(vuid);
            }
            if (classMap != null) {
                for (List<DynamicReceiver> list : classMap.values()) {
                    for (DynamicReceiver dynamicReceiver : list) {
                        // Exceptions from unregisterReceiver are ignored, so one receiver that is
                        // no longer registered does not stop the rest from being unregistered.
                        try {
                            this.context.unregisterReceiver(dynamicReceiver);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    // A process counts as foreground when its oom_score_adj is not positive.
    private static boolean isProcessForeground(int i) {
        boolean z = false;
        try {
            String path = "/proc/" + i + "/oom_score_adj";
            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            // Example: a file holding 0 or -700 counts as foreground and 900 does not. A missing
            // process or an unreadable value gives false.
            if (Integer.parseInt(readLine) <= 0) {
                z = true;
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * Stops every process of the user and, on success, clears its uid state; see killProcesses.
     */
    @Override
    public final int killAllProcesses(int vuid) {
        return killProcesses(vuid, true);
    }

    @Override
    public final int finishActivity(int vuid, IBinder iBinder, int pid, boolean finishTask) {
        return activityRecords.finishActivity(vuid, iBinder, pid, finishTask);
    }

    @Override
    public final int cancelJob(int vuid, String pkg, int jobId) {
        return this.jobManager.removeJob(vuid, pkg, jobId);
    }

    /**
     * Permission check for sandbox callers. It returns 0 for granted and -1 for denied.
     */
    @Override
    public final int checkPermission(int vuid, String permName, int pid, int uid) {
        if (permName == null) {
            return 0;
        }
        // Cross-user permissions are always denied.
        if ("android.permission.INTERACT_ACROSS_USERS".equals(permName) || "android.permission.INTERACT_ACROSS_USERS_FULL".equals(permName)) {
            return -1;
        }
        // uid 0 (root) and uid 1000 (system) are always granted.
        if (uid == 0 || uid == 1000) {
            return 0;
        }
        // Callers whose uid is neither the host's nor 99999 are checked by the real system.
        if (!(uid == Process.myUid() || uid == 99999)) {
            return this.context.checkPermission(permName, pid, uid);
        }
        // A pid equal to the host's own is replaced by the binder caller's pid, so the lookup
        // below finds the calling sandbox process.
        if (pid == Process.myPid()) {
            pid = Binder.getCallingPid();
        }
        String[] packages = getPackagesForPid(pid);
        // A pid with no sandbox process is checked as the host package against system permissions.
        // Otherwise the first package hosted in that process decides.
        return (packages == null || packages.length <= 0) ? this.packageManager.checkSystemPermission(permName, this.context.getPackageName()) : this.packageManager.checkPermission(vuid, permName, packages[0]);
    }

    @Override
    public final int scheduleJob(int vuid, String initPackage, int jobId, String processName, PersistableBundle bundle) {
        return this.jobManager.putJob(vuid, initPackage, jobId, processName, bundle);
    }

    /**
     * Asks the running process for the state of the named service, making the remote call while
     * holding the processMap lock. Returns 0 when there is no such process or the call fails.
     */
    @Override
    public final int queryServiceState(int vuid, String initPackage, String processName, String str) {
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> recordMap = (Map) this.processMap.get(vuid);
            if (recordMap != null) {
                ProcessRecord processRecord = recordMap.get(buildProcessKey(initPackage, processName));
                if (!(processRecord == null || processRecord.client == null)) {
                    try {
                        int result = processRecord.client.queryServiceState(str);
                        return result;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Finds or launches the process for initPackage under the process name derived from targetPkg,
     * and returns its vpid. Errors: -4 while that package or this user is being stopped, -5 for
     * hidden packages, -2 when no process exists and create is false, -1 when no slot is free or
     * the launch fails.
     */
    @Override
    public final int startProcess(int vuid, String initPackage, String targetPkg, boolean create, String intent) {
        String processName = DeviceInfo.joinIfRelative(targetPkg, initPackage);
        if (initPackage.equals(this.currentPackage) || this.killingUserId == vuid) {
            return -4;
        }
        if (this.packageManager.isHiddenPackage(initPackage)) {
            return -5;
        }
        ProcessRecord processRecord;
        synchronized (this.processMap) {
            processRecord = findProcess(vuid, initPackage, processName);
            if (processRecord == null) {
                if (!create) {
                    return -2;
                }
                // Computed before any record is added, so it tells whether this launch brings the
                // package up for this user for the first time.
                boolean isNewPackage = !hasProcessWith(vuid, initPackage);
                DebugLog.verbose();
                // Reuse the slot of a bound process with the same name, else take a free one.
                BitSet shmIdBitSet = new BitSet(5);
                shmIdBitSet.clear();
                int vpid = -1;
                boolean found = false;
                // Every reserved slot is marked in the bitset. A reservation already held for this
                // user and process name is reused, so peers bound to that slot reach the new
                // process.
                for (int i = 0; i < this.uidRecords.size(); i++) {
                    ProcessBinderRecord binderRecord = this.uidRecords.valueAt(i);
                    shmIdBitSet.set(binderRecord.vpid);
                    if (binderRecord.uid == vuid && TextUtils.equals(binderRecord.processName, processName)) {
                        vpid = binderRecord.vpid;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Otherwise the lowest slot with neither a live process nor a reservation is
                    // taken. Example: live vpids 0 and 1, plus a reservation on 2 under another
                    // name, give vpid 3. When all five slots are taken, vpid stays -1.
                    for (int slot = 0; slot < 5; slot++) {
                        if (this.processByPid.indexOfKey(slot) < 0 && !shmIdBitSet.get(slot)) {
                            vpid = slot;
                            break;
                        }
                    }
                }
                if (vpid >= 0) {
                    // Parked before the launch so the new process's attachClient can find it by
                    // vpid. pid stays 0 until then.
                    this.pendingProcess = new ProcessRecord(0, vuid, vpid);
                    this.pendingProcess.processName = processName;
                    this.pendingProcess.initPackage = initPackage;
                    this.pendingProcess.packages.add(initPackage);
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean started = false;
                    DebugLog.info();
                    // Up to two attempts. Each calls the slot's content provider and succeeds only
                    // if that call returns a result and attachClient has already set the pending
                    // client. attachClient's pending path takes no lock, so it can run while this
                    // method holds processMap.
                    for (int i = 0; i < 2; i++) {
                        boolean isInitialized;
                        if (DeviceInfo.isValidSlot(vpid)) {
                            String authority = BuildFlags.sandboxName + Integer.toString(vpid);
                            // The authority is the sandbox name followed by the slot number; for
                            // example, slot 3 gives sandboxName followed by 3.
                            isInitialized = AppInviteContent.Builder.callProvider(this.context, Uri.parse("content://" + authority), "_sandbox_|_initprocess_", null) != null;
                        } else {
                            isInitialized = false;
                        }
                        if (isInitialized && this.pendingProcess.client != null) {
                            if (sHookManager != null) {
                                Map<String, String> map = new HashMap();
                                map.put("pkg", initPackage);
                                map.put("time", "" + (System.currentTimeMillis() - currentTimeMillis));
                                sHookManager.report(1, map);
                            }
                            DebugLog.info();
                            started = true;
                            break;
                        }
                        // A failed attempt reaps orphans and kills the host process tied to the
                        // slot before the next try.
                        NativeUtils.nativeKillOrphans(false);
                        killAppProcess(vpid);
                    }
                    if (started) {
                        // Only now does the record enter processMap, processByPid and the death
                        // watch; until this point it lived only in pendingProcess.
                        processRecord = this.pendingProcess;
                        this.pendingProcess = null;
                        Map<ProcessKey, ProcessRecord> recordMap = (Map) this.processMap.get(vuid);
                        if (recordMap == null) {
                            recordMap = new HashMap();
                            this.processMap.put(vuid, recordMap);
                        }
                        recordMap.put(buildProcessKey(initPackage, processRecord.processName), processRecord);
                        this.deathRecipients.register(processRecord.client, processRecord);
                        this.processByPid.put(processRecord.vpid, processRecord);
                        scheduleIdleCheck(processRecord);
                    } else {
                        DebugLog.warn();
                        this.pendingProcess = null;
                        processRecord = null;
                    }
                } else {
                    DebugLog.warn();
                    processRecord = null;
                }
                if (processRecord == null) {
                    return -1;
                }
                if (isNewPackage) {
                    Set<String> packageSet = this.userPackages.get(vuid);
                    if (packageSet == null) {
                        packageSet = new HashSet<>();
                        this.userPackages.put(vuid, packageSet);
                    }
                    packageSet.add(initPackage);
                }
            } else {
                // An existing process takes this package as well, so a later stopPackage on either
                // package stops it.
                processRecord.packages.add(initPackage);
            }
        }
        // Receivers are registered after the processMap lock is released, once per package per
        // user.
        synchronized (this.receiverMap) {
            if (!isReceiverRegistered(vuid, initPackage)) {
                registerReceivers(vuid, initPackage);
            }
        }
        return processRecord.vpid;
    }

    /**
     * With isPause true, every process is stopped and, on success, the user's uid state is
     * cleared. With false, processes hosting a Google package or one other fixed package are kept
     * and the uid state is left alone. Returns the result of stopUserProcesses.
     */
    public final int killProcesses(int vuid, boolean isPause) {
        Set<String> stopPkgs;
        if (isPause) {
            stopPkgs = null;
        } else {
            stopPkgs = new HashSet<>(PackageLists.allGooglePackages);
            stopPkgs.add("com.facebook.katana");
        }
        int ret = stopUserProcesses(vuid, stopPkgs);
        if (ret == 0 && isPause) {
            this.uidStateManager.clear(vuid);
        }
        return ret;
    }

    @Override
    public final int getPackageFlags(String str) {
        return sHookManager != null ? sHookManager.getFlags(str) : 0;
    }

    @Override
    public final PendingIntent wrapPendingIntent(int vuid, String str, int requestCode, String str2, PendingIntent pendingIntent) {
        HostExtension extension = (HostExtension) AppInviteContent.Builder.getApplication();
        if (extension != null) {
        }
        return null;
    }

    /**
     * Returns null when the caller is not a known process of this user.
     */
    @Override
    public final Intent prepareStartActivity(int vuid, ClientCallback clientCallback, IBinder iBinder, Intent intent, ActivityInfo activityInfo, Bundle bundle, int i) {
        ProcessRecord findProcessByClient;
        synchronized (this.processMap) {
            findProcessByClient = findProcessByClient(vuid, clientCallback);
        }
        if (findProcessByClient != null) {
            return this.activityRecords.prepareActivityIntent(vuid, findProcessByClient, iBinder, intent, activityInfo, bundle, i);
        }
        return null;
    }

    /**
     * Starts or reuses the provider's process, then asks its client for the provider binder.
     * Returns null when no process could be obtained or the remote call fails.
     */
    @Override
    public final IBinder acquireProvider(int vuid, ProviderInfo initPkg) {
        IBinder provider = null;
        int appVpid = startProcess(vuid, initPkg.packageName, initPkg.processName, true, AppInviteContent.Builder.describeProvider(initPkg));
        if (appVpid < 0) {
            return null;
        }
        ProcessRecord app;
        synchronized (this.processMap) {
            app = getProcessByVpid(appVpid);
        }
        if (app == null) {
            return null;
        }
        try {
            provider = app.client.acquireProvider(initPkg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return provider;
    }

    /**
     * Called by a starting sandbox process to get its configuration. If the caller is the process
     * startProcess is launching (same vpid), only the pending record is completed, and
     * startProcess registers it. Otherwise the process is checked and adopted here. Returns null
     * to refuse.
     */
    public final AltClientConfig attachClient(int vpid, AltClientInfo clientInfo, int vuid, String targetPkg, String processName) {
        if (this.pendingProcess == null || this.pendingProcess.vpid != vpid) {
            // An adopted process must supply a user id, a package and a process name.
            if (vuid < 0 || processName == null || targetPkg == null) {
                return null;
            }
            AltClientConfig clientConfig;
            ProcessRecord process;
            DebugLog.info();
            synchronized (this.processMap) {
                // Adoption is refused when the slot already holds a live process, when the user
                // already runs a process of that name, or when the slot is reserved for a
                // different user or process name.
                if (this.processByPid.indexOfKey(vpid) >= 0) {
                    DebugLog.error();
                    return null;
                }
                for (int i = 0; i < this.processByPid.size(); i++) {
                    ProcessRecord existing = this.processByPid.valueAt(i);
                    if (existing.uid == vuid && TextUtils.equals(existing.processName, processName)) {
                        DebugLog.error();
                        return null;
                    }
                }
                ProcessBinderRecord binderRecord = this.uidRecords.get(vpid);
                if (binderRecord != null && (binderRecord.uid != vuid || !TextUtils.equals(binderRecord.processName, processName))) {
                    DebugLog.error();
                    return null;
                }
                process = new ProcessRecord(clientInfo.pid, vuid, vpid);
                process.client = clientInfo.client;
                process.processName = processName;
                process.initPackage = targetPkg;
                process.packages.add(targetPkg);

                Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
                if (recordMap == null) {
                    recordMap = new HashMap<>();
                    this.processMap.put(process.uid, recordMap);
                }
                recordMap.put(buildProcessKey(targetPkg, processName), process);
                Set<String> packageSet = this.userPackages.get(vuid);
                if (packageSet == null) {
                    packageSet = new HashSet<>();
                    this.userPackages.put(vuid, packageSet);
                }
                packageSet.add(targetPkg);
                this.deathRecipients.register(process.client, process);
                this.processByPid.put(process.vpid, process);
                scheduleIdleCheck(process);
            }
            synchronized (this.receiverMap) {
                if (!isReceiverRegistered(vuid, targetPkg)) {
                    registerReceivers(vuid, targetPkg);
                }
            }
            // For adopted processes, receivers and start bookkeeping are set up here, before the
            // config is returned.
            onProcessStarted(vuid, clientInfo.pid, targetPkg, false);
            clientConfig = new AltClientConfig();
            clientConfig.vuid = process.uid;
            clientConfig.vpid = process.vpid;
            clientConfig.processName = process.processName;
            clientConfig.hostedPackage = this.context.getPackageName();
            clientConfig.corePackage = this.context.getPackageName();
            clientConfig.remoteUid = BuildFlags.defaultValue;
            clientConfig.initPackage = targetPkg;
            clientConfig.altActivityManager = this;
            clientConfig.altPackageManager = this.packageManager;
            clientConfig.altAccountManager = this.accountService;
            clientConfig.altServiceManager = this.systemServices;
            clientConfig.altContentService = this.contentService;
            clientConfig.capabilities = this.packageManager.getCapabilities(clientConfig.vuid, targetPkg, processName);
            clientConfig.isSupportGms = DeviceInfo.isSupported();
            return clientConfig;
        }
        // Pending path: the record gets its client and real pid. startProcess checks for this
        // client after its provider call returns.
        this.pendingProcess.client = clientInfo.client;
        this.pendingProcess.pid = clientInfo.pid;
        AltClientConfig clientConfig = new AltClientConfig();
        clientConfig.vuid = this.pendingProcess.uid;
        clientConfig.vpid = this.pendingProcess.vpid;
        clientConfig.initPackage = this.pendingProcess.initPackage;
        clientConfig.processName = this.pendingProcess.processName;
        clientConfig.hostedPackage = this.context.getPackageName();
        clientConfig.remoteUid = BuildFlags.defaultValue;
        clientConfig.hostedPackage = this.context.getPackageName();
        clientConfig.corePackage = this.context.getPackageName();
        clientConfig.altActivityManager = this;
        clientConfig.altPackageManager = this.packageManager;
        clientConfig.altAccountManager = this.accountService;
        clientConfig.altServiceManager = this.systemServices;
        clientConfig.altContentService = this.contentService;
        clientConfig.capabilities = this.packageManager.getCapabilities(this.pendingProcess.uid, this.pendingProcess.initPackage, this.pendingProcess.processName);
        clientConfig.isSupportGms = DeviceInfo.isSupported();
        // Start bookkeeping runs here even though the record is not yet in processMap.
        onProcessStarted(this.pendingProcess.uid, clientInfo.pid, this.pendingProcess.initPackage, false);
        return clientConfig;
    }

    @Override
    public final AltNotificationRecord getNotificationRecord(int vuid, String pkg, int id, String tag) {
        return this.alarmService.getRecord(vuid, pkg, id, tag);
    }

    @Override
    public final AltNotificationRecord enqueueNotification(int vuid, String pkg, int id, String tag, Notification notification, ComponentName componentName, IBinder iBinder) {
        return this.alarmService.enqueue(vuid, pkg, id, tag, notification, componentName, iBinder);
    }

    @Override
    public final AltParceledListSlice getTasks(int userId, int flags) {
        return new AltParceledListSlice(this.activityRecords.getTasks(userId, flags));
    }

    @Override
    public final AltParceledListSlice getRecentTasks(int userId, int flags, int flags1) {
        return new AltParceledListSlice(this.activityRecords.getRecentTasks(userId, flags, flags1));
    }

    /**
     * Returns a list of zero or one task; it is empty when the token has no task.
     */
    @Override
    public final AltParceledListSlice getTaskForToken(int userId, IBinder iBinder) {
        List linkedList = new ArrayList();
        ActivityManager.RunningTaskInfo runningTaskInfo = this.activityRecords.getTaskInfo(userId, iBinder);
        if (runningTaskInfo != null) {
            linkedList.add(runningTaskInfo);
        }
        return new AltParceledListSlice(linkedList);
    }

    @Override
    public final String getSetting(int vuid, int type, String key) {
        return this.settingsCache.get(vuid, type, key);
    }

    public final String getInitPackage(int vuid, ClientCallback clientCallback) {
        ProcessRecord findProcessByClient;
        synchronized (this.processMap) {
            findProcessByClient = findProcessByClient(vuid, clientCallback);
        }
        return findProcessByClient != null ? findProcessByClient.initPackage : null;
    }

    @Override
    public final void reportEvent(int vuid, int type, String str, String str2) {
        if (sHookManager != null) {
            sHookManager.onEvent(vuid, type, str, str2);
        }
    }

    @Override
    public final void enqueueDownload(int vuid, long id, String str, String str2) {
        this.downloadService.addRequest(vuid, new AltDownloadRequest(id, str, str, str2, null));
    }

    @Override
    public final void removeComponentNotifications(int vuid, ComponentName componentName, boolean z) {
        this.alarmService.removeForComponent(vuid, componentName, z);
    }

    @Override
    public final void onComponentStarted(int vuid, ClientCallback clientCallback, ComponentName componentName) {
        sHookManager.onComponentStarted(componentName);
    }

    @Override
    public final void unregisterReceiverFilter(int vuid, ClientCallback clientCallback, IBinder iBinder) {
        synchronized (this.processMap) {
            ProcessRecord findProcessByClient = findProcessByClient(vuid, clientCallback);
            if (findProcessByClient != null) {
                findProcessByClient.receiverFilters.remove(iBinder);
            }
        }
    }

    /**
     * Forwards a bind from the caller to the target process in slot targetVpid, then records the
     * binder twice: on the caller's record, for cleanup when the caller dies, and on the target's
     * slot reservation. Nothing is recorded when the target is absent or the remote call fails.
     */
    @Override
    public final void connectService(int vuid, ClientCallback clientCallback, IBinder iBinder, int targetVpid, ComponentName componentName) {
        synchronized (this.processMap) {
            ProcessRecord processByVpid = this.processByPid.get(targetVpid);
            ProcessRecord findProcessByClient = findProcessByClient(vuid, clientCallback);
            if (!(processByVpid == null || processByVpid.client == null)) {
                try {
                    processByVpid.client.onBind(clientCallback, iBinder, componentName);
                    if (findProcessByClient != null) {
                        findProcessByClient.binders.add(iBinder);
                    }
                    ProcessBinderRecord binderRecord = this.uidRecords.get(processByVpid.vpid);
                    if (binderRecord == null) {
                        binderRecord = new ProcessBinderRecord(processByVpid);
                        this.uidRecords.put(processByVpid.vpid, binderRecord);
                    }
                    binderRecord.binders.add(iBinder);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the process as launched under the lock, then hands the activity to activityRecords
     * outside it.
     */
    @Override
    public final void onActivityCreated(int vuid, ClientCallback clientCallback, IBinder iBinder, ComponentName componentName, int intentFlag, int i, String str, String str2, int i3, Intent intent, int pid, int flag) {
        ProcessRecord findProcessByClient;
        synchronized (this.processMap) {
            findProcessByClient = findProcessByClient(vuid, clientCallback);
            if (findProcessByClient != null) {
                findProcessByClient.launched = true;
            }
        }
        if (findProcessByClient != null) {
            this.activityRecords.onActivityCreated(findProcessByClient, iBinder, componentName, intentFlag, i, str, str2, i3, intent, pid, flag);
        }
    }

    /**
     * Runtime filters stored here let hasReceiverFor see receivers registered inside the process.
     */
    @Override
    public final void registerReceiverFilter(int vuid, ClientCallback clientCallback, IBinder iBinder, IntentFilter intentFilter) {
        synchronized (this.processMap) {
            ProcessRecord findProcessByClient = findProcessByClient(vuid, clientCallback);
            if (findProcessByClient != null) {
                findProcessByClient.receiverFilters.put(iBinder, intentFilter);
            }
        }
    }

    /**
     * Normal completion: the pending entry and its timeout are removed under the lock, and the
     * host result is finished outside it. A null entry means the timeout or a death has already
     * handled it; that case is only logged.
     */
    @Override
    public final void finishReceiver(int vuid, ClientCallback clientCallback, PendingResultInfo resultInfo) {
        synchronized (this.pendingResults) {
            PendingBroadcast broadcast = this.pendingResults.remove(resultInfo.mToken);
            this.handler.removeMessages(0, resultInfo.mToken);
            if (broadcast == null) {
                DebugLog.debug();
            }
        }
        resultInfo.getPendingResult().finish();
    }

    /**
     * The report includes whether the calling process is the one shown in the top task.
     */
    @Override
    public final void reportActivityEvent(int vuid, String str, String str2, int type) {
        boolean isTopProcess = isTopProcess(Binder.getCallingPid());
        this.crashReporter.reportCrash(vuid, str, str2, type, isTopProcess);
        if (sHookManager != null) {
            sHookManager.onActivityEvent(str, isTopProcess);
        }
    }

    @Override
    public final void setServiceForeground(ComponentName componentName, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.keepAliveService != null) {
            this.keepAliveService.acquireProvider(id);
        }
    }

    /**
     * Starts an activity for a sandbox user from the host. The intent is resolved in the sandbox
     * first. If nothing resolves and no activityInfo was passed, nothing happens.
     */
    public final void startActivityInternal(Context context, int vuid, ClientCallback clientCallback, IBinder iBinder, ActivityInfo activityInfo, Intent intent, int i) {
        ComponentName _arg0;
        ResolveInfo _rinfo = this.packageManager.resolveActivity(vuid, intent);
        if (_rinfo != null) {
            activityInfo = _rinfo.activityInfo;
        }
        if (activityInfo != null) {
            ResolveInfo _rinfo2;
            // An alias is replaced by its target activity, and an explicit intent is redirected to
            // that target. The start is abandoned when the target does not resolve.
            if (activityInfo.targetActivity != null) {
                _arg0 = new ComponentName(activityInfo.packageName, activityInfo.targetActivity);
                _rinfo2 = this.packageManager.resolveActivity(vuid, new Intent().setComponent(_arg0));
                if (_rinfo2 == null) {
                    return;
                }
                activityInfo = _rinfo2.activityInfo;
                if (intent.getComponent() != null) {
                    intent.setComponent(_arg0);
                }
            }
            if (this.packageManager.isPackageInstalledForUser(vuid, activityInfo.packageName)) {
                Intent newSelf = null;
                ProcessRecord caller = null;
                if (clientCallback != null) {
                    synchronized (this.processMap) {
                        caller = findProcessByClient(vuid, clientCallback);
                    }
                }
                // Without a known caller, the result token is dropped and the activity opens in a
                // new task.
                if (caller == null) {
                    iBinder = null;
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                newSelf = this.activityRecords.prepareActivityIntent(vuid, caller, iBinder, intent, activityInfo, null, i);
                if (newSelf != null) {
                    // Starting an activity from a non-Activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        newSelf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    Object[] fArr = new Object[2];
                    fArr[0] = newSelf.toUri(0);
                    fArr[1] = newSelf.getExtras();
                    DebugLog.debug();
                    // A request code of 0 or more from an Activity starts for result.
                    // startActivity passes -1, so it always uses a plain start.
                    if (context instanceof Activity && i >= 0) {
                        ((Activity) context).startActivityForResult(newSelf, i);
                    } else {
                        context.startActivity(newSelf);
                    }
                }
            } else {
                // A package not installed for this user is started on the real system after its
                // URIs are translated. Failures are swallowed.
                try {
                    AppInviteContent.Builder.translateIntentUris(vuid, context, intent);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sent through the host context. Sticky takes precedence over ordered, and a sticky broadcast
     * is sent without the permission.
     */
    @Override
    public final void broadcastIntent(Intent intent, String receiverPermission, boolean ordered, boolean sticky) {
        if (sticky) {
            this.context.sendStickyBroadcast(intent);
        } else if (ordered) {
            this.context.sendOrderedBroadcast(intent, receiverPermission);
        } else {
            this.context.sendBroadcast(intent, receiverPermission);
        }
    }

    @Override
    public final void onActivityShown(IBinder iBinder) {
        this.activityRecords.setActivityVisible(iBinder, true);
    }

    @Override
    public final void notifyPackageEvent(IBinder iBinder, String str) {
        if (sHookManager != null) {
            sHookManager.onPackageEvent(str);
        }
    }

    @Override
    public final void addPendingIntent(IBinder iBinder, String str, int type) {
        this.pendingIntentRegistry.add(iBinder, str, type);
    }

    /**
     * When the host's LoadedApk holds a receiver resource of a known type, this puts the host
     * package at the head of its whitelist (a list on N and later, an array before), or clears its
     * config for the LP type. Missing classes or a null resource leave everything untouched.
     */
    private static void resolveReceiver(Context context) {
        if (HWLoadedApk.Class != null && (context.getApplicationContext() instanceof Application)) {
            Context baseContext = ((Application) context.getApplicationContext()).getBaseContext();
            Object packageInfo = ContextImpl.mPackageInfo.get(baseContext);
            if (packageInfo != null) {
                Object resource = HWLoadedApk.mReceiverResource.get(packageInfo);
                List list;
                List list2;
                if (resource == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ReceiverResourceN.Class != null) {
                    if (ReceiverResourceN.Class.isAssignableFrom(resource.getClass())) {
                        list = (List) ReceiverResourceN.mWhiteList.get(resource);
                        list2 = new ArrayList();
                        list2.add(context.getPackageName());
                        if (list != null) {
                            list2.addAll(list);
                        }
                        ReceiverResourceN.mWhiteList.set(resource, list2);
                    }
                } else if (ReceiverResourceM.Class != null) {
                    if (ReceiverResourceM.Class.isAssignableFrom(resource.getClass())) {
                        String[] array = (String[]) ReceiverResourceM.mWhiteList.get(resource);
                        list = new ArrayList();
                        list.add(context.getPackageName());
                        if (array != null) {
                            for (String name : array) {
                                list.add(name);
                            }
                        }
                        ReceiverResourceM.mWhiteList.set(resource, list.toArray(new String[list.size()]));
                    }
                } else if (ReceiverResourceLP.Class != null) {
                    ReceiverResourceLP.mResourceConfig.set(resource, null);
                }
            }
        }
    }

    /**
     * Linear search of live records by real OS pid.
     */
    public final ProcessRecord getProcessByPid(int pid) {
        synchronized (this.processMap) {
            for (int i = 0; i < this.processByPid.size(); i++) {
                ProcessRecord processRecord = this.processByPid.valueAt(i);
                if (processRecord != null && processRecord.pid == pid) {
                    return processRecord;
                }
            }
            return null;
        }
    }

    /**
     * Delivers one broadcast to a manifest receiver inside the sandbox, starting its process if
     * needed. Returns true once the client has the broadcast and a pending entry exists. False
     * means the caller must finish the result itself.
     */
    public final boolean dispatchBroadcast(int vuid, ComponentName componentName, String processName, PendingResultInfo resultInfo, Intent intent) {
        if (!this.packageManager.isPackageInstalledForUser(vuid, componentName.getPackageName())) {
            return false;
        }
        boolean skipBroadcast = false;
        String componentPkg = componentName.getPackageName();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            String dataPkg;
            // Package broadcasts about the receiving package itself are skipped; for example,
            // PACKAGE_REMOVED for package:a never reaches a's receivers. For a different package
            // installed in this user, an EXTRA_UID already present is rewritten to the host uid.
            if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, action)) {
                if (intent.getData() != null) {
                    dataPkg = intent.getData().getSchemeSpecificPart();
                    if (TextUtils.equals(dataPkg, componentPkg)) {
                        skipBroadcast = true;
                    } else if (this.packageManager.isPackageInstalledForUser(vuid, dataPkg) && intent.getExtras().containsKey(Intent.EXTRA_UID)) {
                        intent.putExtra(Intent.EXTRA_UID, Process.myUid());
                    }
                }
            } else if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                // PACKAGE_CHANGED and PACKAGE_DATA_CLEARED about any package installed in this
                // user are skipped.
                if (!(intent.getData() == null || (dataPkg = intent.getData().getSchemeSpecificPart()) == null || !this.packageManager.isPackageInstalledForUser(vuid, dataPkg))) {
                    skipBroadcast = true;
                }
            }
        }
        if (skipBroadcast) {
            return false;
        }
        // Download-complete broadcasts pass through the download service, which may rewrite the
        // intent or drop it by returning null.
        if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            intent = this.downloadService.filterCompletionIntent(vuid, intent, componentName);
            if (intent == null) {
                return false;
            }
        }
        if (TextUtils.equals(intent.getAction(), "com.android.vending.INSTALL_REFERRER") && sHookManager != null) {
            sHookManager.onInstallReferrer(vuid, componentName, intent);
        }
        // Starts or reuses the receiver's process. A negative result maps to a null record below.
        int _pid = startProcess(vuid, componentName.getPackageName(), processName, true, "Receiver " + componentName.getPackageName() + "/" + componentName.getClassName() + " intent=" + intent.toString());
        ProcessRecord processByVpid;
        synchronized (this.processMap) {
            processByVpid = getProcessByVpid(_pid);
        }
        if (processByVpid == null) {
            return false;
        }
        try {
            // The entry and its nine-second timeout are in place before the client is called, so a
            // fast finishReceiver always finds them.
            synchronized (this.pendingResults) {
                this.pendingResults.put(resultInfo.mToken, new PendingBroadcast(vuid, processName, intent, resultInfo));
                this.handler.sendMessageDelayed(this.handler.obtainMessage(0, resultInfo.mToken), 9000);
            }
            processByVpid.client.scheduleReceiver(componentName, resultInfo, intent);
            return true;
        } catch (Exception e) {
            // On failure, the entry and its timeout are withdrawn and false is returned, which
            // leaves the caller to finish the result.
            synchronized (this.pendingResults) {
                this.pendingResults.remove(resultInfo.mToken);
                this.handler.removeMessages(0, resultInfo.mToken);
                e.printStackTrace();
                return false;
            }
        }
    }

    public final void setKeepAliveService(KeepAliveService keepAliveService) {
        this.keepAliveService = keepAliveService;
    }

    public final void addStateListener(StateListener stateListener) {
        if (stateListener != null) {
            synchronized (this.stateListeners) {
                if (!this.stateListeners.contains(stateListener)) {
                    this.stateListeners.add(stateListener);
                }
            }
        }
    }

    /**
     * true sends BOOT_COMPLETED. false sends a connectivity change that carries the active network
     * info when there is one. Either intent goes to every user through sendBroadcastInternal.
     */
    public final void sendSystemBroadcast(boolean isBootCompleted) {
        Intent intent;
        if (isBootCompleted) {
            intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        } else {
            intent = new Intent("android.net.conn.CONNECTIVITY_CHANGE");
            NetworkInfo info = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null) {
                intent.putExtra("networkInfo", info);
                intent.putExtra("networkType", info.getType());
            }
        }
        for (int i : this.packageManager.getUserIds()) {
            sendBroadcastInternal(i, intent);
        }
    }

    @Override
    public final void removeDownloads(long[] ja) {
        this.downloadService.removeRequests(ja);
    }

    /**
     * True if any runtime filter of the user's running processes, or any manifest filter held in
     * receiverMap, matches the intent. sendBroadcastInternal uses it to skip implicit broadcasts
     * that nothing would receive.
     */
    @Override
    public final boolean hasReceiverFor(int vuid, Intent intent) {
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(vuid);
            if (recordMap != null) {
                for (ProcessRecord process : recordMap.values()) {
                    for (IntentFilter filter : process.receiverFilters.values()) {
                        if (filter != null && filter.match(null, intent, false, AltActivityManagerService.class.getSimpleName()) >= 0) {
                            return true;
                        }
                    }
                }
            }
        }
        // All receivers of one component share a single receiver info, so only the first in each
        // list is consulted. This pass walks receiverMap for all users.
        synchronized (this.receiverMap) {
            for (int i = 0; i < this.receiverMap.size(); i++) {
                for (Map<String, List<DynamicReceiver>> adMap : this.receiverMap.valueAt(i).values()) {
                    for (List<DynamicReceiver> drList : adMap.values()) {
                        DynamicReceiver dr;
                        if (drList.size() > 0) {
                            dr = drList.get(0);
                        } else {
                            dr = null;
                        }
                        if (dr != null && dr.cache.intentFilters != null && dr.cache.intentFilters.length > 0) {
                            for (int j = 0; j < dr.cache.intentFilters.length; j++) {
                                if (dr.cache.intentFilters[j].match(null, intent, false, AltActivityManagerService.class.getSimpleName()) >= 0) {
                                    return true;
                                }
                            }
                            continue;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Binds through the host. A sandbox-installed service gets its process started and its intent
     * rebuilt with the slot and the current service state; otherwise the intent goes to the system
     * unchanged. Returns false when nothing resolves or the rebuilt intent is null.
     */
    public final boolean bindService(int vuid, ServiceInfo serviceInfo, Intent intent, ServiceConnection serviceConnection, int i) {
        ServiceInfo si = serviceInfo;
        if (serviceInfo == null) {
            ResolveInfo resolveInfo = this.packageManager.resolveService(vuid, intent);
            if (resolveInfo != null) {
                si = resolveInfo.serviceInfo;
            }
            if (si == null) {
                return false;
            }
        }
        if (this.packageManager.isPackageInstalledForUser(vuid, si.packageName)) {
            int processId = startProcess(vuid, si.packageName, si.processName, true, AppInviteContent.Builder.describeService(si, intent));
            intent = AppInviteContent.Builder.buildServiceIntentWithType(vuid, processId, intent, si, queryServiceState(vuid, si.packageName, si.processName, si.name));
        }
        if (intent == null) {
            return false;
        }
        return this.context.bindService(intent, serviceConnection, i);
    }

    public final boolean isPackageAllowed(int userId, String packageName) {
        return !this.packageManager.isPackageStopped(userId, packageName);
    }

    /**
     * preferActivity is used as the process name in the lookup. Returns false when that process is
     * absent or the remote call fails.
     */
    @Override
    public final boolean stopService(int initialVuid, String preferActivity, ComponentName componentName, int preferIndex) {
        ProcessRecord process;
        synchronized (this.processMap) {
            process = findProcess(initialVuid, componentName.getPackageName(), preferActivity);
        }
        if (process != null) {
            try {
                return process.client.stopServiceToken(componentName, preferIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True only when a record exists for this user, package and process name and that process has
     * reported an activity.
     */
    public final boolean isProcessMarked(int i, String str, String str2) {
        boolean z = false;
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> recordMap = (Map) this.processMap.get(i);
            if (!(recordMap == null || str == null)) {
                ProcessRecord processRecord = recordMap.get(buildProcessKey(str, str2));
                if (processRecord != null) {
                    z = processRecord.launched;
                }
            }
        }
        return z;
    }

    @Override
    public final Intent[] prepareStartActivities(int i, ClientCallback clientCallback, IBinder iBinder, Intent[] intentArr, ActivityInfo[] activityInfoArr, Bundle bundle) {
        ProcessRecord findProcessByClient;
        synchronized (this.processMap) {
            findProcessByClient = findProcessByClient(i, clientCallback);
        }
        if (findProcessByClient != null) {
            return this.activityRecords.prepareActivityIntents(i, findProcessByClient, iBinder, intentArr, activityInfoArr, bundle);
        }
        return null;
    }

    /**
     * Returns the real running-process list rewritten for one sandbox user. The host's own process
     * and the core process are removed. Host-uid processes of this user take their sandbox
     * identity, other host-uid processes are dropped, and processes of other uids stay.
     */
    @Override
    public final AltParceledListSlice getRunningAppProcesses(int userId) {
        SparseArray array = new SparseArray();
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> recordMap = this.processMap.get(userId);
            if (recordMap != null) {
                for (ProcessRecord processRecord : recordMap.values()) {
                    // Processes of stored packages are left out of this map, so they are also
                    // dropped from the result below.
                    if (!this.packageManager.isStoredPackage(processRecord.initPackage)) {
                        array.put(processRecord.pid, processRecord);
                    }
                }
            }
        }
        List<ActivityManager.RunningAppProcessInfo> appList = this.activityManager.getRunningAppProcesses();
        int i = 0;
        while (i < appList.size()) {
            ActivityManager.RunningAppProcessInfo processInfo = appList.get(i);
            if (processInfo.pid == Process.myPid()) {
                // Each removal steps i back so the element that shifted into index i is not
                // skipped.
                appList.remove(i);
                i--;
            } else if (ClientProcess.getCorePackage().equals(processInfo.processName)) {
                appList.remove(i);
                i--;
            } else {
                if (processInfo.uid == Process.myUid()) {
                    ProcessRecord processRecord2 = (ProcessRecord) array.get(processInfo.pid);
                    if (processRecord2 == null) {
                        appList.remove(i);
                        i--;
                    } else {
                        processInfo.importanceReasonCode = 0;
                        processInfo.importanceReasonComponent = null;
                        processInfo.importanceReasonPid = 0;
                        processInfo.processName = processRecord2.processName;
                        processInfo.pkgList = processRecord2.packages.toArray(new String[0]);
                    }
                }
            }
            i++;
        }
        return new AltParceledListSlice(appList);
    }

    /**
     * Drops the host's proxy service entries from the real list, then appends the services each
     * sandbox process of the user reports for itself.
     */
    @Override
    public final AltParceledListSlice getRunningServices(int userId, int maxNum) {
        List<ActivityManager.RunningServiceInfo> appList = this.activityManager.getRunningServices(maxNum);
        int i = 0;
        while (i < appList.size()) {
            ActivityManager.RunningServiceInfo serviceInfo = appList.get(i);
            if (serviceInfo.uid == Process.myUid() && AppInviteContent.Builder.parseServiceIndex(serviceInfo.service.getClassName()) >= 0) {
                appList.remove(i);
                i--;
            }
            i++;
        }
        Map<ProcessKey, ProcessRecord> processMap;
        // A copy of the user's map is taken so the remote calls below run without the lock.
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> userMap = this.processMap.get(userId);
            processMap = userMap != null ? new HashMap<>(userMap) : new HashMap<ProcessKey, ProcessRecord>();
        }
        for (ProcessRecord processRecord : processMap.values()) {
            if (!this.packageManager.isStoredPackage(processRecord.initPackage)) {
                try {
                    appList.addAll(processRecord.client.getRunningServices());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return new AltParceledListSlice(appList);
    }

    /**
     * Sends a broadcast from a sandbox user through the host. An explicit component or package
     * must be installed for the user, and an implicit intent is sent only if hasReceiverFor finds
     * a match; otherwise false is returned. Returns true once sending was attempted, even if it
     * threw.
     */
    public final boolean sendBroadcastInternal(int userId, Intent intent) {
        ComponentName component = intent.getComponent();
        String pack = intent.getPackage();
        if (component != null) {
            if (!this.packageManager.isPackageInstalledForUser(userId, component.getPackageName())) {
                return false;
            }

            // The package is pinned only when no selector is set, because Intent.setPackage throws
            // when a selector is present.
            if (intent.getSelector() == null) {
                intent.setPackage(component.getPackageName());
            }
            intent = AppInviteContent.Builder.buildReceiverIntent(userId, component, intent);
        } else if (pack != null) {
            if (!this.packageManager.isPackageInstalledForUser(userId, pack)) {
                return false;
            }
            intent = AppInviteContent.Builder.wrapIntentWithCreator(userId, pack, intent);
            // An action the package service reports as whitelisted is replaced by the form
            // returned from wrapProtectedAction.
            if (this.packageManager.isWhitelisted(intent.getAction())) {
                intent.setAction(AppInviteContent.Builder.wrapProtectedAction(intent.getAction()));
            }
        } else if (hasReceiverFor(userId, intent)) {
            intent = AppInviteContent.Builder.wrapIntentWithCreator(userId, pack, intent);
            if (this.packageManager.isWhitelisted(intent.getAction())) {
                intent.setAction(AppInviteContent.Builder.wrapProtectedAction(intent.getAction()));
            }
        } else {
            return false;
        }

        try {
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
        }

        return true;
    }

    public final void startActivity(int vuid, Intent intent) {
        startActivityInternal(this.context, vuid, null, null, null, intent, -1);
    }

    @Override
    public final void onComponentStopped(int vuid, ClientCallback clientCallback, ComponentName componentName) {
        sHookManager.onComponentStopped(componentName);
    }

    /**
     * Tells every process of the user to unbind. It then drops the binder from the caller's record
     * and from all slot reservations, removing any reservation left empty.
     */
    @Override
    public final void disconnectService(int vuid, ClientCallback clientCallback, IBinder iBinder) {
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> map = (Map) this.processMap.get(vuid);
            if (map != null) {
                for (ProcessRecord processRecord22 : map.values()) {
                    if (processRecord22.client != null) {
                        try {
                            processRecord22.client.onUnbind(clientCallback, iBinder);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            ProcessRecord processRecord = findProcessByClient(vuid, clientCallback);
            if (processRecord != null) {
                processRecord.binders.remove(iBinder);
            }
            // Stepping i back after removeAt keeps the next reservation from being skipped.
            int i = 0;
            while (i < this.uidRecords.size()) {
                ProcessBinderRecord binderRecord = this.uidRecords.valueAt(i);
                binderRecord.binders.remove(iBinder);
                if (binderRecord.binders.size() == 0) {
                    this.uidRecords.removeAt(i);
                    i--;
                }
                i++;
            }
        }
    }

    @Override
    public final void updateProvider(int vuid, String str, String str2, int type) {
        this.providerManager.update(vuid, str, type);
    }

    @Override
    public final void putSetting(int vuid, int type, String key, String value) {
        this.settingsCache.put(vuid, type, key, value);
    }

    @Override
    public final void onActivityHidden(IBinder iBinder) {
        this.activityRecords.setActivityVisible(iBinder, false);
    }

    /**
     * Listeners are notified once after the stop, whatever its result.
     */
    @Override
    public final int forceStopPackage(int userId, String pkg) {
        int ret = stopPackage(userId, pkg);
        notifyStateListeners(false);
        return ret;
    }

    public final SandboxPackageService getPackageManager() {
        return this.packageManager;
    }

    /**
     * Creator package for an intent sender: from the registry if known, else from the selector of
     * the PendingIntent's inner intent, else the PendingIntent's target package. Returns null when
     * the binder matches none of these.
     */
    @Override
    public final String getPackageForIntentSender(IBinder iBinder) {
        String str = null;
        PendingIntentData pendingIntentData = this.pendingIntentRegistry.get(iBinder);
        if (pendingIntentData != null) {
            return pendingIntentData.creator;
        }
        PendingIntent pendingIntent = PendingIntentData.getPendingIntent(iBinder);
        if (pendingIntent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Intent innerIntent = PendingIntentJBMR2.getIntent.invoke(pendingIntent);
                if (innerIntent != null) {
                    str = AppInviteContent.Builder.getCreatorFromSelector(innerIntent);
                    if (str != null) {
                        return str;
                    }
                }
            }
            return pendingIntent.getTargetPackage();
        }
        return str;
    }

    @Override
    public final String[] getPackagesForPid(int pid) {
        synchronized (this.processMap) {
            for (int i = 0; i < this.processByPid.size(); i++) {
                ProcessRecord processRecord = this.processByPid.valueAt(i);
                if (processRecord != null && processRecord.pid == pid) {
                    String[] strArr = processRecord.packages.toArray(new String[0]);
                    return strArr;
                }
            }
            return null;
        }
    }

    /**
     * Sender type from the registry first. Otherwise the inner intent's component is matched
     * against the proxy classes: activity gives 2, receiver 1 and service 4. Returns -1 when the
     * type is unknown.
     */
    @Override
    public final int getIntentSenderType(IBinder iBinder) {
        int i = -1;
        PendingIntentData pendingIntentData = this.pendingIntentRegistry.get(iBinder);
        if (pendingIntentData != null) {
            return pendingIntentData.type;
        }
        PendingIntent pendingIntent = PendingIntentData.getPendingIntent(iBinder);
        if (pendingIntent != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent innerIntent = PendingIntentJBMR2.getIntent.invoke(pendingIntent);
            if (innerIntent != null) {
                ComponentName component = innerIntent.getComponent();
                if (component != null) {
                    if (BuildFlags.pendingActivityProxy.equals(component.getClassName())) {
                        return 2;
                    }
                    if (BuildFlags.pendingReceiverProxy.equals(component.getClassName())) {
                        return 1;
                    }
                    if (BuildFlags.pendingServiceProxy.equals(component.getClassName())) {
                        return 4;
                    }
                }
            }
        }
        return i;
    }

    public final AccountService getAccountService() {
        return this.accountService;
    }

    @Override
    public final void startNotificationRemover(int vuid) {
        this.context.startService(new Intent(this.context, ServiceNotificationRemover.class));
    }

    @Override
    public final void cancelAllNotifications(int vuid, String pkg) {
        this.alarmService.cancelAll(vuid, pkg, false);
    }

    @Override
    public final PendingIntent getNotificationRemoverIntent(int vuid) {
        return PendingIntent.getService(this.context, 0, new Intent(this.context, ServiceNotificationRemover.class), 0);
    }

    public final ProviderManager getProviderManager() {
        return this.providerManager;
    }

    @Override
    public final void cancelAllJobs(int vuid, String pkg) {
        this.jobManager.cancelJobsOfPackage(vuid, pkg);
    }

    @Override
    public final void removePendingIntent(IBinder iBinder) {
        this.pendingIntentRegistry.remove(iBinder);
    }

    /**
     * Returns the job for a real job id only while its package is still installed for its user.
     * Otherwise every job of that package is cancelled and null is returned.
     */
    public final Pair<AltJobManager.JobId, AltJobManager.JobConfig> findPendingJob(int i) {
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> job = this.jobManager.findJobByRealId(i);
        if (job == null || this.packageManager.isPackageInstalledForUser(job.first.vuid, job.first.packageName)) {
            return job;
        }
        this.jobManager.cancelJobsOfPackage(job.first.vuid, job.first.packageName);
        return null;
    }

    public final AlarmService getAlarmService() {
        return this.alarmService;
    }

    @Override
    public final List<JobInfo> getAllPendingJobs(int vuid, String pkg) {
        return this.jobManager.getPendingJobs(vuid, pkg);
    }

    public final ServiceRestarter getServiceRestarter() {
        return this.serviceRestarter;
    }

    /**
     * The launch intent comes from the host package manager. Nothing happens when there is none.
     */
    public final void startLaunchIntent(int vuid, String targetPkg) {
        Intent intent = new HostPackageManager(this.context).getLaunchIntentForPackage(targetPkg);
        if (intent != null) {
            startActivityInternal(this.context, vuid, null, null, null, intent, -1);
        }
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Rebuilds a package's receivers; vuid -1 means every user that has the package. Only users
     * where the package is already registered are touched.
     */
    public final void refreshReceivers(int vuid, String pkg) {
        synchronized (this.receiverMap) {
            List<Integer> ids;
            if (vuid == -1) {
                ids = this.packageManager.getUsersWithPackage(pkg);
            } else {
                ids = new ArrayList();
                ids.add(Integer.valueOf(vuid));
            }
            for (Integer intValue : ids) {
                int i = intValue;
                if (isReceiverRegistered(i, pkg)) {
                    unregisterReceivers(i, pkg);
                    registerReceivers(i, pkg);
                }
            }
        }
    }

    /**
     * True when the top task's top activity maps to a sandbox slot whose live process has this
     * real pid.
     */
    public final boolean isTopProcess(int pid) {
        boolean z = false;
        List<ActivityManager.RunningTaskInfo> list = ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (list.size() > 0) {
            ActivityManager.RunningTaskInfo info = list.get(0);
            if (!(info == null || info.topActivity == null)) {
                int u = AppInviteContent.Builder.parseSandboxIndex(info.topActivity.getClassName());
                if (u >= 0) {
                    synchronized (this.processMap) {
                        ProcessRecord processRecord = this.processByPid.get(u);
                        if (!(processRecord == null || processRecord.pid != pid)) {
                            z = true;
                        }
                    }
                }
            }
        }
        return z;
    }

    /**
     * Starts a service for a sandbox user through the host. A sandbox-installed service gets its
     * process started and its intent rebuilt for that slot; otherwise the intent goes to the
     * system unchanged. Unresolved services are ignored, and start failures are swallowed.
     */
    public final void startServiceInternal(int vuid, Intent intent) {
        DebugLog.info();
        ResolveInfo resolveInfo = this.packageManager.resolveService(vuid, intent);
        ServiceInfo serviceInfo = null;
        if (resolveInfo != null) {
            serviceInfo = resolveInfo.serviceInfo;
        }
        if (serviceInfo != null) {
            if (this.packageManager.isPackageInstalledForUser(vuid, serviceInfo.packageName)) {
                int vpid = startProcess(vuid, serviceInfo.packageName, serviceInfo.processName, true, AppInviteContent.Builder.describeService(serviceInfo, intent));
                intent = AppInviteContent.Builder.buildServiceIntent(vuid, vpid, intent, serviceInfo);
            }
            if (intent != null) {
                try {
                    DebugLog.debug();
                    this.context.startService(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the sandbox top activity only when some process of the user is in the foreground by
     * its oom_score_adj; otherwise returns null.
     */
    @Override
    public final ComponentName getTopActivity(int i) {
        boolean z = false;
        synchronized (this.processMap) {
            Map<ProcessKey, ProcessRecord> map = this.processMap.get(i);
            if (map != null) {
                if (map.values() != null) {
                    for (ProcessRecord processRecord : map.values()) {
                        if (isProcessForeground(processRecord.pid)) {
                            z = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!z) {
            return null;
        }
        return this.activityRecords.getTopActivity(i);
    }

    public final String dumpState() {
        StringBuffer stringBuffer = new StringBuffer();
        this.activityRecords.dump(stringBuffer);
        return stringBuffer.toString();
    }

    /**
     * Returns a deep copy of userPackages taken under the lock, so callers can keep it without
     * further locking.
     */
    public final SparseArray<Set<String>> getProcessPackages() {
        SparseArray<Set<String>> sparseArray = new SparseArray();
        synchronized (this.processMap) {
            for (int i = 0; i < this.userPackages.size(); i++) {
                int keyAt = this.userPackages.keyAt(i);
                Set<String> set = (Set) this.userPackages.valueAt(i);
                if (set != null) {
                    sparseArray.put(keyAt, new HashSet(set));
                }
            }
        }
        return sparseArray;
    }

    @Override
    public final int getHookState() {
        return sHookManager != null ? sHookManager.getState() : 0;
    }

    @Override
    public final void removeServiceForeground(int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.keepAliveService != null) {
            this.keepAliveService.releaseProvider(i);
        }
    }

    public final boolean isUserAllowed(int i) {
        return this.uidStateManager.isAllowed(i);
    }
}
