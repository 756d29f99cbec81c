package com.melvabex.sandbox.c.proxy;

/**
 * Stub service of each client process slot: P0 to P4 host the guest services of slot n, IP0 to
 * IP4 the guest services that ask for an isolated process.
 */
public class ServiceProxy extends ProxyService {
    public static class P0 extends ServiceProxy {}
    public static class P1 extends ServiceProxy {}
    public static class P2 extends ServiceProxy {}
    public static class P3 extends ServiceProxy {}
    public static class P4 extends ServiceProxy {}
    public static class IP0 extends ServiceProxy {}
    public static class IP1 extends ServiceProxy {}
    public static class IP2 extends ServiceProxy {}
    public static class IP3 extends ServiceProxy {}
    public static class IP4 extends ServiceProxy {}
}
