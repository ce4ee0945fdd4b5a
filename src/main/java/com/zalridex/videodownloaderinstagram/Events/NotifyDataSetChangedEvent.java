package com.zalridex.videodownloaderinstagram.Events;

/**
 * Carries the class name of the fragment whose list must be redrawn.
 */
public class NotifyDataSetChangedEvent {
    private String name;

    public NotifyDataSetChangedEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
