/*
 * Reads and edits rows of the LitePal downloads table matched by download id and path, counts rows
 * by name, and deletes post rows by id.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;

import org.litepal.LitePal;

public class ArrayListHandler {

    /**
     * Returns the first row matching both values, or null when none does.
     */
    public DownloadsTable get(int downloadId, String path) {
        return LitePal.where("downloadId = ? and path = ?", "" + downloadId, "" + path).findFirst(DownloadsTable.class);
    }

    public boolean isAvailable(int downloadId, String path) {
        DownloadsTable downloadsTable = LitePal.where("downloadId = ? and path = ?", "" + downloadId, "" + path).findFirst(DownloadsTable.class);
        return downloadsTable != null;
    }

    /**
     * Expects the row to exist; returns 1 when the save succeeds and 0 otherwise.
     */
    public int updateThumbnail(int downloadId, String path, String thumbnailPath) {
        DownloadsTable downloadsTable = get(downloadId, path);
        downloadsTable.setThumbnail(thumbnailPath);
        return downloadsTable.save() ? 1 : 0;
    }

    public int checkCountByName(String name) {
        return LitePal.where("name = ?", name).count(DownloadsTable.class);
    }

    /**
     * Returns true whatever the delete count.
     */
    public boolean remove(int id) {
        LitePal.deleteAll(PostTable.class, "id = ?", "" + id);
        return true;
    }

}
