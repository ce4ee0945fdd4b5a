/*
 * Loads a user's posts and current stories page by page from the Instagram full-detail endpoint,
 * sending the signed-in session cookies kept in SharePrefs. The constructor resets the shared
 * static lists in UserActivity and requests the first page. loadMore requests the next page with
 * the cursor saved from the previous response. Each request parses on a background thread into
 * per-page lists and marks items already downloaded by database lookups. On the main thread it
 * then appends them to the shared lists and calls one of the three abstract callbacks.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

/**
 * Subclasses supply the three callbacks; an instance holds the paging cursor and loading flag, so
 * it serves the feed of the one user id it was built with.
 */
public abstract class SmartStoriesExtractor {
    private static final String USER_AGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    private static final String USER_AGENT2 = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";
    private static final String REFERRER = "http://www.google.com";
    private final Context mContext;
    String userid;
    /**
     * Last exception caught by any request of this instance; it is not cleared between pages and
     * is what onExtractionFail receives.
     */
    Exception exception;
    Connection.Response response;
    /**
     * Set when a request gets HTTP 404, and read by the finish callback to choose onLoginRequired
     * over onExtractionFail.
     */
    boolean isLoginRequired = false;

    /**
     * Paging cursor taken from next_max_id; it stays empty until a response reports more items,
     * and it is only appended to the URL for load-more requests.
     */
    String MAX_ID = "";
    String url = null;

    /**
     * Copied from the feed's more_available flag of the latest response and passed to
     * onExtractionComplete, so the caller knows whether loadMore can fetch another page.
     */
    boolean isMoreAvailable = false;
    // both tabs ask for the next page at once; one request at a time, or a page is added twice
    boolean isLoading = false;

    /**
     * Both shared lists are replaced with new empty ones before the first request, so items from a
     * previously viewed user are dropped.
     */
    public SmartStoriesExtractor(String user_id, Context mContext) {

        this.userid = user_id;
        this.mContext = mContext;
        UserActivity.userPostPOJOArrayList = new ArrayList();
        UserActivity.userStoryPOJOArrayList = new ArrayList();
        getDownloadableUrls(false);

    }

