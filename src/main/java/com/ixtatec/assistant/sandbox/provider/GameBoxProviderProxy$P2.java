/*
 * Declares an empty subclass of ProviderProxy$P2, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P2;

public class GameBoxProviderProxy$P2 extends ProviderProxy$P2 {
}
