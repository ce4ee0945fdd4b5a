/*
 * Fetches an Instagram post's JSON in the background with the session cookies stored in
 * SharePrefs, turns it into an InstaPOJO, and reports the outcome through three abstract callbacks
 * that a subclass implements. Construction starts the work at once. getDownloadableUrls builds an
 * AsyncJob whose background action fills the shared fields instaPOJO, nodePOJOS, description,
 * exception and isLoginRequired. Its finish action reads those fields to choose
 * onExtractionComplete, onLoginRequired or onExtractionFail. Two response shapes are parsed, one
 * under a graphql key and one under an items array. Each yields one NodePOJO per media item, a
 * caption, and a newline-separated list of mentions and hashtags.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.Database.UserHelper;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Extractor class
 * fetches the post JSON with the stored login cookies
 * and builds an InstaPOJO from it.
 */

public abstract class SmartInstagramExtractor {
    private static final String REFERRER = "http://www.google.com";
    private static final String USER_AGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    /**
     * Sent as the User-Agent header of the post request in getDownloadableUrls.
     */
    public static final String USER_AGENT2 = "python-requests/2.22.0";
    public static final String USER_AGENT3 = "Mozilla/5.0 (Linux; Android 10; SM-G970F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/75.0.3396.81 Mobile Safari/537.36";
    private static final String USER_AGENT4 = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";
    /**
     * Set only when parsing succeeds; the finish step treats a non-null value as success, whatever
     * the background action returned.
     */
    InstaPOJO instaPOJO;
    Document instagramDoc;
    String description;
    String imageUrl;
    /**
     * Last exception caught by the background action; it stays null when nothing was caught, so
     * the failure callback can receive null.
     */
    Exception exception;
    Connection.Response response;
    boolean result;
    /**
     * Set by a 404 HttpStatusException or by any exception that the more specific catches do not
     * handle; the finish step then checks the stored user id to choose between login and failure.
     */
    boolean isLoginRequired = false;
    /**
     * Media entries of the post in order; created once in the constructor, so every extraction run
     * on the same instance appends to this same list.
     */
    ArrayList<NodePOJO> nodePOJOS;

    private final Context mContext;


    /**
     * Starts the extraction immediately, so subclass callbacks can fire at any time after
     * construction; nodePOJOS is assigned first because the background action adds to it.
     */
    public SmartInstagramExtractor(String url, Context context) {
        nodePOJOS = new ArrayList<>();
        mContext = context;
        getDownloadableUrls(url);
    }


    private String videoUrl;

