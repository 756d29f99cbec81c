package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.google.gson.Gson;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.SandboxDirRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start page (MinecraftFragment in the main activity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MinecraftFragmentTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private static final String GAME = "com.mojang.minecraftpe";
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void remoteConfigShownAndStored() throws Exception {
        MainActivity activity = launch();
        final TextView tipTitle = (TextView) activity.findViewById(R.id.gm);
        // Tip texts are filled from the remote config after start, so the test waits for them to
        // appear.
        AppScreens.idleUntil("the config", () -> "Floating window".equals(tipTitle.getText().toString()));
        assertEquals("Show the assistant's window over the game", ((TextView) activity.findViewById(R.id.go)).getText().toString());
        // Values from the same config are also stored and read back through the builder.
        assertEquals(server.url() + "/files/about.html", AppInviteContent.Builder.getAboutUsUrl());
        assertEquals("100000000000001", AppInviteContent.Builder.getFbPageId());
        assertTrue(AppInviteContent.Builder.getBackupRule().contains("minecraftWorlds"));
        assertEquals("Floating window", ConfigStore.configData.getTips().getOptionInfo().getTitle());
    }

    @Test
    public void boxWallLeavesOutInstalledAppsAndOpensTheStore() throws Exception {
        MainActivity activity = launch();
        final GridView boxWall = (GridView) activity.findViewById(R.id.gt);
        // Two entries remain after apps already installed are left out.
        AppScreens.idleUntil("the box wall", () -> boxWall.getChildCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gs).getVisibility());
        boxWall.getChildAt(0).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.terraria.assistant", market.getDataString());
    }

    @Test
    public void missingGameOffersTheDownloadAndNoFloatWindow() throws Exception {
        MainActivity activity = launch();
        // With no game installed, the download entry is visible. The float-window switch then only
        // shows a toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gj).getVisibility());
        activity.findViewById(R.id.gn).performClick();
        assertEquals(app.getString(R.string.d1), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.gj).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + GAME, market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void supportedGameTurnsTheFloatWindowOnWithItsGuideOnce() throws Exception {
        AppScreens.installGame(app);
        // Reset so that the wait below sees this launch's plugin check.
        BoxApplication.installedVersionCode = 0;
        MainActivity activity = launch();
        // The installed game's versionName is shown at once, without waiting.
        assertEquals("1.2.13", ((TextView) activity.findViewById(R.id.gi)).getText().toString());
        // the plugin's supported version is read in the background
        AppScreens.idleUntil("the plugin check", () -> BoxApplication.installedVersionCode == 1);
        Thread.sleep(300);
        activity.findViewById(R.id.gn).performClick();
        assertTrue(AppInviteContent.Builder.isSystemFloatWindow());
        assertTrue(AppInviteContent.Builder.isGuideWindowShown());
        // Switching on for the first time also shows the guide dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tipExpandsAndCollapses() throws Exception {
        MainActivity activity = launch();
        TextView tip = (TextView) activity.findViewById(R.id.go);
        activity.findViewById(R.id.gp).performClick();
        // Expanded means no line limit; collapsing again returns to 4 lines.
        assertEquals(Integer.MAX_VALUE, tip.getMaxLines());
        activity.findViewById(R.id.gp).performClick();
        assertEquals(4, tip.getMaxLines());
    }

    @Test
    public void longTipShowsItsExpandIconWhenTheScreenIsMadeAgain() throws Exception {
        // The config is set before launch so the screen is built from it. Its ten lines exceed the
        // 4-line collapsed limit, so the expand control must appear.
        ConfigStore.configData = new Gson().fromJson("{\"tips\": {\"option_info\": {\"title\": \"Tip\", \"desc\": \""
                + "line\\n line\\n line\\n line\\n line\\n line\\n line\\n line\\n line\\n line\"}}}", ConfigBean.ConfigData.class);
        MainActivity activity = launch();
        // Line counts are known only after layout, which runs on the looper.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gp).getVisibility());
        assertEquals(4, ((TextView) activity.findViewById(R.id.go)).getMaxLines());
    }

    @Test
    public void goToResourcesSwitchesToTheResourcesTab() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.gq).performClick();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // The tab switch happens through the looper, so the test waits for it.
        AppScreens.idleUntil("the resources tab", () -> pager.getCurrentItem() == 1);
    }
}
