package com.google.android.vending.licensing;

/**
 * Stand-in for the licence verification library (com.google.android.vending.licensing): a policy
 * that, like every policy here, lets nothing pass.
 */
public class StrictPolicy implements Policy {
}
