package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not a player: a frame holding the control
 * views that the layout puts in it.
 */
public class PlayerControlView extends FrameLayout {

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
