package com.melvabex.sandbox.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the plugin store.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Removes a file, or a folder with everything in it. */
    public static void rm(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                rm(child);
            }
        }
        file.delete();
    }

    /** Writes the stream to the file (its folder made first) and closes the stream. */
    static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
