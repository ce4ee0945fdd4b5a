/*
 * Fetches the items of one reel, identified by highlightId, from Instagram's reels_media endpoint
 * on a background thread and turns each item into a UserReelsMediaPOJO holding its media type,
 * thumbnail URL, video URL and downloaded flag. Results are appended to the static list
 * ReelsMediaActivity.userReelsMediaPOJOArrayList, which the constructor resets before starting the
 * first fetch. When the background work finishes, the finish handler calls exactly one of three
 * abstract hooks, chosen from the list size and isLoginRequired. Subclasses supply those hooks,
 * and loadMore repeats the request with MAX_ID appended.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.ReelsMediaActivity;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public abstract class SmartReelsMediaExtractor {

    /**
     * Appended verbatim to the request URL on load-more; it starts empty.
     */
    String MAX_ID="";
    String url = null;
    boolean isLoginRequired = false;
    private boolean showEmptyState = false;
    /**
     * Last failure seen by the background job, handed to onExtractionFail when no items were
     * collected.
     */
    Exception exception;
    Connection.Response response;
    private static final String REFERRER = "http://www.google.com";
    private static final String USER_AGENT2 = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";
    private static final String USER_AGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    private final Context mContext;
    String highlightId;

    /**
     * Clears the shared list before the first request so items from an earlier extractor are not
     * reported again, then starts fetching at once.
     */
    public SmartReelsMediaExtractor(String highlightId, Context context) {
        this.highlightId = highlightId;
        ReelsMediaActivity.userReelsMediaPOJOArrayList = new ArrayList<UserReelsMediaPOJO>();
        mContext = context;
        getDownloadableUrls(false);
    }

    /**
     * Always returns false straight away; the real outcome arrives later through one of the
     * abstract hooks.
     */
    public boolean getDownloadableUrls(boolean isLoadMore) {

        try {
            // Encoding keeps the id a single query value.
            url = "https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=" + URLEncoder.encode(highlightId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (isLoadMore)
            url += MAX_ID;

        new AsyncJob.AsyncJobBuilder<Boolean>().doInBackground(new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {
                try {

                    TST.log("REELSMEDIA_URL", url);
                    Log.e("SmartReelsMediaExtractor", url);

                    try {
                        // The request goes through MrHelper.serviceUrl and carries the saved user
                        // id and session cookies; ignoreContentType lets Jsoup accept the JSON
                        // body, and the call gives up after 10 seconds.
                        response = Jsoup.connect(MrHelper.serviceUrl(url)).userAgent(USER_AGENT)
                                .timeout(10 * 1000).cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                                .ignoreContentType(true).execute();
                    } catch (org.jsoup.HttpStatusException e) {
                        // A 404 means login required, which the finish handler reports on the
                        // main thread. Any other status is a failure.
                        if (e.getStatusCode() == 404) {
                            isLoginRequired = true;
                            return false;
                        }
                        throw e;
                    }

                    String json = response.body();

                    JSONObject jsonPageObject = new JSONObject(json);

                    // Only the first entry of reels_media is read; a missing key throws and is
                    // caught below, leaving the list unchanged.
                    JSONArray jsonArrayItems = jsonPageObject.getJSONArray("reels_media").getJSONObject(0).getJSONArray("items");

                    for (int i = 0; i < jsonArrayItems.length(); i++) {
                        JSONObject jsonObjectItem = jsonArrayItems.getJSONObject(i);

                        // media_type 2 is video, anything else is treated as image

                        String mediaType = jsonObjectItem.getInt("media_type") == 2 ? "video" : "image";
                        String mediaThumbnailUrl = null;
                        String highlightVideoUrl = null;
                        try {
                            // The thumbnail is the first image candidate; if it is absent the URL
                            // stays null and the item is still added.
                            JSONArray jsonArrayImages = jsonObjectItem.getJSONObject("image_versions2").getJSONArray("candidates");
                            mediaThumbnailUrl = jsonArrayImages.getJSONObject(0).getString("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // For media_type 2 the first video_versions entry supplies the video
                            // URL; without video_versions the item stays a video with a null video
                            // URL.
                            if (jsonObjectItem.getInt("media_type") == 2 && jsonObjectItem.has("video_versions")) {
                                JSONArray jsonArrayVideos = jsonObjectItem.getJSONArray("video_versions");
                                highlightVideoUrl = jsonArrayVideos.getJSONObject(0).getString("url");
                                mediaType = "video";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        UserReelsMediaPOJO reelsMediaPOJO = new UserReelsMediaPOJO(null, null, null, mediaType, mediaThumbnailUrl, highlightVideoUrl);

                        // Videos are checked by their video URL and images by their thumbnail URL.
                        reelsMediaPOJO.setDownloaded(mediaType.equals("video")?DatabaseHelper.isDownloadsTableExists(highlightVideoUrl):DatabaseHelper.isDownloadsTableExists(mediaThumbnailUrl));
                        ReelsMediaActivity.userReelsMediaPOJOArrayList.add(reelsMediaPOJO);
                    }

                } catch (HttpStatusException e) {
                    // Items added before the failure stay in the list, so a partial result still
                    // reaches onExtractionComplete.
                    exception = e;
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("Exception: " + e);
                    exception = e;
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    System.out.println("Exception: " + e);
                    exception = e;
                    e.printStackTrace();
                } catch (Exception e) {
                    System.out.println("Exception: " + e);
                    exception = e;
                    e.printStackTrace();
                }

                // The finish handler ignores this value and decides from the list and the flags
                // instead.
                return true;
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
            // Example: a 404 sets isLoginRequired and adds nothing, so size is 0 and
            // onLoginRequired runs; a parse error with no items calls onExtractionFail with the
            // stored exception. showEmptyState is passed as isMediaEndReached.
            @Override
            public void onResult(Boolean aBoolean) {
                // If arrays aren't empty then fetching was successful, deploy onExtractionComplete
                if (ReelsMediaActivity.userReelsMediaPOJOArrayList.size() != 0)
                    onExtractionComplete(ReelsMediaActivity.userReelsMediaPOJOArrayList, showEmptyState);

                // If arrays are empty and no login is required then deploy onFail
                else if (!isLoginRequired)
                    onExtractionFail(exception);

                    // If login is required, then deploy onLoginRequired
                else onLoginRequired();
            }
        }).create().start();
        return false;
    }

    /**
     * The shared list is not cleared here, so new items are appended and the hook receives the
     * whole list.
     */
    public boolean loadMore() {
        return getDownloadableUrls(true);
    }

    /**
     * Called on completion with the full shared list, not just the newly fetched items.
     */
    protected abstract void onExtractionComplete(ArrayList<UserReelsMediaPOJO> media,
                                                 boolean isMediaEndReached);

    protected abstract void onExtractionFail(Exception exception);

    protected abstract void onLoginRequired();

}
