/*
 * Downloads the file of one DownloadsTable row with FileDownloader and mirrors its progress into
 * that row, a progress notification and the row's post. download stores the row and runs
 * startDownload on a background job; the listener saves flags and byte counts on callbacks and
 * feeds progressPercent. On completion processCompleted marks the row done, has the media scanner
 * index the file, makes a thumbnail for videos, counts the file toward its post and posts EventBus
 * events. The notification thread reads the downloadsTable field, which only download sets.
 * stopped is never cleared, so once a download pauses or fails, notification threads started later
 * by this instance exit without posting.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.arasthel.asyncjob.AsyncJob;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalridex.videodownloaderinstagram.Events.NewDownloadItemInserted;
import com.zalridex.videodownloaderinstagram.Events.PostDownloadCompleteEvent;
import com.zalridex.videodownloaderinstagram.Events.RefreshListEvent;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class MrPRDownloader {

    /**
     * id is the notification id. progressPercent and stopped are written by download callbacks and
     * read by the notification thread, which ends once the download completes, pauses or fails.
     */
    int id = 1;
    long progressPercent = 0;
    boolean stopped = false;

    Context context;

    /**
     * Used by getUniqueName to ask the database whether a file name is already recorded.
     */
    ArrayListHandler arrayListHandler;

    private DownloadsTable downloadTable;

    /**
     * Set by download and read by the notification thread's completion check. download passes this
     * same object to startDownload, so setCompleted(true) in processCompleted is what ends that
     * thread.
     */
    private DownloadsTable downloadsTable;
    /**
     * Created anew by each showNotification call and read through these fields by its thread, so a
     * later call replaces them for any thread still running.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;


    public MrPRDownloader(Context context) {
        this.context = context;
        arrayListHandler = new ArrayListHandler();
    }

    /**
     * Same thresholds and format as MrHelper.getFileSizeString but takes a long, so sizes past 2
     * GB work. For example, 5,368,709,120 bytes is 5,242,880 KB, then 5120 MB, giving "5.00 GB".
     */
    public static String getFileSizeString(long downloadedBytes) {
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

    public static String getImageFilenameFromURL(String url){
        try {
            URL actualUrl = new URL(url);
            File file = new File(actualUrl.getPath());
            return file.getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + ".png";
        }
    }

    /**
     * Unlike the MrHelper version, the counter starts at 0 on every call and is never stored. It
     * counts up until a free "name_(n).extension" is found.
     */
    private String getUniqueName(String directory, String name, String extension){
        int counter = 0;
        String uniqueName = name;
        FileManager fileManager = new FileManager(context);
        if(arrayListHandler.checkCountByName(name+"."+extension) == 0
                && !fileManager.isFileExists(directory, name+"."+extension)){
            uniqueName = name;
        }else{

            // The loop has no upper bound. With "Thumbnail.jpg" and "Thumbnail_(0).jpg" both
            // taken, it returns "Thumbnail_(1).jpg".
            for(uniqueName = ""; ; counter++){
                uniqueName = name+"_("+counter+")";
                //Check database
                if(arrayListHandler.checkCountByName(uniqueName+"."+extension) == 0
                        && !fileManager.isFileExists(directory, uniqueName+"."+extension)){
                    break;
                }
            }
        }
        return uniqueName+"."+extension;
    }

    /**
     * Same as getImageFilenameFromURL, except that a malformed URL falls back to the current time
     * in milliseconds plus ".mp4".
     */
    public static String getVideoFilenameFromURL(String url){
        try {
            URL actualUrl = new URL(url);
            File file = new File(actualUrl.getPath());
            return file.getName();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return System.currentTimeMillis() + ".mp4";
        }
    }

    /**
     * Runs from the listener's completed callback. The row's flags and task id are saved first, so
     * the row reads completed even when thumbnail creation throws, which is only logged.
     */
    private void processCompleted(BaseDownloadTask task, DownloadsTable downloadTable2){

        AppHistory.getConnectedCount(true);
        TST.log("MRPRDOWNLOADER", "COMPLETE");


        downloadTable2.setStarted(false);
        downloadTable2.setPaused(false);
        downloadTable2.setCancelled(false);
        downloadTable2.setCompleted(true);
        downloadTable2.setDownloadId(task.getId());
        downloadTable2.save();

        scanFile(downloadTable2.getPath());

        String thumbnailPath = null;
            // Only a row whose type is exactly "video" gets a generated thumbnail, and a failure
            // leaves thumbnailPath null. Any other type uses the downloaded file itself as its
            // thumbnail.
            if (downloadTable2.getType().equals("video")) {
                try {
                    thumbnailPath = createThumbnail(downloadTable2.getDownloadId(), downloadTable2.getPath());
                } catch (Exception e) {
                    Log.e("TAG", "IMP Exception : " + e.getMessage());
                }
            } else {
                thumbnailPath = downloadTable2.getPath();
            }


            TST.log("TST", "Downloads Table Post Id " + downloadTable2.getPostId());

            List<PostTable> postables = LitePal.findAll(PostTable.class);
            TST.log("PostTable Count : " + postables.size());
            for (PostTable postTable : postables) {
                TST.log("PostTable Id : " + postTable.getId());
            }


            // A row without a positive post id skips all post bookkeeping but still triggers the
            // list refresh at the end.
            if (downloadTable2.getPostId() > 0) {
                PostTable postTable = LitePal.find(PostTable.class, downloadTable2.getPostId());

                TST.log("TST", "Post Id " + postTable.getId());

                int downloadCompletedCount = postTable.getDownloadsCount();

                // Only the first completed file of a post sets the post's thumbnail. For a post of
                // three files, the first completion sets it and makes the count 1. The third makes
                // the count 3, equal to filesCount, so the post is marked completed and
                // PostDownloadCompleteEvent is posted.
                if (downloadCompletedCount == 0) {
                    postTable.setThumbnail(thumbnailPath);
                }

                downloadCompletedCount++;
                postTable.setDownloadsCount(downloadCompletedCount);
                postTable.save();

                if (postTable.getFilesCount() == postTable.getDownloadsCount()) {
                    postTable.setCompleted(true);
                    postTable.save();

                    EventBus.getDefault().post(
                            new PostDownloadCompleteEvent(postTable));
                }
            }

        // Posted on every completion, whether or not the post has finished.
        EventBus.getDefault().post(new RefreshListEvent(false));

    }

    /**
     * Asks the media scanner to index the file so other apps can see it. The null MIME type leaves
     * the scanner to infer it from the extension, and the callback only logs.
     */
    private void scanFile(String path) {

        MediaScannerConnection.scanFile(context,
                new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("Tag","Scan finished. You can view the image in the gallery now.");
                    }
                });
    }

    /**
     * Same steps as MrHelper.createThumbnail, but names come from this class's getUniqueName,
     * starting at 0 on every call, and the frame is mini-size rather than micro-size.
     * processCompleted passes the FileDownloader task id as id.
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
        bmThumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        fileManager.createBitmapFile(thumbnailPath, bmThumbnail);

        return thumbnailPath;

    }


    /**
     * Keeps the row in downloadsTable for the notification thread, then runs startDownload off the
     * calling thread; its result, always true, is only logged.
     */
    public void download(final DownloadsTable downloadsTable){

        this.downloadsTable = downloadsTable;

        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {
                        Log.e("IIIII", "doAsync");
                        return startDownload(downloadsTable, false);
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean item) {
                        Log.e("IIIII", "doWhenFinished");
                    }
                })
                .create()
                .start();

    }


    /**
     * Builds a progress notification and starts a thread that re-posts it once per second from
     * progressPercent, under notification id "id". Once the row is completed, it switches to
     * "Download completed" and ends; it also ends when the download pauses or fails.
     */
    public void showNotification(){

        mNotifyManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("File Download")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_arrow_left);

        // Refreshes the progress notification once a second in a background thread
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        while (!stopped) {
                            // Sets the progress indicator to a max value, the
                            // current completion percentage, and "determinate"
                            // state

                            mBuilder.setProgress(100, (int) progressPercent, false);
                            // Reusing the same id replaces the previous notification instead of
                            // adding a new one.
                            mNotifyManager.notify(id, mBuilder.build());
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Log.d("TAG", "sleep failure");
                            }
                            // Completion is checked only after the sleep, so the switch to
                            // "Download completed" can trail the real completion by up to a
                            // second.
                            if (downloadsTable.isCompleted()) {
                                mBuilder.setContentText("Download completed")
                                        .setProgress(0,0,false);
                                mNotifyManager.notify(id, mBuilder.build());
                                break;
                            }

                        }
                    }
                }
        ).start();

    }

    /**
     * Starts a new notification thread (unless ignoreProgress, as on a restart, whose thread keeps
     * running), then a FileDownloader task for the row's URL and path. It stores the returned task
     * id on the row and announces the item.
     */
    public boolean startDownload(final DownloadsTable downloadsTable2, boolean ignoreProgress){

        // With ignoreProgress true no second thread starts, so after a restart the existing thread
        // reads the progressPercent fed by the new task.
        if (!ignoreProgress) showNotification();

        Log.e("QQQQQ1", ""+downloadsTable2.getPath());
        Log.e("QQQQQ1", ""+downloadsTable2.getName());
        Log.e("QQQQQ1", ""+downloadsTable2.getDownloadId());


        // start() returns the task id, which is saved on the row below; the listener's callbacks
        // update this same row object.
        int downloadId = FileDownloader.getImpl()
                    .create(downloadsTable2.getUrl())
                    .setPath(downloadsTable2.getPath())
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Log.e("IIIII", "pending");
                        }

                        @Override
                        protected void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {

                            Log.e("IIIII", "progress");

                            TST.log("IIIII downloaded", ""+soFarBytes);
                            TST.log("IIIII total", ""+totalBytes);

                            TST.log("IIIII downloaded", getFileSizeString(soFarBytes));
                            TST.log("IIIII total", getFileSizeString(totalBytes));

                            TST.log("IIIII getCounter", "" + downloadsTable2.getCounter());

                            if (soFarBytes == totalBytes) {
                                FileDownloader.getImpl().getStatus(downloadsTable2.getUrl(), downloadsTable2.getPath());
                            }

                            // The counter counts progress callbacks. When it reaches 1 the total
                            // size is saved, and every fifth callback saves the bytes done, so the
                            // stored value lags by up to four callbacks. Counting from 0 over 12
                            // callbacks, the total saves at 1 and current bytes at 5 and 10.
                            downloadsTable2.increaseCounter();

                            if(downloadsTable2.getCounter() == 1){
                                downloadsTable2.setTotalBytes(totalBytes);
                                downloadsTable2.save();
                            }

                            if(downloadsTable2.getCounter()%5 == 0){
                                TST.log("IIIII inside");
                                downloadsTable2.setCurrentBytes(soFarBytes);
                                downloadsTable2.save();
                            }

                            // The percent comes from one hundredth of the total, using integer
                            // division. For example, a total of 250,000 bytes gives bytesPerPercent =
                            // 2500, so 125,000 bytes done gives 50. Under 100 bytes in total
                            // bytesPerPercent is 0, and the previous percent stays.
                            long bytesPerPercent= totalBytes/100;
                            if(bytesPerPercent!=0){
                                progressPercent = soFarBytes/bytesPerPercent;
                            }

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            processCompleted(task, downloadsTable2);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Log.e("IIIII", "paused : ");

                            // Clears started, sets paused and sets stopped, which ends the
                            // notification thread and leaves its last progress notification
                            // showing.
                            downloadsTable2.setStarted(false);
                            downloadsTable2.setPaused(true);
                            downloadsTable2.setCancelled(false);
                            downloadsTable2.save();
                            stopped = true;
                        }



                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {

                            Log.e("IIIII", "error : " + task.getPath());
                            Log.e("IIIII", "error : " + e.getMessage());

                            e.printStackTrace();

                            // Only this specific message restarts the task, through a fresh
                            // startDownload call that keeps the running notification. Other errors
                            // mark the row no longer started and its post failed.
                            if (e.getMessage() != null && e.getMessage().contains("current offset on block-info")) {

                                Log.e("IIIII", "error restarting ");

                                // Restarts with the same row; the new call starts a fresh task,
                                // stores its id on the row and posts NewDownloadItemInserted
                                // again.
                                startDownload(downloadsTable2, true);
                            } else {
                                stopped = true;
                                downloadsTable2.setStarted(false);
                                downloadsTable2.save();
                                // LitePal.find gives null when no post has that id, hence the
                                // check before setFailed.
                                PostTable postTable = LitePal.find(PostTable.class, downloadsTable2.getPostId());
                                if (postTable != null) {
                                    postTable.setFailed(true);
                                    postTable.save();
                                }
                                EventBus.getDefault().post(new RefreshListEvent(false));
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            Log.e("IIIII", "warn : " );
                        }

                        @Override
                        protected void connected(final BaseDownloadTask task, String etag, boolean isContinue, final int soFarBytes, final int totalBytes) {

                            Log.e("IIIII", "connected");

                        }

                        @Override
                        protected void started(final BaseDownloadTask task) {
                            Log.e("IIIII", "started");

                            // Marks the row running and clears paused and cancelled, so a resumed
                            // row no longer reads as paused.
                            downloadsTable2.setStarted(true);
                            downloadsTable2.setPaused(false);
                            downloadsTable2.setCancelled(false);
                            downloadsTable2.save();
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                            Log.e("IIIII", "blockComplete");
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                            Log.e("IIIII", "retry");
                        }
                    })
                    .start();

        Log.e("QQQQQ2", ""+downloadId);

        // processCompleted saves task.getId() on the row again when the download finishes.
        downloadsTable2.setDownloadId(downloadId);
        downloadsTable2.save();

        // Receivers get the task id and file path of the row just started.
        EventBus.getDefault().post(new NewDownloadItemInserted(downloadsTable2.getDownloadId(), downloadsTable2.getPath()));
        return true;

    }


}
