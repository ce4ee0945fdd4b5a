package com.zalridex.videodownloaderinstagram.POJO;

import java.util.ArrayList;

/**
 * One post of a user. code and productType stay null until their setters run; downloaded and
 * selected both start false.
 */
public class UserPostPOJO {
    private String code;
    private String description;
    private boolean downloaded;
    private String imageUrl;
    private ArrayList<NodePOJO> nodePOJOArrayList;
    private String productType;
    private boolean selected;
    private String type;
    private String userName;
    private String userPhotoUrl;
    private String videoUrl;

    /**
     * Same six-String argument order as UserHighlightPOJO; a swapped pair compiles silently.
     */
    public UserPostPOJO(String description, String userName, String userPhotoUrl, String type, String imageUrl, String videoUrl) {
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.description = description;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
        this.type = type;
        this.downloaded = false;
        // Starts as an empty list rather than null, so callers can iterate or append without a
        // check until setNodePOJOArrayList replaces it.
        this.nodePOJOArrayList = new ArrayList<>();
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

    /**
     * Returns the list held by this object, not a copy, so changes made through it are seen here.
     */
    public ArrayList<NodePOJO> getNodePOJOArrayList() {
        return this.nodePOJOArrayList;
    }

    public String getProductType() {
        return this.productType;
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

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNodePOJOArrayList(ArrayList<NodePOJO> nodePOJOArrayList) {
        this.nodePOJOArrayList = nodePOJOArrayList;
    }

    public void setProductType(String productType) {
        this.productType = productType;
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
