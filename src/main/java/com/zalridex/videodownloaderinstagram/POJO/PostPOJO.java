/*
 * Holds one saved post the way list rows show it: its id, caption, owner and tags, the image and
 * photo URLs, and its download state. completed and failed carry the post's outcome. The two
 * counts let a row show progress over the post's files. Values come only through the setters;
 * nothing here checks them.
 */
package com.zalridex.videodownloaderinstagram.POJO;

/**
 * A saved post as the lists show it, filled from a PostTable row. delete is the row's selection in
 * delete mode.
 */
public class PostPOJO {
    /**
     * Stays 0 until setId is called, so an unfilled object carries no real row id.
     */
    private int id;
    private String code;
    private String description;
    private String name;
    private String thumbnail;
    private String url;
    /**
     * Tags and mentions come one per line, each ending in a newline; a caption with a mention then
     * a tag gives the mention, a newline, the tag, a newline.
     */
    private String hashTags;
    private String imageUrl;
    private String userPhotoUrl;
    /**
     * completed and failed are separate flags; a post with neither set is one
     * DatabaseHelper.getAllPosts(false, false) lists as still running.
     */
    private boolean completed;
    private boolean failed;
    private boolean delete;
    /**
     * filesCount is the number of media files and downloadsCount the number of its download rows;
     * a finished carousel of an image and a video has 2 and 2, a single video 1 and 1.
     */
    private int filesCount;
    private int downloadsCount;

    public int getId() {
        return this.id;
    }

    public String getDescription() {
        return this.description;
    }

    public String getName() {
        return this.name;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getUrl() {
        return this.url;
    }

    public String getHashTags() {
        return this.hashTags;
    }

    public String getUserPhotoUrl() {
        return this.userPhotoUrl;
    }

    public boolean isCompleted() {
        return this.completed;
    }

    public boolean isFailed() {
        return this.failed;
    }

    public boolean isDelete() {
        return this.delete;
    }

    public int getFilesCount() {
        return this.filesCount;
    }

    public int getDownloadsCount() {
        return this.downloadsCount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public void setDownloadsCount(int downloadsCount) {
        this.downloadsCount = downloadsCount;
    }
}
