package com.google.android.exoplayer2.trackselection;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not a player: keeps the parameters set
 * on it (here only the cap at SD video size).
 */
public class DefaultTrackSelector {
    private ParametersBuilder parameters = new ParametersBuilder();

    public DefaultTrackSelector(Context context) {
    }

    public ParametersBuilder buildUponParameters() {
        ParametersBuilder builder = new ParametersBuilder();
        builder.maxVideoSizeSd = parameters.maxVideoSizeSd;
        return builder;
    }

    public void setParameters(ParametersBuilder parameters) {
        this.parameters = parameters;
    }

    public boolean isMaxVideoSizeSd() {
        return parameters.maxVideoSizeSd;
    }

    public static class ParametersBuilder {
        private boolean maxVideoSizeSd;

        public ParametersBuilder setMaxVideoSizeSd() {
            maxVideoSizeSd = true;
            return this;
        }
    }
}
