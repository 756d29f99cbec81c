package com.ixtatec.assistant.sdk.syncdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Environment;

import com.facebook.share.model.AppInviteContent;
import com.google.gson.JsonParser;
import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.melvabex.sandbox.core.client.AltClientInfo;
import com.melvabex.sandbox.core.client.ClientCallback;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The game's saves leave one box app through its OutputSyncDataProvider (action_check, then
 * action_get_data with the encrypted archives BackupUtils builds) and come back into the
 * sandbox's dirs through the importing side's fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataTransferTest {
    private static final String GAME = "com.mojang.minecraftpe";
    private static final String SIBLING = "com.example.otherbox";

    private BoxApplication app;
    private File world;
    private File rootFile;

    @Before
    public void setUp() throws Exception {
        app = (BoxApplication) RuntimeEnvironment.getApplication();
        // The rule the replacement server sends: the game's prefs and files, the worlds under the box's sdcard dir
        // and the game's own Android/data dir of the sandbox's sdcard.
        AppInviteContent.Builder.setBackupRule(JsonParser.parseString(new String(Files.readAllBytes(
                new File(ReplacementServer.DEFAULT_DATA).toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("config").get("suitRule").toString());
        String ext = Environment.getExternalStorageDirectory().getPath();
        // The world sits in the host's own Android/data dir under sandbox/0/<game>. In SdcardData
        // it is expected under the relative path games/com.mojang/minecraftWorlds/w1/level.dat.
        world = new File(ext + "/Android/data/" + app.getPackageName() + "/sandbox/0/" + GAME
                + "/games/com.mojang/minecraftWorlds/w1/level.dat");
        // The second file sits on the sandbox's own sdcard, in the game's Android/data dir. This
        // is the other sdcard place the rule covers.
        rootFile = new File(ext + "/sandbox/0/Android/data/" + GAME + "/files/games/com.mojang/minecraftpe/options.txt");
        write(world, "level-1");
        write(rootFile, "gfx=fancy");

        // The game is installed on the device and added to the sandbox's user 0.
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        // 871 is the version every check asks for. offersNothingForAnotherGameVersion asks with
        // 870 and gets no support.
        game.versionCode = 871;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        shadowOf(app).installPackage(game);
        AltActivityManagerService.getInstance(app).getPackageManager()
                .installPackageWithOptions(0, GAME, null, "test", 0, false, false, false);
        write(new File(SandboxPackageManager.getUserPackageDir(0, GAME), "shared_prefs/game.xml"), "<map/>");

        // A sibling box app on the device offers its data through the same provider class.
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = SIBLING;
        sibling.applicationInfo = new ApplicationInfo();
        sibling.applicationInfo.packageName = SIBLING;
        ProviderInfo provider = new ProviderInfo();
        // Authorities follow <package>.syncdata.OutputSyncDataProvider, for example
        // com.example.otherbox.syncdata.OutputSyncDataProvider, the same pattern the host's own
        // provider uses below.
        provider.authority = SIBLING + ".syncdata.OutputSyncDataProvider";
        provider.packageName = SIBLING;
        provider.name = OutputSyncDataProvider.class.getName();
        sibling.providers = new ProviderInfo[]{provider};
        shadowOf(app).installPackage(sibling);
        // Both providers are created in this process, so content calls to either authority reach
        // them.
        Robolectric.buildContentProvider(OutputSyncDataProvider.class).create(provider.authority);
        Robolectric.buildContentProvider(OutputSyncDataProvider.class)
                .create(app.getPackageName() + ".syncdata.OutputSyncDataProvider");
    }

    @Test
    public void exportsSavesAsEncryptedArchives() throws Exception {
        // Before any exit of the game has been recorded, the check answers no support, even for
        // the installed version.
        assertFalse("nothing to offer before the game has been played", call("action_check", GAME, 871).getBoolean("support"));
        gameProcessDies();
        Bundle check = call("action_check", GAME, 871);
        assertTrue(check.getBoolean("support"));
        // The answer names the authority to fetch from, which here is the host's own.
        assertEquals(app.getPackageName() + ".syncdata.OutputSyncDataProvider", check.getString("auth"));

        Bundle data = call("action_get_data", GAME, 0);
        byte[] sdcardData = data.getByteArray("SdcardData");
        assertNotNull(sdcardData);
        assertNotNull(data.getByteArray("SdcardRoot"));
        assertNotNull(data.getByteArray("data"));
        File zip = new File(app.getCacheDir(), "check.zip");
        Files.write(zip.toPath(), sdcardData);
        net.lingala.zip4j.core.ZipFile archive = new net.lingala.zip4j.core.ZipFile(zip);
        // Zip headers are readable without the password, so the entry path can be checked. The
        // contents are not read.
        assertTrue(archive.isEncrypted());
        assertNotNull(archive.getFileHeader("games/com.mojang/minecraftWorlds/w1/level.dat"));
    }

    @Test
    public void importsSavesIntoTheSandboxDirs() throws Exception {
        // Recording an exit time now makes the saves offerable, as the death of the game process
        // does in the first test.
        AppInviteContent.Builder.setExitGameTime(System.currentTimeMillis());
        List<Bundle> offers = AppInviteContent.Builder.collectProviderBundles(app, GAME, 871);
        assertEquals(1, offers.size());
        // The originals are deleted so that the checks below can pass only if the fetch writes
        // them back.
        world.delete();
        rootFile.delete();

        AppInviteContent.Builder.fetchDataFromProvider(app, offers.get(0).getString("auth"));

        assertArrayEquals("level-1".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(world.toPath()));
        assertArrayEquals("gfx=fancy".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(rootFile.toPath()));
        // Once taken, the data is offered again only after the game has been played again.
        assertTrue(AppInviteContent.Builder.collectProviderBundles(app, GAME, 871).isEmpty());
    }

    @Test
    public void offersNothingForAnotherGameVersion() {
        AppInviteContent.Builder.setExitGameTime(System.currentTimeMillis());
        assertFalse(call("action_check", GAME, 870).getBoolean("support"));
    }

    /** The game's process attaches to the activity manager, then dies as when the player leaves the game. */
    private void gameProcessDies() {
        // Keeps the death recipient the activity manager links to this binder, so the test can
        // fire it without a real process.
        final IBinder.DeathRecipient[] death = new IBinder.DeathRecipient[1];
        Binder game = new Binder() {
            @Override
            public void linkToDeath(DeathRecipient recipient, int flags) {
                death[0] = recipient;
            }
        };
        AltActivityManagerService.getInstance(app).attachClient(0, new AltClientInfo(1, ClientCallback.Stub.asInterface(game)), 0, GAME, GAME);
        // The first check in exportsSavesAsEncryptedArchives runs before this call and must answer
        // no support.
        death[0].binderDied();
    }

    /**
     * Every call goes to the host's own authority. The action travels both as the method and in
     * the extras.
     */
    private Bundle call(String action, String pkg, int versionCode) {
        Bundle extras = new Bundle();
        extras.putString("action", action);
        extras.putString("pkg_name", pkg);
        extras.putInt("version_code", versionCode);
        return app.getContentResolver().call(
                Uri.parse("content://" + app.getPackageName() + ".syncdata.OutputSyncDataProvider"), action, action, extras);
    }

    private static org.robolectric.shadows.ShadowPackageManager shadowOf(BoxApplication app) {
        return org.robolectric.Shadows.shadowOf(app.getPackageManager());
    }

    private static void write(File file, String text) throws Exception {
        // Parent dirs are created first because the paths are deep. An existing file is
        // overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
