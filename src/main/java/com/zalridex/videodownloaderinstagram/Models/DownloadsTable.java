/*
 * Holds one download as a LitePal row: its name, unique file path, source URL, status flags and
 * byte progress. Every construction takes a new id from a counter persisted with Hawk. counter and
 * speed are marked as ignored columns, so they exist only in memory, and speed is derived inside
 * setCurrentBytes from the change between successive byte counts.
 */
package com.zalridex.videodownloaderinstagram.Models;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class DownloadsTable extends LitePalSupport implements Serializable {

    /**
     * The initializer runs on every construction, including through the no-argument constructor,
     * so each new object advances the stored counter.
     */
    @Column(nullable = false)
    private int id = getNewDownloadId();
    @Column(nullable = true)
    private String thumbnail;
    @Column(nullable = false)
    private String name;
    /**
     * No two rows may share a file path.
     */
    @Column(unique = true)
    private String path;
    @Column(nullable = false)
    private String url;
    @Column(nullable = false)
    private boolean completed, paused, cancelled, started;
    /**
     * Ignored column: held in memory only and reset to 0 by both constructors.
     */
    @Column(ignore = true)
    private int counter;
    @Column(nullable = true)
    private long currentBytes;
    @Column(nullable = true)
    private int downloadId;
    @Column(nullable = true)
    private int postId;
    @Column(nullable = true)
    private long totalBytes;
    @Column(nullable = true)
    private String urlwp;
    @Column(ignore = false)
    private String type;

    @Column(ignore = true)
    private long speed;

    public DownloadsTable() {
        thumbnail = null;
        counter = 0;
        currentBytes = 0;
        postId = 0;
    }

    public DownloadsTable(int downloadId, String name, String path, String url) {
        this.downloadId = downloadId;
        this.name = name;
        this.path = path;
        this.url = url;
        this.completed = false;
        this.paused = false;
        this.cancelled = false;
        this.started = false;
        this.counter = 0;
        this.currentBytes = 0;
    }

    /**
     * Reads "DOWNLOAD_ID" with a default of 1, adds one, and stores the result before returning
     * it, so the first call returns 2 and later calls return 3, 4 and so on.
     */
    public static int getNewDownloadId() {
        int ID = Hawk.get("DOWNLOAD_ID", 1);
        ID++;
        Hawk.put("DOWNLOAD_ID", ID);
        return ID;
    }

    public int getCounter() {
        return counter;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    /**
     * Checks the flags in a fixed order: started beats paused, and paused beats cancelled. If
     * started and paused are both true, the result is "Downloading". completed is not checked, and
     * the method returns an empty string when none of the three flags is set.
     */
    public String getCustomStatus() {
        String status = "";
        if (started)
            status = "Downloading";
        else if (paused)
            status = "Paused";
        else if (cancelled)
            status = "Cancelled";
        return status;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPostId() {
        return postId;
    }

    /**
     * speed is a long narrowed to int here.
     */
    public int getSpeed() {
        return (int) speed;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlwp() {
        return urlwp;
    }

    public void increaseCounter() {
        counter++;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStarted() {
        return started;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setCurrentBytes(long currentBytes) {
        // speed must be taken before currentBytes is overwritten. It is the byte delta since the
        // previous call: going from 1000 to 4000 gives 3000.
        this.speed = currentBytes - this.currentBytes;
        this.currentBytes = currentBytes;
        TST.log("DOWNLOADSTABLE", "" + currentBytes);
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        TST.log("DOWNLOADSTABLE", "" + totalBytes);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlwp(String urlwp) {
        this.urlwp = urlwp;
    }

}
