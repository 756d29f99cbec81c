package com.ixtatec.assistant.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtatec.assistant.AppScreens;
import com.ixtatec.assistant.GlobalParams;
import com.ixtatec.assistant.ServerUrls;
import com.ixtatec.assistant.minecraft.R;
import com.ixtatec.stubserver.ReplacementServer;
import com.melvabex.sandbox.SandboxDirRule;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way its launcher does, against the replacement server: the manifest's
 * application and launcher activity, the main looper running until the start page is filled.
 * Prints what the screen shows and saves a screenshot to target/start-screen.png (the README's
 * start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    private static ReplacementServer server;

    /**
     * Runs once for the class, before any test. The server's URL goes into both the system
     * property and ServerUrls.baseUrl. The test checks that GlobalParams.baseUrl ends up with the
     * same value.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0, new File(ReplacementServer.DEFAULT_DATA));
        System.setProperty("assistant.server", server.url());
        ServerUrls.baseUrl = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherActivityShowsStartPageFromServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BoxApplication);
        assertEquals(server.url(), GlobalParams.baseUrl);
        // The launcher activity is resolved from the manifest rather than named, so the test
        // follows whatever activity the manifest declares for the launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before findViewById.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        final TextView gameName = (TextView) activity.findViewById(R.id.gh);
        final GridView boxWall = (GridView) activity.findViewById(R.id.gt);
        // Waits until the server's answer has filled both views: the exact name text in gameName
        // and exactly two children in boxWall.
        AppScreens.idleUntil("the start page", () -> "Minecraft PE".equals(gameName.getText().toString())
                && boxWall.getChildCount() == 2);

        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + activity.getClass().getName() + ":\n" + screen);
        // Only shown text with a visible rect is printed, so this fails if "More tools" is hidden
        // or off-screen.
        assertTrue(screen.toString().contains("More tools"));

        View decor = activity.getWindow().getDecorView();
        // Uses the decor's laid-out size. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target dir must already exist or
        // FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk. A view that isn't shown is skipped along with all of its children. A text
     * view counts only when its text is non-empty and part of it is on screen.
     */
    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
