package com.zalridex.videodownloaderinstagram.POJO;

import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds one parsed post: caption, tags, media URLs, child nodes and the poster. code and videoUrl
 * are not constructor arguments and stay null until their setters run.
 */
public class InstaPOJO {
    private String code;
    private String description;
    private String hashTags;
    private String imageUrl;
    private ArrayList<NodePOJO> nodePOJOS;
    private String userName;
    private String userPhotoUrl;
    private String videoUrl;

    public InstaPOJO(String description, String hashTags, String imageUrl, ArrayList<NodePOJO> nodePOJOS, String userName, String userPhotoUrl) {
        this.description = description;
        this.hashTags = hashTags;
        this.imageUrl = imageUrl;
        this.nodePOJOS = nodePOJOS;
        this.userName = userName;
        this.userPhotoUrl = userPhotoUrl;
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHashTags() {
        return this.hashTags;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public ArrayList<NodePOJO> getNodePOJOS() {
        return this.nodePOJOS;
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

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Also rebuilds hashTags, replacing whatever the constructor or setHashTags stored. A null
     * description leaves hashTags as the empty string, not null.
     */
    public void setDescription(String description) {
        this.description = description;
        String tags = "";
        if (description != null) {
            Matcher mention = Pattern.compile("@\\s*(\\w+)").matcher(description);
            Matcher hash = Pattern.compile("#\\s*(\\w+)").matcher(description);
            // All mentions are collected before all hashtags, one match per line, so "hi #a @b"
            // gives "@b\n#a\n". The \s* also accepts "# a", which is kept with its space.
            while (mention.find()) {
                tags = tags + mention.group() + "\n";
            }
            while (hash.find()) {
                tags = tags + hash.group() + "\n";
            }
        }
        Log.e("InstaPOJO", "HashTags = " + tags);
        this.hashTags = tags;
    }

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNodePOJOS(ArrayList<NodePOJO> nodePOJOS) {
        this.nodePOJOS = nodePOJOS;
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
