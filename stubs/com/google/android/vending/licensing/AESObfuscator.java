package com.google.android.vending.licensing;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): stores
 * nothing, as no licence is ever granted.
 */
public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
