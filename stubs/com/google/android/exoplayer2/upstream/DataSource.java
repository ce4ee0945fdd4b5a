package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not a player: the type of the factories
 * that media sources are built with.
 */
public interface DataSource {

    interface Factory {
        String getUserAgent();
    }
}
