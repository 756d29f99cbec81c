package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.SandboxDirRule;
import com.melvabex.sdk.business.iab.oversea.pay.GooglePlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The resources tab host: its tabs from the server, and the Mod tab's list, pull, reload on sign-in, unlock and purchase. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTabsTest {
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
        // GlobalParams is static and outlives the test, so the sign-in token is cleared for the
        // next one.
        GlobalParams.token = "";
    }

    /**
     * Returns null while the row is not laid out, which makes shows() false and lets idleUntil try
     * again instead of failing.
     */
    private static TextView status(RecyclerView mods, int position) {
        RecyclerView.ViewHolder holder = mods.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (TextView) holder.itemView.findViewById(R.id.mod_status);
    }

    private static boolean shows(RecyclerView mods, int position, String text) {
        TextView view = status(mods, position);
        // getText() gives a CharSequence that may not be a String, so the text is compared by
        // content.
        return view != null && text.contentEquals(view.getText());
    }

    @Test
    public void serverTabsFollowTheModTab() throws Exception {
        MainActivity activity = AppScreens.launchResources();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.iv);
        // Two pages: the local Mod tab followed by the one tab the server lists.
        AppScreens.idleUntil("the server tabs", () -> pager.getAdapter().getCount() == 2);
        assertEquals("News", pager.getAdapter().getPageTitle(1));
        final RecyclerView mods = (RecyclerView) activity.findViewById(R.id.mod_list);
        AppScreens.idleUntil("the mod list", () -> shows(mods, 0, "20 coins") && shows(mods, 1, "50 coins"));
        pager.setCurrentItem(1);
        final ListView news = (ListView) activity.findViewById(R.id.fm);
        AppScreens.idleUntil("the news tab", () -> news.getCount() > 0);
    }

    @Test
    public void modsUnlockWithCoinsAndLockedOnesGoToBilling() throws Exception {
        // One Google account, so item 0 of the account picker is this account.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        MainActivity activity = AppScreens.launchResources();
        final RecyclerView mods = (RecyclerView) activity.findViewById(R.id.mod_list);
        AppScreens.idleUntil("the mod list", () -> shows(mods, 0, "20 coins"));

        // signing in first, then the list shows what this account can unlock
        status(mods, 0).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d1)).performItemClick(null, 0, 0);
        AppScreens.idleUntil("the signed-in list", () -> shows(mods, 0, "Unlock"));

        // The first mod costs 20 coins and the account starts with 30, so 10 remain afterwards.
        status(mods, 0).performClick();
        AppScreens.idleUntil("the unlocked mod", () -> shows(mods, 0, "Unlocked"));
        assertEquals(10, server.account(ACCOUNT).get("coins").getAsInt());

        // The second mod costs 50 coins, more than the 10 left, so tapping it opens billing for
        // its SKU instead.
        status(mods, 1).performClick();
        Intent billing = shadowOf(app).getNextStartedActivity();
        assertEquals(GooglePlayActivity.class.getName(), billing.getComponent().getClassName());
        assertEquals("mod_dragons", billing.getStringExtra("sku"));
        // Running the billing activity from that intent is what creates the order on the server.
        Robolectric.buildActivity(GooglePlayActivity.class, billing).setup();
        AppScreens.idleUntil("the mod's order on the server", () -> server.orders().size() == 1
                && "mod_dragons".equals(server.orders().get(0).get("sku").getAsString()));
    }

    @Test
    public void pullOnTheModTabRetriesTheServerTabs() throws Exception {
        // With the server stopped, loading the tabs fails and only the local Mod tab is left; the
        // count stays at 1.
        server.stop();
        MainActivity activity = AppScreens.launchResources();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.iv);
        final ArrayList<View> retry = new ArrayList<>();
        AppScreens.idleUntil("the mod list's error", () -> {
            activity.getWindow().getDecorView().findViewsWithText(retry, app.getString(R.string.ed), View.FIND_VIEWS_WITH_TEXT);
            return !retry.isEmpty();
        });
        assertEquals(1, pager.getAdapter().getCount());

        // A new server runs on a new port; TestServer.start points the app's URLs at it before
        // retry is clicked.
        server = TestServer.start();
        for (View view : retry) {
            view.performClick();
        }
        final RecyclerView mods = (RecyclerView) activity.findViewById(R.id.mod_list);
        AppScreens.idleUntil("the mod list", () -> shows(mods, 0, "20 coins"));
        // A pull on the Mod tab also loads the server's tabs again, which is how the second tab
        // finally appears.
        AppScreens.drag(activity.findViewById(R.id.mod_refresh), 50, 450);
        AppScreens.idleUntil("the server tabs", () -> pager.getAdapter().getCount() == 2);
    }

    @Test
    public void signingInOnTheStartPageShowsTheAccountsUnlocksInResources() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // Starts on the start page rather than in resources, so the sign-in happens outside the
        // resources tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView mods = (RecyclerView) activity.findViewById(R.id.mod_list);
        AppScreens.idleUntil("the mod list", () -> shows(mods, 0, "20 coins"));
        activity.findViewById(R.id.fu).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.d1)).performItemClick(null, 0, 0);
        AppScreens.idleUntil("the login", () -> !GlobalParams.token.isEmpty());
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        AppScreens.idleUntil("the signed-in list", () -> shows(mods, 0, "Unlock"));
    }
}
