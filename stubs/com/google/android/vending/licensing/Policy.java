package com.google.android.vending.licensing;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): a
 * policy. This stand-in grants no licence under any policy.
 */
public interface Policy {
    /** The reason given with every refusal. */
    int NOT_LICENSED = 1;
}
