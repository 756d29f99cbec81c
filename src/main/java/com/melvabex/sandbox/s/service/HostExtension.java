package com.melvabex.sandbox.s.service;

/**
 * Optional marker on the host's Application: a host that implements it runs the sandbox with its
 * binder thread pool (not in low-memory mode) on first start.
 */
public interface HostExtension {
}
