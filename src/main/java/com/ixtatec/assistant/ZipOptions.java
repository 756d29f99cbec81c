package com.ixtatec.assistant;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * The options of files added to a {@link ZipArchive}: zip4j's {@link ZipParameters}, plus the
 * encryption that backups use.
 */
public class ZipOptions extends ZipParameters {
    /** Password of encrypted backups; {@link ZipArchive} opens them with the same one. */
    static final String PASSWORD = "OutputSyncData";

    /** Encrypts the added files with standard zip encryption and the backup password. */
    public void enableEncryption() {
        setEncryptFiles(true);
        // Standard zip encryption with PASSWORD, the same pair ZipArchive.extractAll uses to open
        // the archive again.
        setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        setPassword(PASSWORD);
    }
}
