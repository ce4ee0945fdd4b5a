/*
 * Saves a DownloadsTable row typed "multi_file", with the given name, an empty path and the path
 * argument stored as its URL, and returns the id LitePal assigns.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;

public class MultiElementsHelper {



    public static int createDownloadEntry(String name, String path){

        DownloadsTable downloadsTable = new DownloadsTable();
        downloadsTable.setName(name);
        downloadsTable.setPath("");
        downloadsTable.setUrl(path);
        downloadsTable.setType("multi_file");
        downloadsTable.save();

        return downloadsTable.getId();
    }

    public static int createElementsEntry(String name, String path){
        return 1;
    }


}