    /**
     * Returns an empty string at once; the real outcome arrives later through one of the abstract
     * callbacks.
     */
    public String getDownloadableUrls(String url) {

        new AsyncJob.AsyncJobBuilder<Boolean>()
                .doInBackground(new AsyncJob.AsyncAction<Boolean>() {
                    @Override
                    public Boolean doAsync() {

                        try {
                            try {
                                TST.log(url);

                                // The request goes to the URL that MrHelper.serviceUrl returns for
                                // the post url, with the stored user id and session id sent as the
                                // ds_user_id and sessionid cookies; ignoreContentType lets jsoup
                                // accept a JSON body, and the timeout is 10000 ms.
                                response = Jsoup.connect(MrHelper.serviceUrl(url))
                                        .userAgent(USER_AGENT2)
                                        .timeout(10000).followRedirects(true)
                                        .cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                        .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID))
                                        .ignoreContentType(true).execute();
                            } catch (HttpStatusException e) {
                                // A 404 raised as HttpStatusException counts as a login problem:
                                // the flag is set and the action ends without recording an
                                // exception, while other status errors are rethrown to the outer
                                // catch, which records them.
                                if (e.getStatusCode() == 404) {
                                    isLoginRequired = true;
                                    return false;
                                }
                                throw e;
                            }





                            int statusCode = response.statusCode();
                            TST.log("StatusCode : " + statusCode);

                            // Covers a 404 that arrives without an exception; onLoginRequired is
                            // called here inside the background action, and because
                            // isLoginRequired is not set, the finish step also calls
                            // onExtractionFail with the recorded exception.
                            if (statusCode == 404) {
                                TST.log("404");
                                onLoginRequired();
                                return false;
                            }
                            String responbody = response.body();
                            TST.longLog("DATA1", responbody);
                            // A body that is not JSON throws JSONException, which reaches the last
                            // catch and sets isLoginRequired.
                            JSONObject jsonObject = new JSONObject(responbody);
                            // First response shape: the post data sits under
                            // graphql.shortcode_media.
                            if (jsonObject.has("graphql")) {

                                JSONObject mainJsonObject = jsonObject.getJSONObject("graphql");

                                JSONObject items = mainJsonObject.getJSONObject("shortcode_media");

                                String code = items.getString("shortcode");
                                // The value is not kept, but a missing __typename key still throws
                                // JSONException and ends parsing through the general catch.
                                items.getString("__typename");
                                String displayUrl = items.getString("display_url");
                                String username = items.getJSONObject("owner").getString("username");
                                String name = items.getJSONObject("owner").getString("full_name");
                                String userId = items.getJSONObject("owner").getString("id");
                                String profilePicUrl = items.getJSONObject("owner").getString("profile_pic_url");

                                // Owner details go to UserHelper before any media is parsed, so
                                // they are passed even if a later step throws.
                                UserHelper.create(userId, username, name, profilePicUrl);
                                Log.e("TTTTT1", username);

                                String videoUrl = null;

                                // A single-video post carries video_url at the top level; it is
                                // used only when the post has no sidecar children.
                                if (items.has("video_url")) {
                                    videoUrl = items.getString("video_url");

                                }

                                // Sidecar posts produce one NodePOJO per child edge, holding the
                                // video URL for GraphVideo children and the display URL for every
                                // other type.
                                if (items.has("edge_sidecar_to_children")) {

                                    JSONArray edges = items.getJSONObject("edge_sidecar_to_children").getJSONArray("edges");

                                    for (int i = 0; i < edges.length(); i++) {
                                        String displayUrl1 = null;
                                        String type = null;
                                        String videoUrl1 = null;
                                        // If a child lacks a key, the values not yet read stay
                                        // null, the exception is printed and the loop goes on to
                                        // add the entry.
                                        try {
                                            displayUrl1 = edges.getJSONObject(i).getJSONObject("node").getString("display_url");
                                            type = edges.getJSONObject(i).getJSONObject("node").getString("__typename");

                                            if (type.equals("GraphVideo")) {
                                                videoUrl1 = edges.getJSONObject(i).getJSONObject("node").getString("video_url");

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (type.equals("GraphVideo")) {
                                            nodePOJOS.add(new NodePOJO(type, videoUrl1));

                                        } else {
                                            nodePOJOS.add(new NodePOJO(type, displayUrl1));
                                        }


                                    }


                                } else {
                                    // Without children exactly one entry is added: a post with
                                    // video_url gives (GraphVideo, that URL), and one without
                                    // gives (GraphImage, display_url).
                                    if (videoUrl != null) {
                                        nodePOJOS.add(new NodePOJO("GraphVideo", videoUrl));
                                    } else {
                                        nodePOJOS.add(new NodePOJO("GraphImage", displayUrl));
                                    }

                                }

                                // Starts as empty text, so a post with no caption edge still gets
                                // a description; the lookup exception is printed and ignored.
                                String desc = "";
                                try {
                                    desc = items.getJSONObject("edge_media_to_caption").getJSONArray("edges").getJSONObject(0).getJSONObject("node").getString("text");
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                String hashTags = null;
                                if (desc != null) {
                                    description = desc;
                                    if (description != null) {

                                        // group() returns the whole match, so any whitespace after
                                        // the sign is kept, as in "@ ann".
                                        final Matcher userMatcher = Pattern.compile("@\\s*(\\w+)")
                                                .matcher(description);

                                        final Matcher hashTagsMatcher = Pattern.compile("#\\s*(\\w+)")
                                                .matcher(description);


                                        // Mentions are appended first, then hashtags, each
                                        // followed by a newline, and hashTags stays null when
                                        // nothing matches; for example the caption "Hi @ann #sun
                                        // #sea" gives @ann, #sun and #sea, each on its own line.
                                        while (userMatcher.find()) {
                                            if (hashTags == null) {
                                                hashTags = userMatcher.group() + "\n";
                                            } else {
                                                hashTags = hashTags + userMatcher.group() + "\n";
                                            }
                                        }


                                        while (hashTagsMatcher.find()) {
                                            if (hashTags == null) {
                                                hashTags = hashTagsMatcher.group() + "\n";
                                            } else {
                                                hashTags = hashTags + hashTagsMatcher.group() + "\n";
                                            }
                                        }


                                    }
                                }

                                Log.e("TTTTT", username);
                                // displayUrl is the post-level image, kept apart from the per-item
                                // URLs in nodePOJOS.
                                instaPOJO = new InstaPOJO(description, hashTags, displayUrl, nodePOJOS, username, profilePicUrl);
                                instaPOJO.setCode(code);
                                return true;

                            } else {

                                TST.log("DATA4", "Second");
                                // Second response shape: the first element of an items array; a
                                // body with neither graphql nor items throws JSONException into
                                // the general catch.
                                JSONObject items = jsonObject.getJSONArray("items").getJSONObject(0);
                                String displayUrl = "";
                                String code = items.getString("code");
                                String productType = items.getString("product_type");
                                // Carousel containers take their display URL from the first
                                // carousel item below, so the top-level first candidate is read
                                // only for other product types.
                                if (!productType.equals("carousel_container")) {
                                    displayUrl = items.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url");
                                }


                                String username = items.getJSONObject("user").getString("username");
                                String name = items.getJSONObject("user").getString("full_name");
                                // In this shape the owner's id is read from pk.
                                String userId = items.getJSONObject("user").getString("pk");
                                String profilePicUrl = items.getJSONObject("user").getString("profile_pic_url");

                                UserHelper.create(userId, username, name, profilePicUrl);
                                Log.e("TTTTT1", username);


                                String videoUrl = null;
                                // Clips always take the first video_versions URL and are typed
                                // GraphVideo below.
                                if (productType.equals("clips")) {

                                    videoUrl = items.getJSONArray("video_versions").getJSONObject(0).getString("url");


                                }
                                String type = "GraphImage";

                                Log.e("DATA4", productType);
                                // Other types outside clips become GraphVideo only if a url is
                                // read from the first video_versions entry; otherwise they stay
                                // GraphImage.
                                if (!productType.equals("clips")) {

                                    if (items.has("video_versions")) {

                                        JSONArray video_versions = items.getJSONArray("video_versions");
                                        try {
                                            videoUrl = video_versions.getJSONObject(0).getString("url");

                                            type = "GraphVideo";

                                        } catch (Exception e) {
                                            e.printStackTrace();

                                        }


                                    }
                                } else {
                                    type = "GraphVideo";
                                }


                                // Exactly one branch adds entries: one per carousel item, or a
                                // single entry for a clip, a video or an image.
                                if (productType.equals("carousel_container")) {

                                    JSONArray carousel_media = items.getJSONArray("carousel_media");


                                    for (int i = 0; i < carousel_media.length(); i++) {
                                        String displayUrl1 = null;
                                        String videoUrl1 = null;
                                        String itemType = null;

                                        try {
                                            // Each carousel item counts as an image unless it has
                                            // video_versions, in which case its first video URL is
                                            // used; item 0's image also becomes the post display
                                            // URL, so a three-item carousel sets displayUrl from
                                            // item 0 and adds three entries.
                                            displayUrl1 = carousel_media.getJSONObject(i)
                                                    .getJSONObject("image_versions2")
                                                    .getJSONArray("candidates")
                                                    .getJSONObject(0)
                                                    .getString("url");
                                            if (i == 0) {
                                                displayUrl = displayUrl1;
                                            }
                                            itemType = "GraphImage";


                                            if (carousel_media.getJSONObject(i).has("video_versions")) {
                                                videoUrl1 = carousel_media.getJSONObject(i)
                                                        .getJSONArray("video_versions")
                                                        .getJSONObject(0)
                                                        .getString("url");
                                                itemType = "GraphVideo";
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (itemType.equals("GraphVideo")) {
                                            nodePOJOS.add(new NodePOJO(itemType, videoUrl1));

                                        } else {
                                            nodePOJOS.add(new NodePOJO(itemType, displayUrl1));
                                        }


                                    }
                                } else if (productType.equals("clips")) {

                                    nodePOJOS.add(new NodePOJO(type, videoUrl));

                                } else if (type.equals("GraphVideo")) {
                                    nodePOJOS.add(new NodePOJO(type, videoUrl));
                                } else {
                                    nodePOJOS.add(new NodePOJO(type, displayUrl));
                                }


                                String desc = "";
                                try {
                                    // The caption lives under caption.text in this shape; a
                                    // missing or null caption object throws and leaves desc empty.
                                    desc = items.getJSONObject("caption").getString("text");
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                                String hashTags = null;
                                if (desc != null) {
                                    description = desc;
                                    if (description != null) {

                                        final Matcher userMatcher = Pattern.compile("@\\s*(\\w+)")
                                                .matcher(description);

                                        final Matcher hashTagsMatcher = Pattern.compile("#\\s*(\\w+)")
                                                .matcher(description);


                                        // Same mention-then-hashtag accumulation as in the graphql
                                        // branch.
                                        while (userMatcher.find()) {
                                            if (hashTags == null) {
                                                hashTags = userMatcher.group() + "\n";
                                            } else {
                                                hashTags = hashTags + userMatcher.group() + "\n";
                                            }
                                        }


                                        while (hashTagsMatcher.find()) {
                                            if (hashTags == null) {
                                                hashTags = hashTagsMatcher.group() + "\n";
                                            } else {
                                                hashTags = hashTags + hashTagsMatcher.group() + "\n";
                                            }
                                        }


                                    }
                                }

                                Log.e("TTTTT", username);
                                // Success depends only on instaPOJO being set here; the finish
                                // step does not read the true return value.
                                instaPOJO = new InstaPOJO(description, hashTags, displayUrl, nodePOJOS, username, profilePicUrl);
                                instaPOJO.setCode(code);
                                return true;

                            }

                        } catch (HttpStatusException e) {
                            exception = e;
                            e.printStackTrace();
                        } catch (IOException ex) {
                            System.out.println("Exception: " + ex);
                            exception = ex;
                            ex.printStackTrace();
                        } catch (NullPointerException ex) {
                            System.out.println("Exception: " + ex);
                            exception = ex;
                            ex.printStackTrace();
                        } catch (Exception e) {
                            isLoginRequired = true;
                            System.out.println("Exception: " + e);
                            exception = e;
                            e.printStackTrace();
                        }
                        // Reached after any caught exception; the value plays no part in choosing
                        // the outcome.
                        return true;
                    }
                }).doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {


                        // Outcome order: a built instaPOJO means complete. Otherwise a set login
                        // flag with no stored user id, null or empty, means login required. Every
                        // other case reports failure with the recorded exception, which may be
                        // null.
                        if (instaPOJO != null) {
                            onExtractionComplete(instaPOJO);

                        } else {

                            // A login flag with a non-empty stored user id is reported as a
                            // failure rather than a login request.
                            if (isLoginRequired) {
                                String userId = SharePrefs.getInstance(mContext).getString(SharePrefs.USERID);
                                if(userId==null){

                                    onLoginRequired();
                                }else if(userId.equals("")) {
                                    onLoginRequired();

                                }else{
                                    onExtractionFail(exception);

                                }

                            } else {
                                onExtractionFail(exception);

                            }

                        }


                    }
                }).create().start();
        // This return value carries no result; callers must wait for a callback.
        return "";
    }

    /**
     * Called when a login session is needed; a 404 status can trigger it from inside the
     * background action as well as from the finish step.
     */
    protected abstract void onLoginRequired();

    /**
     * Receives the parsed post; the finish step calls it only when the background action built
     * instaPOJO.
     */
    protected abstract void onExtractionComplete(InstaPOJO instaPOJO);

    /**
     * Receives the recorded exception, or null when the failure came without one.
     */
    protected abstract void onExtractionFail(Exception e);
}
