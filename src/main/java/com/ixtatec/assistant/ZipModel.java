package com.ixtatec.assistant;

/**
 * The zip model the app uses under its own name: zip4j's {@code ZipModel}.
 */
public class ZipModel extends net.lingala.zip4j.model.ZipModel {
}
