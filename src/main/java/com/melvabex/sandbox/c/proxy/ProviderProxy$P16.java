/*
 * Empty subclass of BaseProviderProxy; all behaviour comes from that base class.
 */
package com.melvabex.sandbox.c.proxy;

public class ProviderProxy$P16 extends BaseProviderProxy {}
