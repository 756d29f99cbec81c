package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.assistant.sdk.account.AccountManager2;
import com.ixtatec.assistant.sdk.biz.SignInActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signing in from the start page with a Google account, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private static final String ACCOUNT = "player@example.com";
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // GlobalParams is static, so the token is cleared for the next test.
        GlobalParams.token = "";
    }

    private void awaitSignInPage() throws Exception {
        AppScreens.idleUntil("the sign-in page", () -> {
            // peek leaves the intent queued. The get after the wait takes it off, so later checks
            // see only activities started after this.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SignInActivity.class.getName().equals(next.getComponent().getClassName());
        });
        shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pickedAccountLogsInOpensTheSignInPageAndStaysSaved() throws Exception {
        // One Google account, so item 0 of the picker is this account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fu).performClick();
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d1);
        accounts.performItemClick(null, 0, 0);
        awaitSignInPage();
        assertTrue(AccountManager2.getInstance().isLoggedIn());
        // The app holds the token the server issued for this account.
        assertEquals(server.account(ACCOUNT).get("token").getAsString(), GlobalParams.token);

        // the saved login goes straight to the sign-in page
        activity.findViewById(R.id.fu).performClick();
        // The login was kept, so no picker dialog appears and the sign-in page starts at once.
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addedAccountComesBackToTheStartPageAndLogsIn() throws Exception {
        // An authenticator but no account, so the picker's first row leads to adding an account.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fu).performClick();
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d1);
        accounts.getAdapter().getView(0, null, accounts).performClick();
        ShadowActivity shadow = shadowOf(activity);
        AppScreens.idleUntil("the add-account screen", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult added = shadow.getNextStartedActivityForResult();
        assertEquals(0, added.requestCode);
        // "authAccount" is AccountManager.KEY_ACCOUNT_NAME, the extra that names the added
        // account.
        shadow.receiveResult(added.intent, Activity.RESULT_OK, new Intent().putExtra("authAccount", ACCOUNT));
        awaitSignInPage();
        assertEquals(ACCOUNT, AccountManager2.getInstance().getAccountName());
    }
}
