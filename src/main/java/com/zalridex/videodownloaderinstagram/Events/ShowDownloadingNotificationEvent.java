/*
 * Holds a single int download id, set by the constructor and changeable through the setter.
 */
package com.zalridex.videodownloaderinstagram.Events;

public class ShowDownloadingNotificationEvent
{
    private int downloadId;

    public ShowDownloadingNotificationEvent(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
