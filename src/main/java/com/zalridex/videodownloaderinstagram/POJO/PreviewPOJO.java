/*
 * Holds what the home screen's preview shows for the last fetched post: owner name and photo,
 * description, image URL, post link, and the id of its saved post row. Only postId and userName
 * can change after construction.
 */
package com.zalridex.videodownloaderinstagram.POJO;

/**
 * What the home screen's preview shows. The post id is -1 until the post's rows exist; title is
 * never set here, so the description is shown.
 */
public class PreviewPOJO {
    private String userName;
    private String description;
    private String imageUrl;
    private String userPhotoUrl;
    private String url;
    private String title;
    /**
     * -1 means no saved post; the no-argument constructor keeps it, and setPostId replaces it once
     * the rows are created.
     */
    private int postId = -1;

    public PreviewPOJO() {
    }

    public PreviewPOJO(String userName, String description, String imageUrl, String userPhotoUrl, String url, int postId) {
        this.userName = userName;
        this.description = description;
        this.imageUrl = imageUrl;
        this.userPhotoUrl = userPhotoUrl;
        this.url = url;
        this.postId = postId;
    }

    public String getDescription() {
        return this.description;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public int getPostId() {
        return this.postId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserPhotoUrl() {
        return this.userPhotoUrl;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    /**
     * Lets the owner name be filled after construction, for example once the name is known later
     * than the rest.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
