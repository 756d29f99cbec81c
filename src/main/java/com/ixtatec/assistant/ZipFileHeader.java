package com.ixtatec.assistant;

import net.lingala.zip4j.model.FileHeader;

/**
 * The central-directory file header the app uses under its own name: zip4j's {@link FileHeader}.
 */
public class ZipFileHeader extends FileHeader {
}
