package com.google.android.exoplayer2.util;

import android.os.Build;

/**
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not a player: the platform's SDK level.
 */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }
}
