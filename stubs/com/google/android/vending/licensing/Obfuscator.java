package com.google.android.vending.licensing;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): the type
 * of a policy's obfuscator.
 */
public interface Obfuscator {
}
