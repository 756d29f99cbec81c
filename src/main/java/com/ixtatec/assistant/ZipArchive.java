package com.ixtatec.assistant;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * A zip file the app reads and writes under its own name: zip4j's {@link ZipFile}. Archives
 * encrypted through {@link ZipOptions#enableEncryption()} are extracted with the same password.
 */
public class ZipArchive extends ZipFile {
    public ZipArchive(File file) throws ZipException {
        super(file);
    }

    public ZipArchive(String path) throws ZipException {
        super(path);
    }

    @Override
    public void extractAll(String destPath) throws ZipException {
        // The password is set only for encrypted archives, so plain ones extract without it.
        if (isEncrypted()) {
            setPassword(ZipOptions.PASSWORD);
        }
        super.extractAll(destPath);
    }
}
