/*
 * Declares an empty subclass of ProviderProxy$P1, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P1;

public class GameBoxProviderProxy$P1 extends ProviderProxy$P1 {
}
