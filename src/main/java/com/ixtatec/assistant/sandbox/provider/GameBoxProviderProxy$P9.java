/*
 * Declares an empty subclass of ProviderProxy$P9, adding no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P9;

public class GameBoxProviderProxy$P9 extends ProviderProxy$P9 {
}
