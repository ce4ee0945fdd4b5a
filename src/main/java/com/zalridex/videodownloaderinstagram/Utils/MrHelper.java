/*
 * Shared helpers for the downloader. They rewrite service URLs to a configured address, format
 * byte counts and trim URLs to codes or bare paths. They also pick file names that are free both
 * on disk and in the database, write video thumbnails and switch which state container of a layout
 * is visible. The three static download methods turn a fetched story, post or reel into one post
 * row plus one download row per media item through DatabaseHelper; they transfer nothing
 * themselves. getUniqueName shares its counter across calls and instances through the Hawk key
 * LAST_I_VALUE.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.R;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;

public class MrHelper {


    Context context;


    /**
     * Cached state containers; showView looks each one up only while it is still null, then keeps
     * it for the life of this instance.
     */
    private View ll_global_recycler_view;
    private View ll_global_no_data_found;
    private View ll_global_no_connection;
    private View ll_global_progressbar;
    private View ll_global_insta_login;

    private View btn_global_no_connection_retry;


    public MrHelper(Context context) {
        this.context = context;
    }

    /**
     * Points a URL of the service's web or API host at the address in SETTINGS_SERVICE_ADDRESS
     * (e.g. "http://127.0.0.1:8080"); without that setting the real hosts are kept.
     */
    public static String serviceUrl(String url) {
        String address = Hawk.get("SETTINGS_SERVICE_ADDRESS", "");
        return address.isEmpty() ? url : url.replaceFirst("^https?://(www\\.|i\\.)?instagram\\.com", address);
    }



    ArrayListHandler arrayListHandler = new ArrayListHandler();


    /**
     * Picks a free "Thumbnail" name in the thumbnails directory and records that path through
     * updateThumbnail for the row matched by id and video path. Only then does it create the file
     * and write a micro-size frame of the video into it, so the row already points at the new path
     * while the image is being written.
     */
    public String createThumbnail(int id , String path) {

        ArrayListHandler arrayListHandler = new ArrayListHandler();
        FileManager fileManager = new FileManager(context);

        String thumbnailName = getUniqueName(fileManager.getThumbnailsDirectory(), "Thumbnail", "jpg");
        String thumbnailPath = fileManager.getThumbnailsDirectory() + "/" + thumbnailName;

        int updatedRows =  arrayListHandler.updateThumbnail(id, path, thumbnailPath);
        Log.d("DATABASE_UPDATED","" + updatedRows);

        fileManager.createFile(thumbnailPath);
        Bitmap bmThumbnail;
        // createVideoThumbnail returns null when no frame can be read; that null is handed on to
        // createBitmapFile as is.
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        fileManager.createBitmapFile(thumbnailPath, bmThumbnail);

        return thumbnailPath;

    }


    /**
     * Returns "name.extension" when that name is free in both the database and the directory.
     * Otherwise it tries "name_(n).extension", starting from the counter stored under LAST_I_VALUE
     * rather than from 0. Because that key is shared by every name and extension, each success
     * moves the starting point for all later searches, and numbers below it are never tried again.
     * Example: stored 3, "Thumbnail.jpg" taken, "Thumbnail_(3).jpg" free gives "Thumbnail_(3).jpg"
     * and stores 4.
     */
    public String getUniqueName(String directory, String name, String extension){
        int counter = Hawk.get("LAST_I_VALUE", 0);
        String uniqueName = name;
        FileManager fileManager = new FileManager(context);
        // A name counts as taken if the database has a row with it or a file of that name already
        // exists.
        if(arrayListHandler.checkCountByName(name+"."+extension) == 0
                && !fileManager.isFileExists(directory, name+"."+extension)){
            uniqueName = name;
        }else{

            // Numbers up to 100000 are tried; the counter is written back only when a free name is
            // found.
            for(uniqueName = ""; counter <= 100000; counter++){
                uniqueName = name+"_("+counter+")";
                //Check database
                if(arrayListHandler.checkCountByName(uniqueName+"."+extension) == 0
                        && !fileManager.isFileExists(directory, uniqueName+"."+extension)){
                    // Storing counter + 1 keeps the next call from re-checking the name returned
                    // now.
                    counter++;
                    Hawk.put("LAST_I_VALUE", counter);
                    break;
                }
            }
        }
        return uniqueName+"."+extension;
    }


    /**
     * Maps the FileDownloader status for this URL and path to a label. Paused reads as "Idle", and
     * any status other than the four listed, such as an error, gives "Invalid".
     */
    public static String getStatusString2(String fileUrl, String filePath) {
        int status = FileDownloader.getImpl().getStatus(fileUrl, filePath);

        switch (status) {
            case FileDownloadStatus.completed:
                return "Completed";
            case FileDownloadStatus.paused:
                return "Idle";
            case FileDownloadStatus.pending:
                return "Pending";
            case FileDownloadStatus.progress:
                return "Downloading";
            default:
                return "Invalid";
        }
    }



    public static String getUrlWithoutParameters(String url) {
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    null, // Ignore the query part of the input url
                    uri.getFragment()).toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String extractCodeFromUrl(String url){
        return url.replaceAll("^(?:https?:\\/\\/)?(?:www\\.)?(?:instagram\\.com(?:\\/\\w+)?\\/p\\/)([\\w-]+)(?:\\/)?(\\?.*)?$", "$1");
    }

    /**
     * Returns the text before the first underscore: "123_456" gives "123", a string with no
     * underscore is returned whole, and a leading underscore gives "".
     */
    public static String splitId(String s){
        String[] separated = s.split("_");
        return separated[0];
    }

    /**
     * Divides by 1024 per step, moves up a unit only above 1023 and prints two decimals with a dot
     * under Locale.US. For example, 1,572,864 bytes is 1536 KB, which gives "1.50 MB", while
     * 1,048,000 bytes stays "1023.44 KB". The int argument caps input near 2 GB.
     */
    public static String getFileSizeString(int downloadedBytes) {
        double doubleDownloadedBytes = downloadedBytes * 1.0;

        //1 kb = 1024 Bytes
        //1 Mb = 1024 kb = 1048576 Bytes

        double downloadedKb = doubleDownloadedBytes/1024 ;

        String result = String.format(Locale.US,"%.2f",downloadedKb)+" KB";

        double downloadedMb = downloadedKb;
        if(downloadedKb>1023){
            downloadedMb = downloadedKb/1024;
            result = String.format(Locale.US,"%.2f",downloadedMb)+" MB";
        }

        if(downloadedMb>1023){
            double downloadedGb = downloadedMb/1024;
            result = String.format(Locale.US,"%.2f",downloadedGb)+" GB";
        }

        return result;

    }


    /**
     * Uses the story's video URL when its type is exactly "video" and its image URL otherwise. It
     * creates the post row keyed by the owner's profile URL rather than a post URL, then records
     * one download row for that media item. The image URL becomes the post's picture even for a
     * video.
     */
    public static PostTable downloadSingleUserStoryPOJO(UserStoryPOJO userStoryPOJO) {

        String mUrl = "https://www.instagram.com/"+userStoryPOJO.getUserName();
        NodePOJO nodePOJO;

        if(userStoryPOJO.getType().equals("video")){
            nodePOJO = new NodePOJO(userStoryPOJO.getType(), userStoryPOJO.getVideoUrl());
        }else{
            nodePOJO = new NodePOJO(userStoryPOJO.getType(), userStoryPOJO.getImageUrl());
        }
        ArrayList<NodePOJO> nodePOJOS = new ArrayList();
        nodePOJOS.add(nodePOJO);

        InstaPOJO instaPOJO = new InstaPOJO(userStoryPOJO.getDescription(), "", userStoryPOJO.getImageUrl(), nodePOJOS, userStoryPOJO.getUserName(), userStoryPOJO.getUserPhotoUrl());
        instaPOJO.setCode(userStoryPOJO.getCode());
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // The post row must exist first, since each download row is linked to it by
        // postTable.getId().
        PostTable postTable = databaseHelper.createPostItem(instaPOJO, mUrl);


        if(userStoryPOJO.getType().equals("video")){
            String url = userStoryPOJO.getVideoUrl();
            Log.e("UserActivity1", ""+url);
            databaseHelper.createDownloadItem(postTable.getId(),
                    "insta_video", url, "mp4");
        }else{
            //Not Video (Image)
            Log.e("UserActivity1", "Not video ");
            String url = userStoryPOJO.getImageUrl();
            Log.e("UserActivity1", ""+url);
            databaseHelper.createDownloadItem(postTable.getId(),
                    "insta_image", url, "jpg");
        }

        return postTable;
    }

    /**
     * mUrl is the post address supplied by the caller. A post with no child nodes is handled as
     * one media item chosen by its own type, like a story; a post with nodes keeps every node as
     * given. One download row is then recorded per media item.
     */
    public static PostTable downloadSingleUserPostPOJO(UserPostPOJO userPostPOJO, String mUrl, Context context) {

        ArrayList<NodePOJO> nodePOJOS = new ArrayList();

        if(userPostPOJO.getNodePOJOArrayList().size() == 0){
            NodePOJO nodePOJO;
            if(userPostPOJO.getType().equals("video")){
                nodePOJO = new NodePOJO(userPostPOJO.getType(), userPostPOJO.getVideoUrl());
            }else{
                nodePOJO = new NodePOJO(userPostPOJO.getType(), userPostPOJO.getImageUrl());
            }
            nodePOJOS.add(nodePOJO);
        }else{
            nodePOJOS.addAll(userPostPOJO.getNodePOJOArrayList());
        }


        Log.e("MMMMM", "userPostPOJO.getDescription() "+userPostPOJO.getDescription());
        Log.e("MMMMM", "userPostPOJO.getImageUrl() "+userPostPOJO.getImageUrl());
        Log.e("MMMMM", "userPostPOJO.getUserName() "+userPostPOJO.getUserName());
        Log.e("MMMMM", "userPostPOJO.getUserPhotoUrl() "+userPostPOJO.getUserPhotoUrl());
        Log.e("MMMMM", "nodePOJOS "+nodePOJOS.size());
        Log.e("MMMMM", "mUrl "+mUrl);

        InstaPOJO instaPOJO = new InstaPOJO(userPostPOJO.getDescription(), "", userPostPOJO.getImageUrl(), nodePOJOS, userPostPOJO.getUserName(), userPostPOJO.getUserPhotoUrl());
        instaPOJO.setCode(userPostPOJO.getCode());
        DatabaseHelper databaseHelper = new DatabaseHelper();
        PostTable postTable = databaseHelper.createPostItem(instaPOJO, mUrl);

        Log.e("MMMMM", ""+postTable.getId());

        // The same branch runs again now that the post row exists, because each download row needs
        // postTable.getId().
        if(userPostPOJO.getNodePOJOArrayList().size() == 0){
            if(userPostPOJO.getType().equals("video")){
                String url = userPostPOJO.getVideoUrl();
                Log.e("UserActivity1", ""+url);
                databaseHelper.createDownloadItem(postTable.getId(),
                        "insta_video", url, "mp4");
            }else{
                //Not Video (Image)
                Log.e("UserActivity1", "Not video ");
                String url = userPostPOJO.getImageUrl();
                Log.e("UserActivity1", ""+url);
                databaseHelper.createDownloadItem(postTable.getId(),
                        "insta_image", url, "jpg");
            }
        }else {
            ArrayList<NodePOJO> mNodePOJOS = userPostPOJO.getNodePOJOArrayList();

            for(int d=0; d< mNodePOJOS.size();d++){
                NodePOJO mNodePOJO = mNodePOJOS.get(d);
                Log.e("EEEEE", "Type : "+ mNodePOJO.getType());
                Log.e("EEEEE", "Url : "+ mNodePOJO.getUrl());
                // Child nodes are compared with "GraphVideo", while the single-item branch
                // compares with "video"; any other node type is recorded as a jpg image.
                if(mNodePOJO.getType().equals("GraphVideo")){
                    String url = mNodePOJO.getUrl();
                    Log.e("EEEEE", ""+url);
                    databaseHelper.createDownloadItem(postTable.getId(),
                            "insta_video", url, "mp4");
                }else{
                    //Not Video (Image)
                    Log.e("EEEEE", "Not video ");
                    String url = mNodePOJO.getUrl();
                    Log.e("EEEEE", ""+url);
                    databaseHelper.createDownloadItem(postTable.getId(),
                            "insta_image", url, "jpg");
                }
            }
        }

        return postTable;
    }


    /**
     * Works like downloadSingleUserStoryPOJO, but takes the description, user name and user photo
     * from the arguments and sets no code on the post before createPostItem.
     */
    public static PostTable downloadSingleUserReelsMediaPOJO(UserReelsMediaPOJO userReelsMediaPOJO, String description, String userName, String userPhotoUrl) {

        String mUrl = "https://www.instagram.com/"+userName;
        NodePOJO nodePOJO;

        if(userReelsMediaPOJO.getType().equals("video")){
            nodePOJO = new NodePOJO(userReelsMediaPOJO.getType(), userReelsMediaPOJO.getVideoUrl());
        }else{
            nodePOJO = new NodePOJO(userReelsMediaPOJO.getType(), userReelsMediaPOJO.getImageUrl());
        }
        ArrayList<NodePOJO> nodePOJOS = new ArrayList();
        nodePOJOS.add(nodePOJO);

        InstaPOJO instaPOJO = new InstaPOJO(description, "", userReelsMediaPOJO.getImageUrl(), nodePOJOS, userName, userPhotoUrl);
        DatabaseHelper databaseHelper = new DatabaseHelper();
        PostTable postTable = databaseHelper.createPostItem(instaPOJO, mUrl);


        if(userReelsMediaPOJO.getType().equals("video")){
            String url = userReelsMediaPOJO.getVideoUrl();
            Log.e("ReelsMediaActivity1", ""+url);
            databaseHelper.createDownloadItem(postTable.getId(),
                    "insta_video", url, "mp4");
        }else{
            //Not Video (Image)
            Log.e("ReelsMediaActivity1", "Not video ");
            String url = userReelsMediaPOJO.getImageUrl();
            Log.e("ReelsMediaActivity1", ""+url);
            databaseHelper.createDownloadItem(postTable.getId(),
                    "insta_image", url, "jpg");
        }

        return postTable;
    }

    /**
     * Hides the recycler, progress, no-data and login containers, then shows the one named.
     * Containers already looked up are cached and reused, so later calls ignore the view passed in
     * for them. An unknown name, or "no_connection" (no layout holds such a container), leaves
     * everything hidden.
     */
    public void showView(String viewName, View view){
        // Each lookup runs only while its field is null, so a container missing from the first
        // view passed in is searched for again in the next call's view.
        if(ll_global_progressbar == null){
            ll_global_progressbar = view.findViewById(R.id.ll_global_progressbar);
        }
        if(ll_global_recycler_view == null){
            ll_global_recycler_view = view.findViewById(R.id.ll_global_recycler_view);
        }
        if(ll_global_no_data_found == null){
            ll_global_no_data_found = view.findViewById(R.id.ll_global_no_data_found);
        }

        if(ll_global_insta_login == null){
            ll_global_insta_login = view.findViewById(R.id.ll_global_insta_login);
        }

        // Everything found is hidden first, each behind a null check because a layout may lack any
        // of these containers.
        if(ll_global_recycler_view != null)
            ll_global_recycler_view.setVisibility(View.GONE);

        if(ll_global_progressbar != null)
            ll_global_progressbar.setVisibility(View.GONE);

        if(ll_global_no_data_found != null)
            ll_global_no_data_found.setVisibility(View.GONE);

        if(ll_global_insta_login != null)
            ll_global_insta_login.setVisibility(View.GONE);

        switch (viewName){
            case "no_data_found":
                ll_global_no_data_found.setVisibility(View.VISIBLE);
                break;
            case "no_connection":
                if(ll_global_no_connection != null)
                    ll_global_no_connection.setVisibility(View.VISIBLE);
                break;
            case "progressbar":
                ll_global_progressbar.setVisibility(View.VISIBLE);
                break;
            case "recycler_view":
                ll_global_recycler_view.setVisibility(View.VISIBLE);
                break;
            case "insta_login":
                ll_global_insta_login.setVisibility(View.VISIBLE);
                break;
        }

    }

}
