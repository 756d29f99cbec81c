package com.melvabex.sandbox.s.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderNative;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.c.proxy.StubProcessLaunchTest;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The game's receiver and provider (classes of this test, named in the stand-in game's manifest)
 * reached from outside the sandbox: the receiver through the host's receiver proxy and the activity
 * manager's broadcast dispatch, the provider through the activity manager. Robolectric runs one
 * process, so the game's stub process runs in this one.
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
        Field instance = AltActivityManagerService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        String apk = new File("target/stubs/minecraftpe.apk").getAbsolutePath();
        PackageInfo game = app.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_PROVIDERS);
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = apk;
        // the game as installed on the device, from the stand-in package file
        game.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), GAME).getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        assertEquals(0, AltActivityManagerService.getInstance(app).getPackageManager()
                .installPackageWithOptions(0, GAME, apk, "com.android.vending", 0, true, false, true));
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
}
