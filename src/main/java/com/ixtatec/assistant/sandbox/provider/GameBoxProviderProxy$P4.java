/*
 * Declares an empty subclass of ProviderProxy$P4, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P4;

public class GameBoxProviderProxy$P4 extends ProviderProxy$P4 {
}
