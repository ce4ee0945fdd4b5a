package com.zalridex.videodownloaderinstagram.Events;

/**
 * Tells the user fragments that select-and-download mode changed; they only redraw.
 */
public class EnableSelectAndDownloadMode {
    private boolean enable;

    public EnableSelectAndDownloadMode(boolean enable) {
        this.enable = enable;
    }
}
