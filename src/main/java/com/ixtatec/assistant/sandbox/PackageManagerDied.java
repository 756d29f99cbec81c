package com.ixtatec.assistant.sandbox;

/**
 * Thrown when the host's package service failed to answer a package query during the platform
 * scan.
 */
public class PackageManagerDied extends Exception {
    /**
     * The cause keeps the failure raised by the package query.
     */
    public PackageManagerDied(String message, Throwable cause) {
        super(message, cause);
    }
}
