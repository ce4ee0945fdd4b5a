/*
 * Holds one PostTable reference, given to the constructor and replaceable through the setter. The
 * object is stored by reference, not copied.
 */
package com.zalridex.videodownloaderinstagram.Events;

import com.zalridex.videodownloaderinstagram.Models.PostTable;

public class NewPostItemAdded {
    private int id;
    private PostTable postTable;

    public NewPostItemAdded(PostTable postTable) {
        this.postTable = postTable;
    }

    public PostTable getPostTable() {
        return postTable;
    }

    public void setPostTable(PostTable postTable) {
        this.postTable = postTable;
    }
}
