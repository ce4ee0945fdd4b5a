/*
 * Holds the integer codes for ad loading states: loaded 1, loading 2, failed 3.
 */
package com.zalridex.videodownloaderinstagram.Utils;

public class AdState {
    public static int AD_STATE_LOADED = 1;
    public static int AD_STATE_LOADING = 2;
    public static int AD_STATE_FAILED = 3;
}
