package com.zalridex.videodownloaderinstagram.Events;

/**
 * Carries a copied link to download at once; a null url makes the receiver read the clipboard.
 */
public class PasteCopiedLink {
    private String url;

    public PasteCopiedLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
