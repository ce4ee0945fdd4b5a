package com.zalridex.videodownloaderinstagram.POJO;

/**
 * One media file of a post: its type ("GraphVideo", "GraphImage", "video" or "image") and URL.
 */
public class NodePOJO {
    private String type;
    private String url;

    public NodePOJO() {
    }

    public NodePOJO(String type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
