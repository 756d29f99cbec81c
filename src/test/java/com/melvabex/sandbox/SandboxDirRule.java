package com.melvabex.sandbox;

import org.junit.rules.ExternalResource;

import java.io.File;

/**
 * The sandbox keeps its files under the absolute path /data/data/&lt;host&gt;/sandbox (as on a device);
 * each test starts and ends with that directory gone.
 */
public class SandboxDirRule extends ExternalResource {
    public static final File DIR = new File("/data/data/com.ixtatec.assistant.minecraft/sandbox");

    @Override
    protected void before() {
        delete(DIR);
    }

    @Override
    protected void after() {
        delete(DIR);
    }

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
