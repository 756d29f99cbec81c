package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtatec.assistant.sdk.bean.BoxList;
import com.ixtatec.assistant.sdk.bean.ConfigBean;
import com.ixtatec.assistant.sdk.bean.DownloadInfo;
import com.ixtatec.assistant.sdk.bean.ShareBean;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.resource.bean.BuyResultBean;
import com.ixtatec.assistant.sdk.biz.resource.bean.ModList;
import com.ixtatec.assistant.sdk.biz.resource.bean.ResourceTab;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sdk.business.iab.oversea.pay.Bean.ChargeVerifyBean;
import com.melvabex.sdk.business.iab.oversea.pay.Bean.OrderBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The app's loaders post to the replacement server and parse its answers into their beans. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadersTest {
    private ReplacementServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        GlobalParams.token = "";
    }

    @Test
    public void configBoxListGamesTabsAndShareParse() throws Exception {
        ConfigBean config = TestServer.await(new ConfigLoader(context));
        assertEquals(server.url() + "/files/about.html", config.getData().getConfig().getAboutUsUrl());

        BoxList boxList = TestServer.await(new BoxListLoader(context));
        assertEquals("More tools", boxList.getData().getBoxListTitle());
        assertEquals(2, boxList.getData().getBoxList().size());
        assertEquals("com.example.terraria.assistant", boxList.getData().getBoxList().get(0).getBoxApkName());

        DownloadInfo games = TestServer.await(new DownloadInfoLoader(context));
        assertEquals("Minecraft PE", games.getData().getGame_list().get(0).getName());

        ResourceTab tabs = TestServer.await(new ResourceTabLoader(context, "/box/material/get_tab"));
        assertEquals(0, tabs.getRc());
        assertEquals(2, tabs.getData().getMaterialTab().get(0).getType());

        ShareBean share = TestServer.await(new ShareLoader(context));
        assertEquals("Assistant for Minecraft PE", share.getData().getTitle());
    }

    @Test
    public void shareAnswerOfTheWrongShapeGivesNull() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(ReplacementServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("share").add("title", new JsonArray());
        File file = new File("target/share-test/data.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ReplacementServer.start(0, file);
        GlobalParams.baseUrl = server.url();
        assertNull(TestServer.await(new ShareLoader(context)));
    }

    @Test
    public void articlesArePagedByLastId() throws Exception {
        Content first = (Content) TestServer.await(new ContentListLoader(context, "/box/article/get_list", 0, null));
        assertEquals(6, first.getData().getContentInfos().size());
        assertEquals("a6", first.getData().getContentInfos().get(0).getContentId());
        assertEquals("61", first.getData().getContentInfos().get(0).getViewCount());

        Content after = (Content) TestServer.await(new ContentListLoader(context, "/box/article/get_list", 1, "a3"));
        assertEquals(2, after.getData().getContentInfos().size());
        assertEquals("a2", after.getData().getContentInfos().get(0).getContentId());

        Content unknown = (Content) TestServer.await(new ContentListLoader(context, "/box/article/get_list", 1, "zz"));
        assertNull(unknown.getData());
    }

    @Test
    public void loginThenModsUnlockWithCoins() throws Exception {
        final String[] login = new String[3];
        new AccountInfoTask(new LoginCallback() {
            public void onLoginStart() {
            }

            public void onLoginSuccess(String userId, int balance, String userSession) {
                login[0] = userId;
                login[1] = String.valueOf(balance);
                login[2] = userSession;
            }

            public void onLoginFailed(String message) {
                login[0] = "failed";
            }
        }).execute(new String[]{"/box/account/login", "player@example.com", "gp"});
        for (long end = System.currentTimeMillis() + 20000; login[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals("player@example.com", login[0]);
        assertEquals("30", login[1]);
        assertEquals(server.account("player@example.com").get("token").getAsString(), login[2]);
        GlobalParams.setToken(login[2]);

        ModList mods = TestServer.await(new ModLoader(context, "/box/commodity/get_list"));
        assertEquals(ModList.Mod.UNLOCKABLE, mods.getData().getTrialInfo().get(0).getStatus());
        assertEquals(ModList.Mod.LOCK, mods.getData().getTrialInfo().get(1).getStatus());

        BuyResultBean bought = TestServer.await(new BuyLoader(context, "mod_castle"));
        assertEquals(0, bought.getRc());
        assertEquals(10, bought.getData().getCoins());
        BuyResultBean refused = TestServer.await(new BuyLoader(context, "mod_dragons"));
        assertEquals(4, refused.getRc());

        mods = TestServer.await(new ModLoader(context, "/box/commodity/get_list"));
        assertTrue(mods.getData().getTrialInfo().get(0).isHasBuy());
        assertEquals(ModList.Mod.UNLOCKED, mods.getData().getTrialInfo().get(0).getStatus());
    }

    @Test
    public void orderIsCreatedAndAPurchaseTheStoreDidNotMakeIsNotCredited() throws Exception {
        OrderBean order = (OrderBean) TestServer.await(new CreateOrderLoader(context, "coins_100"));
        assertEquals(0, order.getRc());
        String orderId = order.getData().getOrderId();
        assertEquals("coins_100", server.order(orderId).get("sku").getAsString());

        String gpOrderInfo = new JSONObject().put("orderId", "GPA.1").put("packageName", context.getPackageName())
                .put("sku", "coins_100").put("purchaseTime", 1L).put("purchaseState", 0)
                .put("developerPayload", orderId).put("purchaseToken", "ptoken").toString();
        ChargeVerifyBean refused = (ChargeVerifyBean) TestServer.await(
                new OrderVerifyLoader(context, "buyer@example.com", "coins_100", "ptoken", gpOrderInfo));
        assertEquals(8, refused.getRc());
        assertNull(refused.getData());
        assertEquals("created", server.order(orderId).get("state").getAsString());
    }

    @Test
    public void verifyRefusesAPurchaseThatIsNotTheOrders() throws Exception {
        OrderBean order = (OrderBean) TestServer.await(new CreateOrderLoader(context, "coins_100"));
        String gpOrderInfo = new JSONObject().put("orderId", "GPA.2").put("sku", "coins_500").put("purchaseState", 0)
                .put("developerPayload", order.getData().getOrderId()).put("purchaseToken", "ptoken").toString();
        ChargeVerifyBean refused = (ChargeVerifyBean) TestServer.await(
                new OrderVerifyLoader(context, "buyer@example.com", "coins_500", "ptoken", gpOrderInfo));
        assertEquals(5, refused.getRc());
        assertEquals("created", server.order(order.getData().getOrderId()).get("state").getAsString());

        OrderBean unknownSku = (OrderBean) TestServer.await(new CreateOrderLoader(context, "nothing"));
        assertEquals(2, unknownSku.getRc());
    }

    @Test
    public void feedbackIsKeptAndEmptyFeedbackRefused() throws Exception {
        FeedbackLoader loader = new FeedbackLoader(context, "The map does not load", "me@example.com");
        String reply = (String) TestServer.await(loader);
        assertEquals(0, new JSONObject(reply).getInt("rc"));
        assertEquals("The map does not load", server.feedback().get(0).get("message").getAsString());

        FeedbackLoader empty = new FeedbackLoader(context, " ", "me@example.com");
        assertEquals(1, new JSONObject((String) TestServer.await(empty)).getInt("rc"));
        assertEquals(1, server.feedback().size());
        assertFalse(new JSONObject(ApiClient.postJson("/box/nothing", null)).getInt("rc") == 0);
    }

    @Test
    public void optionalUpgradeIsOfferedOnceADay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpgradeChecker.checkUpgrade(activity, activity.getPackageName());
        for (long end = System.currentTimeMillis() + 20000; ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster loading and new mods",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ShadowAlertDialog.reset();
        UpgradeChecker.checkUpgrade(activity, activity.getPackageName());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
