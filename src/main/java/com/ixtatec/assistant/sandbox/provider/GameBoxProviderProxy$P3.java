/*
 * Declares an empty subclass of ProviderProxy$P3, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P3;

public class GameBoxProviderProxy$P3 extends ProviderProxy$P3 {
}
