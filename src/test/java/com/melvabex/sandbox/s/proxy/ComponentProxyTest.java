package com.melvabex.sandbox.s.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.AbstractThreadedSyncAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentProviderNative;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.Process;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.AppScreens;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.ContentSyncProxy;
import com.ixtatec.assistant.SandboxManager;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.c.proxy.StubProcessLaunchTest;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The game's receiver, provider, job and sync adapter (classes of this test, named in the stand-in
 * game's manifest) and its share activity reached from outside the sandbox: the receiver through the
 * host's receiver proxy and the activity manager's broadcast dispatch, the provider through the
 * activity manager, the job through the job proxy, the sync adapter through the sync manager, the
 * share activity through the chooser. Robolectric runs one process, so the game's stub process runs
 * in this one; its services are bound for real (robolectric.bindRealServices).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StubProcessLaunchTest.ShadowDdmHandleAppName.class, ComponentProxyTest.ShadowLoadedApk.class})
public class ComponentProxyTest {
    private static final String GAME = "com.mojang.minecraftpe";
    private static final String AUTHORITY = GAME + ".test";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private Application app;

    /** The game's receiver, as its code would be loaded in its stub process. */
    public static class GameReceiver extends BroadcastReceiver {
        static Intent received;

        @Override
        public void onReceive(Context context, Intent intent) {
            received = intent;
        }
    }

    /** The game's provider: one row naming the path it was asked for. */
    public static class GameProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"path"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The game's JobService: keeps the parameters it was started with. */
    public static class GameJob extends JobService {
        static JobParameters started;
        static volatile JobParameters stopped;

        @Override
        public boolean onStartJob(JobParameters params) {
            started = params;
            return false;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            stopped = params;
            return false;
        }
    }

    /** The game's sync adapter service: keeps what it syncs, and runs until it is cancelled. */
    public static class GameSync extends Service {
        static volatile Account account;
        static volatile Bundle extras;
        static volatile boolean cancelled;

