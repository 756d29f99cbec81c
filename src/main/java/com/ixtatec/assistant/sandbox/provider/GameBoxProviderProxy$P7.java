/*
 * Declares an empty subclass of ProviderProxy$P7, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P7;

public class GameBoxProviderProxy$P7 extends ProviderProxy$P7 {
}
