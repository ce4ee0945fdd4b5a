package com.zalridex.videodownloaderinstagram.POJO;

/**
 * One story-highlight item of a user. highlightId is not a constructor argument and stays null
 * until setHighlightId; downloaded and selected both start false.
 */
public class UserHighlightPOJO {
    private String description;
    private boolean downloaded;
    private String highlightId;
    private String imageUrl;
    private boolean selected;
    private String type;
    private String userName;
    private String userPhotoUrl;
    private String videoUrl;

    /**
     * Argument order differs from field order: description, userName, userPhotoUrl, type,
     * imageUrl, videoUrl. All six are String, so a swapped pair still compiles and only shows up
     * as wrong data.
     */
    public UserHighlightPOJO(String description, String userName, String userPhotoUrl, String type, String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.description = description;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.type = type;
        this.downloaded = false;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHighlightId() {
        return this.highlightId;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getType() {
        return this.type;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserPhotoUrl() {
        return this.userPhotoUrl;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setHighlightId(String highlightId) {
        this.highlightId = highlightId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhotoUrl(String userPhotoUrl) {
        this.userPhotoUrl = userPhotoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
