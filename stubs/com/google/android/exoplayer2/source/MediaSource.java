package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not a player: a media item given to the
 * player, known by its uri.
 */
public interface MediaSource {
    Uri getUri();
}
