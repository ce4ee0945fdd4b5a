package com.zalridex.videodownloaderinstagram.Events;

/**
 * Each event swaps the home screen's help image; show is never set, so isShow gives false.
 */
public class ToggleUrlDownloadHelpImage {
    private boolean show;

    public boolean isShow() {
        return show;
    }
}
