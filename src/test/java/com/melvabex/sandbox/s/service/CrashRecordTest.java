package com.melvabex.sandbox.s.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.melvabex.sandbox.SandboxDirRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A sandboxed app's crash, reported to the activity manager, leaves a record in the app's log dir. */
@RunWith(RobolectricTestRunner.class)
public class CrashRecordTest {
    @Rule
    public SandboxDirRule sandboxDir = new SandboxDirRule();

    @Test
    public void crashIsRecordedPerPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The log dir is on external storage, which has to read as mounted for getExternalFilesDir
        // to give a dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AltActivityManagerService.getInstance(context).reportActivityEvent(2, "com.example.app", "java.lang.IllegalStateException: boom\n", 0);
        File dir = new File(context.getExternalFilesDir("log"), "com.example.app");
        // Polls up to 100 times for 50 ms each, about 5 s, until a record file appears.
        for (int i = 0; i < 100 && (dir.listFiles() == null || dir.listFiles().length == 0); i++) {
            Thread.sleep(50);
        }
        File[] records = dir.listFiles();
        // One crash report gives exactly one record file.
        assertEquals(1, records.length);
        String text = new String(Files.readAllBytes(records[0].toPath()), "UTF-8");
        // 2 is the vuid passed to reportActivityEvent.
        assertTrue(text.contains("crash vuid=2"));
        assertTrue(text.contains("IllegalStateException: boom"));
    }
}
