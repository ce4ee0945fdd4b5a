/*
 * Wraps a single PostTable reference, set by the constructor and swappable through the setter. The
 * object is kept as given, not copied.
 */
package com.zalridex.videodownloaderinstagram.Events;

import com.zalridex.videodownloaderinstagram.Models.PostTable;

public class PostDownloadCompleteEvent {

    private PostTable postTable;

    public PostDownloadCompleteEvent(PostTable postTable) {
        this.postTable = postTable;
    }

    public PostTable getPostTable() {
        return postTable;
    }

    public void setPostTable(PostTable postTable) {
        this.postTable = postTable;
    }
}
