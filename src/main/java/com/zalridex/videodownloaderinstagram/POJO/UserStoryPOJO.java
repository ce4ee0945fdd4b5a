/*
 * Holds one story item of a user for a pickable list: caption, owner name and photo, media type
 * with its image and video URLs, an optional code, and two flags for selection and finished
 * download. Every field except code and the two flags is fixed at construction, as only those
 * three have setters.
 */
package com.zalridex.videodownloaderinstagram.POJO;

/**
 * One story item of a user. Equality is identity, so indexOf finds the very object;
 * downloaded and selected both start false.
 */
public class UserStoryPOJO {
    /**
     * code has no constructor argument, so it stays null until setCode is called.
     */
    private String code;
    private String description;
    private boolean downloaded;
    private String imageUrl;
    private boolean selected;
    private String type;
    private String userName;
    private String userPhotoUrl;
    private String videoUrl;

    public UserStoryPOJO(String description, String userName, String userPhotoUrl, String type, String imageUrl, String videoUrl) {
        this.description = description;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.type = type;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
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

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The two flags are independent: an item can be both selected and downloaded at once.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
