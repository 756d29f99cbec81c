package com.melvabex.sandbox.c.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.PendingIntentData;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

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

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * A sandboxed package launched from the host: its stub process brought up through the slot's
 * provider and attached to the activity manager, then queried and started through the stub.
 * Robolectric runs one process, so the slot's provider runs in this one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StubProcessLaunchTest.ShadowDdmHandleAppName.class)
public class StubProcessLaunchTest {
    private static final String GAME = "com.mojang.minecraftpe";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // the activity manager is a process singleton; each test is a new process start
        Field instance = AltActivityManagerService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();

        // the game as installed on the device, from the stand-in package file
        String apk = new File("target/stubs/minecraftpe.apk").getAbsolutePath();
        // The apk has to exist under target/stubs. For a missing file getPackageArchiveInfo
        // returns null and the next line throws.
        PackageInfo game = app.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
        game.applicationInfo.sourceDir = game.applicationInfo.publicSourceDir = apk;
        // activities[0] is taken to be MainActivity: the launcher filter below is added for GAME +
        // ".MainActivity".
        ActivityInfo main = game.activities[0];
        // The package is installed without activities, and its main activity is added on its own
        // afterwards so that the filter can be attached to it.
        game.activities = null;
        shadowOf(app.getPackageManager()).installPackage(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Must be GAME for the activity to match the ComponentName the filter is added for.
        main.packageName = GAME;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(GAME, GAME + ".MainActivity"), launcher);
        // 0 means the install succeeded. Every test depends on it.
        assertEquals(0, AltActivityManagerService.getInstance(app).getPackageManager()
                .installPackageWithOptions(0, GAME, apk, "com.android.vending", 0, true, false, true));
    }

    /** The slot's provider attaches its client, whose package manager then answers from the sandbox. */
    @Test
    public void stubProcessAttachesAndQueriesTheSandboxPackages() throws Exception {
        // The slot's provider runs in this process, so the client has attached by the time
        // startProcess returns. The first process gets vpid 0.
        int vpid = AltActivityManagerService.getInstance(app).startProcess(0, GAME, GAME, true, "test");

        assertEquals(0, vpid);
        assertTrue(ClientProcess.getInstance().isInitialized());
        assertEquals(0, ClientProcess.getVpid());
        assertEquals(GAME, ClientProcess.getInitPackage());
        List<PackageInfo> packages = SandboxPackageManager.getInstance().getInstalledPackages(0);
        assertEquals(1, packages.size());
        assertEquals(GAME, packages.get(0).packageName);
        assertEquals(SandboxPackageManager.getUserPackageDirPath(0, GAME, false), packages.get(0).applicationInfo.dataDir);
        // In one process the sandboxed package reports the host's uid.
        assertEquals("its own process's uid", android.os.Process.myUid(), packages.get(0).applicationInfo.uid);
    }

    /** LauncherActivity shows the splash, then the game's launcher activity is started in stub P0. */
    @Test
    public void launcherStartsTheGameInAStubActivity() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The game is not started directly. launchPackage first starts LauncherActivity, as seen
        // in the home activity's started intents.
        LauncherActivity.launchPackage(home, 0, GAME);
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(LauncherActivity.class, splash).setup();
        // Advances the main looper's clock by 6 s so that delayed messages from the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent stub = null;
        // The stub start may come from another thread, so the looper is idled and polled up to 100
        // times, 50 ms apart, about 5 s in all.
        for (int i = 0; i < 100 && stub == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            stub = shadowOf(app).getNextStartedActivity();
        }

        assertNotNull(stub);
        assertEquals("slot 0's client attached for the game", GAME, ClientProcess.getInitPackage());
        // The stub class name is activityProxy plus the slot number, so slot 0 ends in "0".
        assertEquals(BuildFlags.activityProxy + "0", stub.getComponent().getClassName());
        // The stub intent carries the real target: user 0 and the game's MainActivity.
        PendingIntentData data = AppInviteContent.Builder.parseCallerIntent(stub);
        assertEquals(0, data.vuid);
        assertEquals(new ComponentName(GAME, GAME + ".MainActivity"), data.component);
    }

    /** The JVM host has no debugger transport; a process names itself there for nothing. */
    @Implements(className = "android.ddm.DdmHandleAppName", isInAndroidSdk = false)
    public static class ShadowDdmHandleAppName {
        @Implementation
        protected static void setAppName(String name, int userId) {
        }
    }
}
