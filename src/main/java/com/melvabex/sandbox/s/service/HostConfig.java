package com.melvabex.sandbox.s.service;

/**
 * Implemented by the host's Application: names the host package, process and the authority
 * prefix of the stub providers, and prepares the host before the sandbox reads its settings.
 */
public interface HostConfig {
    String getHostPackageName();

    String getProviderAuthorityPrefix();

    String getHostProcessName();

    void prepare();
}
