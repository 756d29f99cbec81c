package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sandbox.common.LauncherActivity;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.assistant.sdk.syncdata.OutputSyncDataProvider;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.ixtatec.stubserver.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The start page with the game on the device: starting it in the sandbox, and importing a sibling app's saves. */
@RunWith(RobolectricTestRunner.class)
public class GameInSandboxTest {
    private static final String GAME = "com.mojang.minecraftpe";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        AppScreens.installGame(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startInstallsTheGameAndPluginInTheSandboxAndLaunchesIt() throws Exception {
        ComponentName main = new ComponentName(GAME, GAME + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        BoxApplication.installedVersionCode = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idleUntil("the plugin check", () -> BoxApplication.installedVersionCode == 1);
        Thread.sleep(300);
        activity.findViewById(R.id.gk).performClick();

        assertTrue(AppInviteContent.Builder.isInstalledInSandbox(GAME));
        assertTrue(PluginHelper.getInstalledPlugins(new HostPackageManager(app), 0, GAME).contains("com.gameassist.plugin.mc"));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void siblingSavesAreOfferedOnce() throws Exception {
        AltActivityManagerService.getInstance(app).getPackageManager()
                .installPackageWithOptions(0, GAME, null, "test", 0, false, false, false);
        AppInviteContent.Builder.setBackupRule("{\"files\":{\"sdcardData\":{\"include\":[\"games/.*\"]}}}");
        File world = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName()
                + "/sandbox/0/" + GAME + "/games/com.mojang/minecraftWorlds/w1/level.dat");
        world.getParentFile().mkdirs();
        Files.write(world.toPath(), new byte[]{1});
        AppInviteContent.Builder.setExitGameTime(System.currentTimeMillis());
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.example.otherbox";
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = sibling.packageName;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = sibling.packageName + ".syncdata.OutputSyncDataProvider";
        provider.packageName = sibling.packageName;
        provider.name = OutputSyncDataProvider.class.getName();
        sibling.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(sibling);
        Robolectric.buildContentProvider(OutputSyncDataProvider.class).create(provider.authority);

        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppInviteContent.Builder.isShowDataTransfer());
        int offers = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            offers += dialog.findViewById(R.id.kz) != null ? 1 : 0;
        }
        assertEquals(1, offers);

        Robolectric.buildActivity(MainActivity.class).setup();
        int after = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            after += dialog.findViewById(R.id.kz) != null ? 1 : 0;
        }
        assertEquals(1, after);
    }
}
