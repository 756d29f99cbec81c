package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.tracker.ext.TrackerClientExt;
import com.melvabex.tracker.ext.TrackerExt;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs the main activity opens at start: the upgrade prompt and the rate guide. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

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

    private static AlertDialog shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionPromptsOnceADayAndOpensTheStore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idleUntil("the upgrade prompt", () -> shown("Faster loading and new mods") != null);
        shown("Faster loading and new mods").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // an optional upgrade is not offered again the same day
        int dialogs = ShadowDialog.getShownDialogs().size();
        UpgradeChecker.checkUpgrade(activity, app.getPackageName());
        long end = System.currentTimeMillis() + 1500;
        AppScreens.idleUntil("the second check", () -> System.currentTimeMillis() > end);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void forcedUpgradeStaysOpenAfterOpeningTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeChecker.showUpgradeDialog(activity, "Update to go on",
                "https://play.google.com/store/apps/details?id=" + app.getPackageName(), 1);
        AlertDialog dialog = shown("Update to go on");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void rateGuideAsksThenOffersThePlayStoreOncePerDay() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog first = shown(app.getString(R.string.er));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RateDialogHelper.isSelected(app));
        shown(app.getString(R.string.el)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        TrackerClientExt.Event answer = null;
        for (TrackerClientExt.Event event : TrackerExt.newTrackerClientExt().events) {
            answer = "action_rateus_dialog_click_item".equals(event.name) ? event : answer;
        }
        assertEquals("YES", answer.content.getString("rateSelectDialog"));
        assertFalse(RateDialogHelper.isRateGuideDue(activity));
    }
}
