package com.melvabex.sandbox.c.proxy;

/**
 * Stub activity for guest activities with a dialog or translucent style; P0 to P4 are declared one
 * per client process slot, with a dialog theme.
 */
public class DialogProxy extends ActivityProxy {
    public static class P0 extends DialogProxy {}
    public static class P1 extends DialogProxy {}
    public static class P2 extends DialogProxy {}
    public static class P3 extends DialogProxy {}
    public static class P4 extends DialogProxy {}
}
