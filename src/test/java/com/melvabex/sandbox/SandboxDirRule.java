package com.melvabex.sandbox;

import org.junit.rules.ExternalResource;

import java.io.File;

/**
 * The sandbox keeps its files under the absolute path /data/data/&lt;host&gt;/sandbox (as on a device).
 * Each test starts and ends with that directory empty; it stays in place because the activity
 * manager, a process-wide singleton, keeps its files there across tests.
 */
public class SandboxDirRule extends ExternalResource {
    public static final File DIR = new File("/data/data/com.ixtatec.assistant.minecraft/sandbox");

    @Override
    protected void before() {
        clear();
    }

    @Override
    protected void after() {
        clear();
    }

    /**
     * listFiles returns null when DIR does not exist yet, and mkdirs then creates it.
     */
    private static void clear() {
        File[] children = DIR.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        DIR.mkdirs();
    }

    /**
     * Children are deleted before their dir, because File.delete fails on a non-empty directory.
     * Failed deletes are ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
