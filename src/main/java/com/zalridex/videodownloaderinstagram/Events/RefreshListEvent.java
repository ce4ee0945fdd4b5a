/*
 * Holds one boolean flag, set at construction and read or changed through its accessor pair.
 */
package com.zalridex.videodownloaderinstagram.Events;

public class RefreshListEvent {
    private boolean newList;

    public RefreshListEvent(boolean newList) {
        this.newList = newList;
    }

    public boolean isNewList() {
        return newList;
    }

    public void setNewList(boolean newList) {
        this.newList = newList;
    }
}
