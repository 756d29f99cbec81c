/*
 * Declares an empty subclass of ProviderProxy$P6, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P6;

public class GameBoxProviderProxy$P6 extends ProviderProxy$P6 {
}
