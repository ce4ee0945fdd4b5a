/*
 * Pairs an int download id with a path string in a mutable holder. The constructor sets both
 * values, and either setter can replace one of them later.
 */
package com.zalridex.videodownloaderinstagram.Events;

public class NewDownloadItemInserted {
    private int downloadId;
    private String downloadPath;

    public NewDownloadItemInserted(int downloadId, String downloadPath) {
        this.downloadId = downloadId;
        this.downloadPath = downloadPath;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
