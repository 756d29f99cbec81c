/*
 * Declares an empty subclass of ProviderProxy$P0, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P0;

public class GameBoxProviderProxy$P0 extends ProviderProxy$P0 {
}
