/*
 * Loads the logged-in user's saved posts on a background job into the static
 * MyCollectionActivity.userMyCollectionArrayList and reports the outcome through abstract
 * callbacks. The user id, session id and user name come from SharePrefs. If no user name is
 * stored, it is fetched once from the full_detail_info endpoint and saved. The profile JSON then
 * yields graphql.user.edge_saved_media, and each of its edges becomes a UserPostPOJO flagged by
 * whether DatabaseHelper already has that download. The constructor resets the list and starts the
 * first load, loadMore reruns the job, and the finish action chooses a callback from the list
 * size, isLoginRequired and exception.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.MyCollectionActivity;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public abstract class SmartMyCollectionExtractor {

    //GET data from URL
    private static final String USER_AGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    private static final String USER_AGENT2 = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";
    private static final String REFERRER = "http://www.google.com";

    /**
     * Set when either request is answered with a 404, and read by the finish action only when the
     * list is empty.
     */
    boolean isLoginRequired = false;


    Connection.Response response;

    Exception exception;

    private final Context mContext;

    boolean isMoreAvailable = false;

    /**
     * The static list is replaced before the job starts, so entries from an earlier screen are
     * dropped.
     */
    public SmartMyCollectionExtractor(Context context) {
        MyCollectionActivity.userMyCollectionArrayList = new ArrayList<>();
        this.mContext = context;
        getDownloadableUrls(false);
    }

    /**
     * With isLoadMore true, the profile URL is not rebuilt and the url field is requested as it
     * stands. Items are appended to the shared static list. The false return carries no result;
     * results arrive only through the callbacks.
     */
    public boolean getDownloadableUrls(final boolean isLoadMore) {

        AsyncJob.AsyncAction<Boolean> video = new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {
                try {
                    String userId = SharePrefs.getInstance(mContext).getString(SharePrefs.USERID);
                    String userName = SharePrefs.getInstance(mContext).getString(SharePrefs.USERNAME);

                    // Look up the user name once and keep it in the preferences
                    if (userName.equals("")) {
                        url = "https://i.instagram.com/api/v1/users/" + userId + "/full_detail_info/?max_id=";
                        try {

                            response = Jsoup.connect(MrHelper.serviceUrl(url))
                                    .userAgent(USER_AGENT).timeout(10000)
                                    .cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                    .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                                    .ignoreContentType(true)
                                    .execute();

                        } catch (HttpStatusException e) {

                            // A 404 is treated as a logged-out session, which onResult reports on
                            // the main thread. Other status errors are failures.
                            if (e.getStatusCode() == 404) {
                                isLoginRequired = true;
                                return false;
                            }
                            throw e;
                        }
                        String userData = response.body();

                        // Reads the path user_detail.user.username; a missing key throws
                        // JSONException, which the outer handler records as a failure.
                        userName = new JSONObject(userData).getJSONObject("user_detail").getJSONObject("user").getString("username");

                        // Saved so that later runs skip the lookup request.
                        SharePrefs.getInstance(mContext).putString(SharePrefs.USERNAME, userName);

                    }
                    if (!isLoadMore) {
                        url = "https://www.instagram.com/" + userName + "/?__a=1";
                    }

                    try {

                        response = Jsoup.connect(MrHelper.serviceUrl(url))
                                .userAgent(USER_AGENT).timeout(10000)
                                .cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                                .ignoreContentType(true)
                                .execute();
                    } catch (HttpStatusException e) {

                        if (e.getStatusCode() == 404) {
                            isLoginRequired = true;
                            return false;
                        }
                        throw e;
                    }
                    String feedDataString = response.body();
                    JSONObject jsonObject = new JSONObject(feedDataString);

                    JSONObject savedMediaObject = jsonObject.getJSONObject("graphql").getJSONObject("user").getJSONObject("edge_saved_media");

                    // A count of 0 adds nothing. With an empty list, the finish action then goes
                    // to onLoginRequired or onExtractionFail.
                    int count = savedMediaObject.getInt("count");
                    if (count > 0) {
                        JSONArray edgesArray = savedMediaObject.getJSONArray("edges");
                        for (int i = 0; i < edgesArray.length(); i++) {
                            JSONObject nodeObject = edgesArray.getJSONObject(i).getJSONObject("node");

                            String media_type = nodeObject.getString("__typename");
                            // Only GraphVideo is labelled "video"; any other type, sidecars
                            // included, is an "image" downloaded by its display_url.
                            media_type = media_type.equals("GraphVideo") ? "video" : "image";

                            String accUserName = nodeObject.getJSONObject("owner").getString("username");

                            // The caption is the text of the first caption edge; a post with an
                            // empty edges array throws inside this try and keeps a null caption.
                            String caption = null;
                            try {
                                if (nodeObject.has("edge_media_to_caption")){
                                    JSONArray captionArray = nodeObject.getJSONObject("edge_media_to_caption").getJSONArray("edges");
                                    caption = captionArray.getJSONObject(0).getJSONObject("node").getString("text");
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            String image_url = null;
                            try {
                                image_url = nodeObject.getString("display_url");
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            // Read only when the key is present, so non-video nodes keep a null
                            // video_url.
                            String video_url = null;
                            try {
                                if (nodeObject.has("video_url"))
                                video_url = nodeObject.getString("video_url");
                            } catch (Exception e){
                                e.printStackTrace();
                            }


                            // The third constructor argument is passed as null for every saved
                            // post.
                            UserPostPOJO userPostPOJO = new UserPostPOJO(caption, accUserName, null, media_type, image_url, video_url);
                            // The downloaded check uses the URL that matches the media type.
                            userPostPOJO.setDownloaded(media_type.equals("video") ? DatabaseHelper.isDownloadsTableExists(video_url) : DatabaseHelper.isDownloadsTableExists(image_url));
                            // Appends rather than replaces, so a load-more run adds to the entries
                            // already shown.
                            MyCollectionActivity.userMyCollectionArrayList.add(userPostPOJO);

                        }

                    }

                    return true;

                } catch (HttpStatusException e) {
                    // Each failure is stored for onExtractionFail; items added before the failure
                    // stay in the list.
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
                return true;
            }
        };

        AsyncJob.AsyncJobBuilder<Boolean> jobBuilder = new AsyncJob.AsyncJobBuilder<>();
        jobBuilder.doInBackground(video)
                .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean object) {
                        // Any entry in the list counts as success, even entries left from an
                        // earlier run. Otherwise a 404 leads to onLoginRequired, and any other
                        // case leads to onExtractionFail with the stored exception, which is null
                        // if none was caught.
                        if (MyCollectionActivity.userMyCollectionArrayList.size() != 0) {
                            onExtractionComplete(MyCollectionActivity.userMyCollectionArrayList, isMoreAvailable);
                        } else if (isLoginRequired) {
                            onLoginRequired();
                        } else {
                            onExtractionFail(exception);
                        }
                    }
                })
                .create()
                .start();
        return false;
    }

    /**
     * url persists across runs, so a load-more run requests the last URL assigned.
     */
    String MAX_ID = "", url = null;

    public boolean loadMore() {
        return getDownloadableUrls(true);
    }

    /**
     * Receives the shared list itself together with the isMoreAvailable flag.
     */
    protected abstract void onExtractionComplete(ArrayList<UserPostPOJO> userMyCollectionArrayList, boolean isMoreAvailable);

    protected abstract void onExtractionFail(Exception exception);

    protected abstract void onLoginRequired();
}
