package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.assistant.sdk.MainActivity;
import com.ixtatec.assistant.sdk.biz.Information.bean.Content;
import com.ixtatec.assistant.sdk.biz.other.WebViewActivity;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.SandboxDirRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The news tab (MainInformationFragment): pages, pull-to-refresh, its native ad and the article page. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ListView news;

    /** Serves the data file with 12 articles, so the 10-item pages split them. */
    @Before
    public void startServer() throws Exception {
        // Starts from the default data file and writes a changed copy under target/, so the shared
        // file stays as other tests expect.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(ReplacementServer.DEFAULT_DATA).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray articles = new JsonArray();
        // Counts down so the list holds a12 first and a1 last; the assertions that the top item is
        // "Article 12" rely on this order.
        for (int i = 12; i > 0; i--) {
            // Each article is a deep copy of the first one, so it keeps that article's other
            // fields and the three properties set below stay separate per article.
            JsonObject article = data.getAsJsonArray("articles").get(0).getAsJsonObject().deepCopy();
            article.addProperty("contentId", "a" + i);
            article.addProperty("contentTitle", "Article " + i);
            // The tapped-article test expects this to arrive as the server's own URL followed by
            // /pages/a12.html.
            article.addProperty("contentDetailUrl", "{base}/pages/a" + i + ".html");
            articles.add(article);
        }
        data.add("articles", articles);
        File file = new File("target/news-test/data.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port. The app has already started, so the URLs it read at start are
        // pointed at this server here.
        server = ReplacementServer.start(0, file);
        ServerUrls.baseUrl = server.url();
        ServerUrls.adOffersUrl = server.url() + "/v1/aff_getad";
        GlobalParams.baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity launchNews() throws Exception {
        MainActivity activity = AppScreens.launchResources();
        final ViewPager tabs = (ViewPager) activity.findViewById(R.id.iv);
        // The news tab is the second page, so it can only be selected once the server's tab has
        // arrived.
        AppScreens.idleUntil("the news tab", () -> tabs.getAdapter().getCount() == 2);
        tabs.setCurrentItem(1);
        news = (ListView) activity.findViewById(R.id.fm);
        return activity;
    }

    /**
     * Counts only real articles: a native ad takes a list position too, so getCount() alone would
     * be off by the ads.
     */
    private int articles() {
        int count = 0;
        for (int i = 0; i < news.getCount(); i++) {
            count += ((Content.ContentInfo) news.getItemAtPosition(i)).getNativeAd() == null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void pagesOnPullUpAndStartsOverOnPullDown() throws Exception {
        MainActivity activity = launchNews();
        AppScreens.idleUntil("the first page", () -> articles() == 10);
        View refresh = activity.findViewById(R.id.fl);

        // The selection is set again on every pass because the list may still grow or lay out
        // between checks.
        AppScreens.idleUntil("the list's end", () -> {
            news.setSelection(news.getCount() - 1);
            return !news.canScrollVertically(1);
        });
        AppScreens.drag(refresh, 300, 100);
        AppScreens.idleUntil("the second page", () -> articles() == 12);

        AppScreens.idleUntil("the list's top", () -> {
            news.setSelection(0);
            return !news.canScrollVertically(-1);
        });
        AppScreens.drag(refresh, 50, 450);
        // Pulling down replaces the list instead of adding to it, so the count falls back from 12
        // to 10 and a12 is on top again.
        AppScreens.idleUntil("the refreshed first page", () -> articles() == 10);
        assertEquals("Article 12", ((Content.ContentInfo) news.getItemAtPosition(0)).getContentTitle());
    }

    @Test
    public void nativeAdSitsAtPositionTwo() throws Exception {
        launchNews();
        // The count check comes first so that getItemAtPosition(2) is never asked of a shorter
        // list.
        AppScreens.idleUntil("the ad", () -> news.getCount() > 2
                && ((Content.ContentInfo) news.getItemAtPosition(2)).getNativeAd() != null);
    }

    @Test
    public void tappedArticleOpensItsPage() throws Exception {
        launchNews();
        AppScreens.idleUntil("the first page", () -> news.getCount() > 0);
        // Position 0 is an article, not the ad, which sits at position 2.
        news.performItemClick(null, 0, 0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertNotNull(page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Article 12", page.getStringExtra("title"));
        assertEquals(server.url() + "/pages/a12.html", page.getStringExtra("requestUrl"));
    }
}
