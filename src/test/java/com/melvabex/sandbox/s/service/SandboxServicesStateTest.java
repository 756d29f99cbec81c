package com.melvabex.sandbox.s.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Pair;

import com.ixtatec.assistant.BuildFlags;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.s.acc.AccountService;
import com.melvabex.sandbox.s.acc.SyncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The core's jobs, sync, account, persistent-storage and notification services and their state. */
@RunWith(RobolectricTestRunner.class)
public class SandboxServicesStateTest {
    private static final String APP = "com.example.app";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A sandbox job runs on the proxy service; its app sees its own id, and the host's jobs stay. */
    @Test
    public void jobsMapToTheProxyAndSurviveARestart() {
        AltActivityManagerService ams = AltActivityManagerService.getInstance(context);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("k", "v");
        // The app's job id 7 is mapped to a separate host id, realId.
        int realId = ams.scheduleJob(2, APP, 7, APP + ".SyncJob", extras);
        JobScheduler scheduler = (JobScheduler) ams.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Both jobs are put in the host's scheduler. realId sits on the proxy component, and 9999
        // is a host job on another component.
        scheduler.schedule(new JobInfo.Builder(realId, new ComponentName(context, BuildFlags.jobProxy)).setMinimumLatency(60000).build());
        scheduler.schedule(new JobInfo.Builder(9999, new ComponentName(context, "com.ixtatec.assistant.HostJob")).setMinimumLatency(60000).build());

        // Only proxy jobs of user 2 and APP are returned, with the id and service mapped back to
        // the app's own values.
        List<JobInfo> pending = ams.getAllPendingJobs(2, APP);
        assertEquals(1, pending.size());
        assertEquals(7, pending.get(0).getId());
        assertEquals(new ComponentName(APP, APP + ".SyncJob"), pending.get(0).getService());
        assertTrue("the host's own job is not cancelled", scheduler.getPendingJob(9999) != null);

        // A fresh AltJobManager has to find the mapping in what was saved, as after a restart.
        Pair<AltJobManager.JobId, AltJobManager.JobConfig> restored = new AltJobManager(context).findJobByRealId(realId);
        assertEquals(7, restored.first.jobId);
        assertEquals(APP + ".SyncJob", restored.second.className);
        assertEquals("v", restored.second.extras.getString("k"));
    }

    /** Sync records and each user's master switch come back from syncmanager.ini by user, not by position. */
    @Test
    public void syncStateIsReloadedPerUser() {
        AltActivityManagerService ams = AltActivityManagerService.getInstance(context);
        SyncManager sync = new SyncManager(context, ams, ams.getPackageManager());
        Account account = new Account("me", "com.example");
        sync.setIsSyncable(0, account, "com.example.a", 1);
        // Users 0 and 3 leave a gap. A reload by list position would hand user 3's state to user
        // 1.
        sync.setIsSyncable(3, account, "com.example.b", 0);
        sync.setMasterSyncAutomatically(3, false);

        SyncManager reloaded = new SyncManager(context, ams, ams.getPackageManager());
        reloaded.loadState();
        assertEquals(1, reloaded.getSyncableState(0, account, "com.example.a"));
        assertEquals(0, reloaded.getSyncableState(3, account, "com.example.b"));
        // -1 is the state of an authority never set for that user.
        assertEquals(-1, reloaded.getSyncableState(0, account, "com.example.b"));
        // User 0's switch was never changed, so it stays on.
        assertTrue(reloaded.getMasterSyncAutomatically(0));
        assertFalse(reloaded.getMasterSyncAutomatically(3));
    }

    /** Accounts, passwords and tokens are kept per sandbox user in accounts.ini. */
    @Test
    public void accountsAreKeptPerUser() {
        AltActivityManagerService ams = AltActivityManagerService.getInstance(context);
        AccountService accounts = ams.getAccountService();
        Account account = new Account("me@example.com", "com.example");
        assertTrue(accounts.addAccountExplicitly(1, account, "secret", null));
        // A second add of the same account fails, and the first password stays.
        assertFalse(accounts.addAccountExplicitly(1, account, "again", null));
        accounts.setAuthToken(1, account, "full", "token-1");

        // A new instance that only reads what accounts.ini holds.
        AccountService reloaded = new AccountService(context, ams, ams.getPackageManager());
        reloaded.init();
        assertEquals("secret", reloaded.getPassword(1, account));
        assertEquals("token-1", reloaded.peekAuthToken(1, account, "full"));
        assertArrayEquals(new Account[]{account}, reloaded.getAccountsByType(1, "com.example"));
        // User 0 sees none of user 1's accounts.
        assertEquals(0, reloaded.getAccountsByType(0, "com.example").length);
        // This invalidation has to be saved, because the next new instance must no longer see the
        // token.
        reloaded.invalidateAuthToken(1, "com.example", "token-1");
        AccountService again = new AccountService(context, ams, ams.getPackageManager());
        again.init();
        assertNull(again.peekAuthToken(1, account, "full"));
    }

    /** The persistent data block is served as "persistent" and read back from persistent.ini. */
    @Test
    public void persistentBlockSurvivesThroughTheRegistry() throws Exception {
        AltActivityManagerService.getInstance(context);
        AltPersistentStorageInterface storage = AltPersistentStorageInterface.AltPersistentStorageStub.asInterface(
                AltServiceRegistry.getInstance().getService("persistent"));
        storage.writeDataBlock(new byte[]{1, 2, 3});
        storage.setOemUnlockEnabled(true);

        // A new instance on the same registry reads the block back from persistent.ini.
        AltPersistentStorage reloaded = new AltPersistentStorage(AltServiceRegistry.getInstance());
        assertArrayEquals(new byte[]{1, 2, 3}, reloaded.getDataBlock());
        assertTrue(reloaded.isOemUnlockEnabled());
    }

    /** A notification is recorded under a host id of its own per user, cancelled with its package, kept in notifications.ini. */
    @Test
    public void notificationsAreRecordedPerUserAndCancelled() {
        AltActivityManagerService ams = AltActivityManagerService.getInstance(context);
        Notification notification = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.sym_def_app_icon).build();
        AltNotificationRecord first = ams.enqueueNotification(0, APP, 5, null, notification, null, null);
        AltNotificationRecord other = ams.enqueueNotification(1, APP, 5, null, notification, null, null);
        // The same package and id 5 in two users get different host ids, so neither replaces the
        // other.
        assertNotEquals(first.realId, other.realId);
        assertEquals(first.realId, ams.getNotificationRecord(0, APP, 5, null).realId);

        // This cancels only user 0's notifications; user 1's record stays.
        ams.cancelAllNotifications(0, APP);
        assertNull(ams.getNotificationRecord(0, APP, 5, null));
        assertEquals(other.realId, ams.getNotificationRecord(1, APP, 5, null).realId);

        // A new AlarmService reads the saved records, showing that user 0's cancel was kept as
        // well.
        AlarmService reloaded = new AlarmService(ams);
        assertNull(reloaded.getRecord(0, APP, 5, null));
        assertEquals(other.realId, reloaded.getRecord(1, APP, 5, null).realId);
    }
}
