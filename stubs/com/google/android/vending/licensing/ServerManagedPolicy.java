package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): a policy
 * that, like every policy here, lets nothing pass.
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
