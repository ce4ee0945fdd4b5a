/*
 * Describes one media item of a highlight for a selectable grid: its type, image and video URLs,
 * and caption and owner details, plus two flags that a screen flips as the user picks items and as
 * downloads finish. Only those two flags can change after construction.
 */
package com.zalridex.videodownloaderinstagram.POJO;

/**
 * One item of a highlight. Equality is identity, so indexOf finds the very object;
 * downloaded and selected both start false.
 */
public class UserReelsMediaPOJO {
    private String description;
    private boolean downloaded;
    private String imageUrl;
    private boolean selected;
    private String type;
    private String userName;
    private String userPhotoUrl;
    private String videoUrl;

    public UserReelsMediaPOJO(String description, String userName, String userPhotoUrl, String type, String imageUrl, String videoUrl) {
        this.description = description;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.type = type;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getType() {
        return this.type;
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

    /**
     * Plain setters with no check, so an item may be marked downloaded again; callers decide when
     * a selection is cleared.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
