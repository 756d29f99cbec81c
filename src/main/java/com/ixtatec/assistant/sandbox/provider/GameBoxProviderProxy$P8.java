/*
 * Declares an empty subclass of ProviderProxy$P8, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P8;

public class GameBoxProviderProxy$P8 extends ProviderProxy$P8 {
}