        @Override
        public IBinder onBind(Intent intent) {
            return new AbstractThreadedSyncAdapter(this, true) {
                @Override
                public void onPerformSync(Account a, Bundle e, String authority, ContentProviderClient p, SyncResult r) {
                    account = a;
                    extras = e;
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException stopped) {
                        cancelled = true;
                    }
                }
            }.getSyncAdapterBinder();
        }
    }

    /**
     * Loading the game's application asks the package-manager binder for its PackageInfo here,
     * which Robolectric's binder can't answer; the context class loader stays the test's.
     */
    @Implements(className = "android.app.LoadedApk", isInAndroidSdk = false)
    public static class ShadowLoadedApk extends org.robolectric.shadows.ShadowLoadedApk {
        @Implementation
        protected void initializeJavaContextClassLoader() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // each test is a new start of the core and of the game's stub process
        for (Field instance : new Field[]{AltActivityManagerService.class.getDeclaredField("sInstance"),
                SandboxManager.class.getDeclaredField("instance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        String apk = new File("target/stubs/minecraftpe.apk").getAbsolutePath();
        // the game as installed on the device (components, intent filters, meta-data), from the stand-in package file
        PackageParser.Package game = new PackageParser().parsePackage(new File(apk), 0);
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = apk;
        game.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), GAME).getPath();
        shadowOf(app.getPackageManager()).addPackageInternal(game);
        // Robolectric's package manager gives an installed package empty resources; the game's are in its package file
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk);
        ShadowPackageManager.resources.put(GAME, new Resources(assets, null, null));
        assertEquals(0, AltActivityManagerService.getInstance(app).getPackageManager()
                .installPackageWithOptions(0, GAME, apk, "com.android.vending", 0, true, false, true));
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** A broadcast PendingIntent the running game made for its receiver fires through the host's receiver proxy. */
    @Test
    public void pendingBroadcastReachesTheGameReceiver() throws Exception {
        GameReceiver.received = null;
        assertEquals(0, AltActivityManagerService.getInstance(app).startProcess(0, GAME, GAME, true, "test"));
        Intent alarm = new Intent("com.mojang.minecraftpe.ALARM").setClassName(GAME, GameReceiver.class.getName())
                .putExtra("n", 7);

        // what the system does with the PendingIntent when it fires (Robolectric delivers no explicit
        // broadcast to a manifest receiver without a filter)
        new PendingIntentReceiverProxy().onReceive(app, AppInviteContent.Builder.buildRedirectIntent(0, 1, alarm, GAME));
        for (int i = 0; i < 100 && GameReceiver.received == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotNull(GameReceiver.received);
        assertEquals("com.mojang.minecraftpe.ALARM", GameReceiver.received.getAction());
        assertEquals(7, GameReceiver.received.getIntExtra("n", 0));
    }

    /**
     * The activity manager hands out the game's provider, started in the game's stub process.
     * (ContentProviderProxy forwards through a ContentProviderClient built on this binder, which
     * Robolectric's ContentProviderClient shadow ignores; so the binder is asked here directly.)
     */
    @Test
    public void activityManagerHandsOutTheGameProvider() {
        AltActivityManagerService service = AltActivityManagerService.getInstance(app);
        ProviderInfo info = service.getPackageManager().resolveContentProvider(0, null, AUTHORITY, 0);

        IBinder binder = service.acquireProvider(0, info);

        assertEquals(GAME, ClientProcess.getInitPackage());
        ContentProvider provider = ContentProvider.coerceToLocalContentProvider(ContentProviderNative.asInterface(binder));
        assertTrue(provider instanceof GameProvider);
        try (Cursor cursor = provider.query(Uri.parse("content://" + AUTHORITY + "/worlds/w1"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("/worlds/w1", cursor.getString(0));
        }
    }

    /**
     * A job the game scheduled runs, when the system starts the job proxy, in the game's JobService with its own id and
     * extras; when the system stops it, the game's JobService is stopped with its own id too.
     */
    @Test
    public void scheduledJobReachesTheGameJobService() throws Exception {
        GameJob.started = null;
        GameJob.stopped = null;
        assertEquals(0, AltActivityManagerService.getInstance(app).startProcess(0, GAME, GAME, true, "test"));
        PersistableBundle extras = new PersistableBundle();
        extras.putString("k", "v");
        int realId = SandboxManager.getInstance().scheduleJob(new JobInfo.Builder(7, new ComponentName(GAME, GameJob.class.getName()))
                .setExtras(extras).setMinimumLatency(1000).build());

        // what the system does when the job is due (Robolectric's job scheduler runs no job)
        JobProxy proxy = Robolectric.buildService(JobProxy.class).create().get();
        JobParameters params = new JobParameters(null, null, realId, null, null, null, 0, false, false, false, null, null, null);
        assertTrue(proxy.onStartJob(params));
        AppScreens.idleUntil("the game's job", () -> GameJob.started != null);

        assertEquals(7, GameJob.started.getJobId());
        assertEquals("v", GameJob.started.getExtras().getString("k"));
        proxy.onStopJob(params);
        AppScreens.idleUntil("the stop", () -> GameJob.stopped != null);
        assertEquals(7, GameJob.stopped.getJobId());
    }

    /** A sync the game requests runs in its adapter with the account and extras asked for, and a cancel stops it. */
    @Test
    public void requestedSyncRunsInTheGameAdapterUntilCancelled() throws Exception {
        GameSync.extras = null;
        GameSync.cancelled = false;
        assertEquals(0, AltActivityManagerService.getInstance(app).startProcess(0, GAME, GAME, true, "test"));
        Account account = new Account("me", "com.mojang");
        Bundle extras = new Bundle();
        extras.putString("k", "v");

        // a sync adapter answers only the system uid; on a device the stub's binder takes it on for the sync
        // manager, here (one process) the sync manager calls the adapter's local interface
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ContentSyncProxy.getService().requestSync(0, account, AUTHORITY, extras);
        AppScreens.idleUntil("the game's sync", () -> GameSync.extras != null && GameSync.extras.containsKey("k"));
        assertEquals(account, GameSync.account);
        assertEquals("v", GameSync.extras.getString("k"));
        ContentSyncProxy.getService().cancelSync(0, account, AUTHORITY);
        AppScreens.idleUntil("the cancel", () -> GameSync.cancelled);
    }

    /** A share sheet from the game lists the game's own SEND target under the sheet's title; picking it starts it in slot 0. */
    @Test
    public void shareSheetListsAndStartsTheGameTarget() throws Exception {
        assertEquals(0, AltActivityManagerService.getInstance(app).startProcess(0, GAME, GAME, true, "test"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");

        // what the activity-manager hook makes of the game's startActivity(Intent.createChooser(send, "Share"))
        Intent chooser = AppInviteContent.Builder.attachCallerInfo(Intent.createChooser(send, "Share"), ChooserActivity.class.getName(), null);
        Robolectric.buildActivity(ChooserActivity.class, chooser).setup();
        AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(sheet).getTitle().toString());
        shadowOf(sheet).clickOnItem(0);

        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals(BuildFlags.activityProxy + "0", stub.getComponent().getClassName());
        assertEquals(new ComponentName(GAME, GAME + ".ShareActivity"), AppInviteContent.Builder.parseCallerIntent(stub).component);
    }
}
