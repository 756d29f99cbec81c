package com.ixtatec.assistant;

import net.lingala.zip4j.util.InternalZipConstants;

/**
 * The zip constants the app uses under its own name: zip4j's {@link InternalZipConstants}.
 */
public interface ZipConstants extends InternalZipConstants {
}
