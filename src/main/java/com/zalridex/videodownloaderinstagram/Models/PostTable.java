/*
 * Holds one post as a LitePal row: its text fields, media and user-photo URLs, completion and
 * failure flags, and file and download counts. Every construction draws a new id from the Hawk key
 * "POST_ID", and toPostPOJO copies the stored values into a PostPOJO.
 */
package com.zalridex.videodownloaderinstagram.Models;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class PostTable extends LitePalSupport {

    @Column(nullable = false)
    private int id;
    @Column(nullable = true)
    private String name, description, code, thumbnail, imageUrl, hashTags;
    @Column(nullable = false)
    private String url;
    @Column(nullable = true)
    private String urlwp, userPhotoUrl;
    @Column(nullable = false)
    private boolean completed, failed;
    @Column(nullable = false)
    private int filesCount, downloadsCount;

    /**
     * failed is left at Java's default of false. hashTags starts as an empty string rather than
     * null.
     */
    public PostTable() {
        id = generatePostId();
        completed = false;
        thumbnail = null;
        imageUrl = null;
        filesCount = 0;
        downloadsCount = 0;
        hashTags = "";
    }

    /**
     * Reads "POST_ID" with a default of 0, increments it and persists it, so the first id handed
     * out is 1. Each call advances the stored value even if the row is never saved.
     */
    public static int generatePostId() {
        int ID = Hawk.get("POST_ID", 0);
        ID++;
        Hawk.put("POST_ID", ID);
        return ID;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadsCount() {
        return downloadsCount;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public String getHashTags() {
        return hashTags;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlwp() {
        return urlwp;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadsCount(int downloadsCount) {
        this.downloadsCount = downloadsCount;
    }

    public void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlwp(String urlwp) {
        this.urlwp = urlwp;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getUserPhotoUrl() {
        return userPhotoUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    /**
     * Builds a fresh PostPOJO field by field. urlwp is the one stored field not copied across.
     */
    public PostPOJO toPostPOJO() {
        PostPOJO postPOJO = new PostPOJO();
        postPOJO.setId(this.id);
        postPOJO.setCode(this.code);
        postPOJO.setDescription(this.description);
        postPOJO.setName(this.name);
        postPOJO.setThumbnail(this.thumbnail);
        postPOJO.setCompleted(this.completed);
        postPOJO.setFailed(this.failed);
        postPOJO.setFilesCount(this.filesCount);
        postPOJO.setDownloadsCount(this.downloadsCount);
        postPOJO.setUrl(this.url);
        postPOJO.setHashTags(this.hashTags);
        postPOJO.setImageUrl(this.imageUrl);
        postPOJO.setUserPhotoUrl(this.userPhotoUrl);
        return postPOJO;
    }
}
