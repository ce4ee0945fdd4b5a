/*
 * Finds, checks and creates post and download rows in the LitePal database. Static lookups match a
 * column against a string argument, where a null argument becomes the text "null"; URL lookups on
 * the urlwp column first pass the URL through MrHelper.getUrlWithoutParameters, the same step
 * createPostItem and createDownloadItem use when storing it. createPostItem saves a post and posts
 * a RefreshListEvent on EventBus; createDownloadItem picks a file name and folder by extension,
 * saves the row, then hands it to MrPRDownloader to download.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.os.Build;
import android.util.Log;

import com.zalridex.videodownloaderinstagram.Events.RefreshListEvent;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class DatabaseHelper {
    MrHelper mrHelper;
    FileManager fileManager;

    /**
     * Needs MyApplication.getAppContext() to return a context, since both helpers are built from
     * it.
     */
    public DatabaseHelper() {
        mrHelper = new MrHelper(MyApplication.getAppContext());
        fileManager = new FileManager(MyApplication.getAppContext());
    }

    public static PostTable getSinglePostItem(int itemId) {
        return LitePal
                .where("id = ?", "" + (itemId))
                .findFirst(PostTable.class);
    }

    /**
     * Compares against the url column exactly as stored, query string included.
     */
    public static PostTable getSinglePostItem(String currentUrl) {
        return LitePal
                .where("url = ?", "" + (currentUrl))
                .findFirst(PostTable.class);
    }

    /**
     * Matches the value as given, with no normalisation, against the stored urlwp.
     */
    public static PostTable getSinglePostItemByUrlwp(String urlwp) {
        return LitePal
                .where("urlwp = ?", "" + (urlwp))
                .findFirst(PostTable.class);
    }

    public static DownloadsTable getSingleDownloadItem(String url) {
        return LitePal
                .where("urlwp = ?", "" + (MrHelper.getUrlWithoutParameters(url)))
                .findFirst(DownloadsTable.class);
    }

    public static DownloadsTable getSingleDownloadItem(int postId) {
        return LitePal
                .where("postId = ?", "" + (postId))
                .findFirst(DownloadsTable.class);
    }

    /**
     * True when at least one post row has this code; the result is also logged.
     */
    public static boolean isPostsCodeExists(String currentPostCode) {
        int count = LitePal.where("code = ?", "" + currentPostCode).count(PostTable.class);
        Log.e("FFFFF", currentPostCode + " : " + (count != 0));
        return (count != 0);
    }

    public static PostTable getSinglePostItemByCode(String currentPostCode) {
        return LitePal
                .where("code = ?", "" + currentPostCode)
                .findFirst(PostTable.class);
    }

    public static boolean isPostsTableExists(String url) {
        String currentUrl = MrHelper.getUrlWithoutParameters(url);
        int count = LitePal.where("urlwp = ?", "" + currentUrl).count(PostTable.class);
        Log.e("FFFFF", currentUrl + " : " + (count != 0));
        return (count != 0);
    }

    public static boolean isDownloadsTableExists(String currentDownloadUrl) {
        int count = LitePal
                .where("urlwp = ?", "" + (MrHelper.getUrlWithoutParameters(currentDownloadUrl)))
                .count(DownloadsTable.class);
        return (count != 0);
    }

    /**
     * Both flags must match; each is sent as 1 or 0, the integer form SQLite uses for booleans.
     */
    public static List<PostTable> getAllPosts(boolean completed, boolean failed) {
        return LitePal
                .where("completed = ? and failed = ?", "" + (completed ? 1 : 0), "" + (failed ? 1 : 0))
                .find(PostTable.class);
    }

    public static List<DownloadsTable> getMultiDownloadItems(int postId) {
        return LitePal
                .where("postId = ?", "" + postId)
                .find(DownloadsTable.class);
    }

    /**
     * Fills a post from the parsed data, reading getNodePOJOS().size() as the file count, so that
     * list must be non-null. The thumbnail starts null.
     */
    public PostTable createPostItem(InstaPOJO POJO, String currentUrl) {
        PostTable table = new PostTable();
        table.setCode(POJO.getCode());
        table.setName(POJO.getUserName());
        table.setDescription(POJO.getDescription());
        table.setUrl(currentUrl);
        table.setUrlwp(MrHelper.getUrlWithoutParameters(currentUrl));
        table.setFilesCount(POJO.getNodePOJOS().size());
        table.setThumbnail(null);
        table.setImageUrl(POJO.getImageUrl());
        table.setUserPhotoUrl(POJO.getUserPhotoUrl());
        // Collects every @name match, then every #tag match, each followed by a newline; e.g. "Hi
        // @ann #sun @bo" gives "@ann\n@bo\n#sun\n". The patterns allow spaces after the sign, so
        // "@ ann" is kept with its space.
        String mentions = "";
        if (POJO.getDescription() != null) {
            Pattern MY_PATTERN = Pattern.compile("@\\s*(\\w+)");
            Matcher mat = MY_PATTERN.matcher(POJO.getDescription());
            while (mat.find()) {
                mentions += mat.group() + "\n";
            }
            mat = Pattern.compile("#\\s*(\\w+)").matcher(POJO.getDescription());
            while (mat.find()) {
                mentions += mat.group() + "\n";
            }
        }
        Log.e("DatabaseHelper", "HashTags = " + mentions);
        table.setHashTags(mentions);
        // The event is posted after save so list listeners that reload see the new row.
        table.save();
        EventBus.getDefault().post(new RefreshListEvent(true));
        return table;
    }

    /**
     * Builds and saves a download row and starts its download. ext "mp4", compared exactly, marks
     * a video in the Movies folder; anything else, such as "jpg", marks an image in the Pictures
     * folder.
     */
    public DownloadsTable createDownloadItem(int postId, String name, String currentUrl, String ext) {
        DownloadsTable table = new DownloadsTable();
        String newName = "";
        if (ext.equals("mp4")) {
            // The name comes from getUniqueName for the same folder the path is built in.
            newName = mrHelper.getUniqueName(fileManager.getMoviesDirectory(), name, ext);
        } else {
            newName = mrHelper.getUniqueName(fileManager.getPicturesDirectory(), name, ext);
        }
        String videosPath = fileManager.getVideosDirectory() + "/" + newName;
        String imagesPath = fileManager.getImagesDirectory() + "/" + newName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videosPath = fileManager.getMoviesDirectory() + "/" + newName;
            imagesPath = fileManager.getPicturesDirectory() + "/" + newName;
        }
        Log.e("MainActivity", currentUrl);
        table.setName(newName);
        table.setUrl(currentUrl);
        table.setUrlwp(MrHelper.getUrlWithoutParameters(currentUrl));
        table.setPostId(postId);
        if (ext.equals("mp4")) {
            table.setPath(videosPath);
            table.setType("video");
        } else {
            table.setPath(imagesPath);
            table.setType("image");
        }
        // Saved before the download starts, so the downloader receives a row already stored.
        table.save();
        MrPRDownloader mrPRDownloader = new MrPRDownloader(MyApplication.getAppContext());
        if (ext.contains("mp4")) {
            mrPRDownloader.download(table);
        } else {
            mrPRDownloader.download(table);
        }
        return table;
    }

}
