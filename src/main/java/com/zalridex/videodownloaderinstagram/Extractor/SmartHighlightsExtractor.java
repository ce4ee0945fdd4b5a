/*
 * Fetches a user's highlights tray from an HTTP JSON endpoint on a background thread and turns
 * each tray item into a UserHighlightPOJO appended to the static
 * UserActivity.userHighlightPOJOArrayList. When the job finishes, it reports through one of three
 * abstract callbacks. The constructor replaces that list and starts the first request at once, so
 * a subclass must be ready for a callback as soon as it is built. The fields url, response,
 * isLoginRequired, showEmptyState and exception are shared between the background work and the
 * result handler.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.POJO.UserHighlightPOJO;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public abstract class SmartHighlightsExtractor {
    private static final String USER_AGENT =
            "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";

    private static final String USER_AGENT2 =
            "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";

    private static final String REFERRER = "http://www.google.com";
    Connection.Response response;
    /**
     * Set only on a 404 and never reset. Once true, any later request that ends with an empty list
     * reports onLoginRequired instead of onExtractionFail.
     */
    boolean isLoginRequired = false;
    /**
     * Appended verbatim to the tray URL when loading more. With its initial empty value the
     * load-more URL is the same as the first one.
     */
    String MAX_ID = "";
    String userid;
    private final Context mContext;
    String url = null;
    /**
     * Copied from the response's show_empty_state key and passed to onExtractionComplete. It keeps
     * its previous value when a request fails before that key is read.
     */
    private boolean showEmptyState = false;
    /**
     * Last caught failure, passed to onExtractionFail. It can be null there, for example when the
     * tray array is empty and nothing threw.
     */
    Exception exception;

    public SmartHighlightsExtractor(String userid,Context mContext) {
        this.userid = userid;
        // Replaces the shared static list before the first request, so highlights gathered by an
        // earlier extractor are not reported by this one.
        UserActivity.userHighlightPOJOArrayList = new ArrayList<>();
        // the background request reads mContext, so it must be set before starting it
        this.mContext = mContext;
        // Starts the first fetch inside the constructor, so no separate start call is needed.
        getDownloadableUrls(false);
    }

    protected abstract void onExtractionComplete(ArrayList<UserHighlightPOJO> userHighlightPOJOArrayList,
                                                 boolean showEmptyState);

    protected abstract void onLoginRequired();

    protected abstract void onExtractionFail(Exception exception);

    /**
     * Only queues the background job and returns at once, always with false. The real outcome
     * arrives later through the callbacks.
     */
    public boolean getDownloadableUrls(boolean isLoadMore) {

        url = "https://i.instagram.com/api/v1/highlights/" + userid + "/highlights_tray/";
        if (isLoadMore) {
            url = url + MAX_ID;
        }
        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {

                        try {
                            TST.log("HIGHLIGHTS_URL", url);
                            try {
                                // Sends the stored user id and session id as cookies, with a 10
                                // second timeout. ignoreContentType lets Jsoup accept a JSON body
                                // instead of rejecting it as non-HTML.
                                response = Jsoup
                                        .connect(MrHelper.serviceUrl(url))
                                        .userAgent(USER_AGENT)
                                        .timeout(10 * 1000)
                                        .cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                        .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                                        .ignoreContentType(true).execute();
                            } catch (HttpStatusException e) {
                                // a 404 here means the session is not valid; doWhenFinished then
                                // reports it on the main thread
                                if (e.getStatusCode() == 404) {
                                    isLoginRequired = true;
                                    return false;
                                }
                                // any other status is a failure, kept in exception below
                                throw e;
                            }

                            String result = response.body();
                            // A body that is not a JSON object throws JSONException, and the final
                            // catch stores it in exception.
                            JSONObject jsonObject = new JSONObject(result);

                            // Both top-level keys are required. If either is missing, the code
                            // throws before any item is added.
                            JSONArray jsonArray = jsonObject.getJSONArray("tray");
                            showEmptyState = jsonObject.getBoolean("show_empty_state");

                            // Each item needs user.username, user.profile_pic_url, title and id,
                            // and a missing one throws and ends the loop. For example, if the
                            // third item lacks title, the first two stay in the list and
                            // onExtractionComplete still runs with them.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject trayItem = jsonArray.getJSONObject(i);

                                String username = trayItem.getJSONObject("user").getString("username");
                                String userImage = trayItem.getJSONObject("user").getString("profile_pic_url");
                                String title = trayItem.getString("title");
                                String id = trayItem.getString("id");

                                String image;
                                // The cover image is optional; a missing cover_media or
                                // cropped_image_version leaves image null instead of dropping the
                                // item.
                                try {
                                    image = trayItem.getJSONObject("cover_media").getJSONObject("cropped_image_version").getString("url");
                                } catch (Exception e) {
                                    image = null;
                                    e.printStackTrace();
                                }
                                UserHighlightPOJO userHighlightPOJO = new UserHighlightPOJO(title, username,
                                        userImage, "highlights", image, null);
                                userHighlightPOJO.setHighlightId(id);
                                // Appends to the static list without clearing it first. A loadMore
                                // call therefore adds to items from earlier requests rather than
                                // replacing them.
                                UserActivity.userHighlightPOJOArrayList.add(userHighlightPOJO);
                            }
                            // onResult never reads this Boolean. It decides the outcome only from
                            // the list, isLoginRequired and exception.
                            return true;
                        }catch (HttpStatusException e) {
                            exception = e;
                            e.printStackTrace();
                            return true;
                        } catch (IOException e) {
                            System.out.println("Exception: " + e);
                            exception = e;
                            e.printStackTrace();
                            return true;
                        } catch (NullPointerException e) {
                            System.out.println("Exception: " + e);
                            exception = e;
                            e.printStackTrace();
                            return true;
                        } catch (Exception e) {
                            System.out.println("Exception: " + e);
                            exception = e;
                            e.printStackTrace();
                            return true;
                        }
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {

                    @Override
                    public void onResult(Boolean aBoolean) {
                        // A non-empty list takes priority over any error. Partial results, or
                        // items left from an earlier call, are reported as success even when this
                        // request failed.
                        if (UserActivity.userHighlightPOJOArrayList.size() != 0)
                            onExtractionComplete(UserActivity.userHighlightPOJOArrayList, showEmptyState);
                        else {
                            // Reached only with an empty list. A 404 seen by this extractor means
                            // login is required; otherwise the stored exception, possibly null,
                            // goes to onExtractionFail.
                            if (isLoginRequired)
                                onLoginRequired();
                            else
                                onExtractionFail(exception);
                        }
                    }
                }).create().start();

        return false;
    }

    /**
     * Repeats the fetch with MAX_ID appended and passes on the same always-false return value.
     */
    public boolean loadMore() {
        return getDownloadableUrls(true);
    }

}
