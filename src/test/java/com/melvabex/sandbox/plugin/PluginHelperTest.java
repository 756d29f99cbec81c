package com.melvabex.sandbox.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

/** The start page's game plugin, installed for the game of one sandbox user and removed again. */
@RunWith(RobolectricTestRunner.class)
public class PluginHelperTest {
    private static final String GAME = "com.mojang.minecraftpe";
    private static final String PLUGIN = "com.gameassist.plugin.mc";

    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    @Test
    public void installsAndUninstallsThePluginOfTheGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Only the side effect is wanted: this creates the core's activity manager before any
        // plugin call.
        AltActivityManagerService.getInstance(app);

        // Installs from the package file into user 0 as a plugin of the game.
        PluginHelper.installPlugin(app, 0, GAME, new File("target/stubs/plugin-minecraft.apk"));

        assertEquals(Collections.singleton(PLUGIN), PluginHelper.getInstalledPlugins(app.getPackageManager(), 0, GAME));
        // User 1 never got the plugin, so its set is empty; installs are kept per sandbox user.
        assertTrue(PluginHelper.getInstalledPlugins(app.getPackageManager(), 1, GAME).isEmpty());
        PluginHelper.uninstall(app, 0, PLUGIN);
        // After uninstalling, user 0's set is empty again; an install that survived would fail
        // here.
        assertTrue(PluginHelper.getInstalledPlugins(app.getPackageManager(), 0, GAME).isEmpty());
    }

    /** A file that is no package is refused and leaves nothing installed. */
    @Test
    public void refusesAFileThatIsNoPackage() {
        Context app = RuntimeEnvironment.getApplication();
        AltActivityManagerService.getInstance(app);
        try {
            PluginHelper.installPlugin(app, 0, GAME, new ByteArrayInputStream(new byte[] {1, 2, 3}));
            fail();
        } catch (IOException expected) {
            // The refused install must not leave a partly installed plugin behind for user 0.
            assertTrue(PluginHelper.getInstalledPlugins(app.getPackageManager(), 0, GAME).isEmpty());
        }
    }
}
