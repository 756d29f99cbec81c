/*
 * Declares an empty subclass of ProviderProxy$P5, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P5;

public class GameBoxProviderProxy$P5 extends ProviderProxy$P5 {
}
