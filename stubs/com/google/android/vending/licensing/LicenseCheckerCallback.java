package com.google.android.vending.licensing;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): the
 * answer of a licence check.
 */
public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