    /**
     * Returns right away in every case; parsed items and the outcome arrive only through the
     * callbacks, after doWhenFinished runs.
     */
    public boolean getDownloadableUrls(boolean isLoadMore) {
        if (isLoading) return false;
        isLoading = true;
        // The max_id parameter is left empty for the first page; for example, with MAX_ID "abc" a
        // load-more URL ends in "?max_id=abc".
        url = "https://i.instagram.com/api/v1/users/" + userid + "/full_detail_info/?max_id=";
        if (isLoadMore)
            url = url + MAX_ID;
        Log.e("PPPPP", url);
        // the page is read into these on the background thread and added to the shared lists,
        // which the screens read, on the main thread
        final ArrayList<UserPostPOJO> pagePosts = new ArrayList<>();
        final ArrayList<UserStoryPOJO> pageStories = new ArrayList<>();
        AsyncJob.AsyncJobBuilder<Boolean> jobBuilder = new AsyncJob.AsyncJobBuilder<>();
        jobBuilder.doInBackground(new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {
                try {
                    TST.log("STORIES_URL",url);
                    Log.e("SmartStoriesExtractor",url);
                    try{
                        // A timeout after 10 seconds raises an IOException, which is caught below
                        // like other network errors.
                        response = Jsoup.connect(MrHelper.serviceUrl(url))
                            .userAgent(USER_AGENT)
                            .timeout(10000).cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                            .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                            .ignoreContentType(true).execute();
                    }catch (HttpStatusException e){
                        // a 404 is treated as a missing login, which the finish callback reports
                        // on the main thread when no posts have been loaded; other status errors
                        // are failures
                        if (e.getStatusCode() == 404) {
                            isLoginRequired = true;
                            return false;
                        }
                        throw e;
                    }
                    String jsonResponse = response.body();
                    JSONObject jsonMainObject = new JSONObject(jsonResponse);

                    JSONObject jsonChildObject = jsonMainObject.getJSONObject("feed");
                    // getBoolean and getJSONObject throw when a key is missing, which sends the
                    // whole page to the generic catch before any post is parsed.
                    isMoreAvailable = jsonChildObject.getBoolean("more_available");
                    if (isMoreAvailable) {
                        MAX_ID = jsonChildObject.getString("next_max_id");
                    }
                    JSONArray jsonMediaArray = jsonChildObject.getJSONArray("items");

                    // Posts are appended to the shared list (in onResult), so each loaded page
                    // adds to the earlier ones.
                    for (int i = 0; i < jsonMediaArray.length(); i++) {
                        JSONObject jsonPostObject = jsonMediaArray.getJSONObject(i);
                        String code = jsonPostObject.getString("code");
                        String producttype = jsonPostObject.getString("product_type");
                        String username = jsonPostObject.getJSONObject("user").getString("username");
                        String profilepicurl = jsonPostObject.getJSONObject("user").getString("profile_pic_url");

                        // Defaults to image and switches to video only when the first
                        // video_versions entry yields a URL, so a post whose video lookup fails
                        // keeps the image type.
                        String mediatype = "image";
                        String postcaption = null;
                        String postimage_url = null;
                        String postvideo_url = null;

                        if (jsonPostObject.has("caption")) {
                            try {
                                postcaption = jsonPostObject.getJSONObject("caption").getString("text");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            // The first candidate is taken as the image URL; a missing or empty
                            // candidates array leaves it null.
                            postimage_url = jsonPostObject.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (jsonPostObject.has("video_versions")) {
                            try {
                                postvideo_url = jsonPostObject.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                mediatype = "video";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        UserPostPOJO pojo = new UserPostPOJO(postcaption, username, profilepicurl, mediatype, postimage_url, postvideo_url);
                        pojo.setCode(code);
                        // A post counts as downloaded when its media URL is in the downloads table
                        // or, failing that, its code is in the posts table. For carousel_container
                        // a URL hit is not enough: the result is replaced by the code lookup, so a
                        // carousel with one saved image but no saved code shows as not downloaded.
                        boolean filter;
                        if (mediatype.equals("video")) {
                            filter = DatabaseHelper.isDownloadsTableExists(postvideo_url);
                        } else {
                            filter = DatabaseHelper.isDownloadsTableExists(postimage_url);
                        }
                        if (!filter) {
                            filter = DatabaseHelper.isPostsCodeExists(code);
                        } else {
                            if (producttype.equals("carousel_container")) {
                                filter = DatabaseHelper.isPostsCodeExists(code);
                            }
                        }

                        pojo.setDownloaded(filter);
                        pojo.setCode(code);
                        pojo.setProductType(producttype);

                        pagePosts.add(pojo);
                    }

                    // If user_story or its reel is missing, the exception lands in the generic
                    // catch after the posts were parsed, so those posts are still appended and
                    // reported.
                    JSONArray storyItems = jsonMainObject.getJSONObject(
                            "user_story").getJSONObject("reel").getJSONArray("items");
                    // stories already loaded are not added again
                    if (storyItems.length() != UserActivity.userStoryPOJOArrayList.size()
                            || UserActivity.userStoryPOJOArrayList.size() == 0) {
                        // With 3 stories already held and 3 in this response the loop is skipped;
                        // with none held it runs whatever the response holds.
                        for (int j = 0; j < storyItems.length(); j++) {
                            JSONObject storyobject = storyItems.getJSONObject(j);

                            String story_code = storyobject.getString("code");
                            String story_username = storyobject.getJSONObject("user").getString("username");
                            String story_profilepicurl = storyobject.getJSONObject("user").getString("profile_pic_url");
                            String story_mediatype = "image";
                            String story_image_url = null;
                            String story_video_url = null;
                            String story_caption = null;

                            if (storyobject.has("caption")) {
                                try {
                                    story_caption = storyobject.getJSONObject("caption").getString("text");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                story_image_url = storyobject.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (storyobject.has("video_versions")) {
                                try {
                                    story_video_url = storyobject.getJSONArray("video_versions").getJSONObject(0).getString("url");
                                    story_mediatype = "video";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            UserStoryPOJO userStoryPOJO = new UserStoryPOJO(story_caption, story_username, story_profilepicurl, story_mediatype, story_image_url, story_video_url);
                            userStoryPOJO.setCode(story_code);

                            // Same downloaded check as for posts, without the carousel case.
                            boolean filter;
                            if (story_mediatype.equals("video")) {
                                filter = DatabaseHelper.isDownloadsTableExists(story_video_url);
                            } else {
                                filter = DatabaseHelper.isDownloadsTableExists(story_image_url);
                            }
                            if (!filter) {
                                filter = DatabaseHelper.isPostsCodeExists(story_code);
                            }
                            userStoryPOJO.setDownloaded(filter);

                            pageStories.add(userStoryPOJO);

                        }
                    }
                } catch (HttpStatusException e) {
                    // Every failure is stored and the job still returns true; onResult never reads
                    // the result and decides by list size alone.
                    exception = e;
                    e.printStackTrace();
                    return true;
                } catch (IOException e) {
                    System.out.println("Exception: " + e);
                    exception = e;
                    e.printStackTrace();
                    return true;
                }catch (NullPointerException en){
                    System.out.println("Exception: " + en);
                    exception = en;
                    en.printStackTrace();
                    return true;
                } catch (Exception e1) {
                    System.out.println("Exception: " + e1);
                    exception = e1;
                    e1.printStackTrace();
                    return true;
                }
                return true;
            }
        }).doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // Cleared before the merge and the callbacks, so a callback can call loadMore at
                // once without being turned away.
                isLoading = false;
                UserActivity.userPostPOJOArrayList.addAll(pagePosts);
                UserActivity.userStoryPOJOArrayList.addAll(pageStories);
                // Success is judged on the whole shared list, not this page: after earlier pages
                // loaded, a failing loadMore still reports completion with the lists as they were.
                // With zero posts, a 404 gives onLoginRequired and anything else gives
                // onExtractionFail with the last stored exception, which is null if none was ever
                // caught.
                if (UserActivity.userPostPOJOArrayList.size() != 0) {
                    onExtractionComplete(UserActivity.userPostPOJOArrayList, UserActivity.userStoryPOJOArrayList, isMoreAvailable, url);
                } else {
                    if (isLoginRequired) {
                        onLoginRequired();
                    } else {
                        onExtractionFail(exception);
                    }
                }
            }
        }).create().start();
        return false;
    }

    /**
     * Requests the page after MAX_ID; while a request is still running the call is ignored.
     */
    public boolean loadMore() {
        return getDownloadableUrls(true);
    }

    /**
     * Receives the shared UserActivity lists themselves rather than copies, along with the paging
     * flag and the URL last requested.
     */
    protected abstract void onExtractionComplete(ArrayList<UserPostPOJO> downloadlist, ArrayList<UserStoryPOJO> userStoryPOJO, boolean isMoreAvailable, String url);

    protected abstract void onExtractionFail(Exception e);

    /**
     * Called when no posts are held and a request got HTTP 404.
     */
    protected abstract void onLoginRequired();
}
