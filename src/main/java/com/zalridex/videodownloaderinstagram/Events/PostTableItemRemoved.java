package com.zalridex.videodownloaderinstagram.Events;

/**
 * Carries only the id of the post that was deleted.
 */
public class PostTableItemRemoved {
    private int postId;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }
}
