/*
 * Fetches a post page on a background job, turns it into an InstaPOJO and reports the outcome
 * through one of three abstract callbacks that a subclass supplies. The constructor starts
 * getDownloadableUrls. Its background action requests the page and parses it into instagramDoc. It
 * then collects carousel items with getAllNodeUrls, or falls back to the og meta tags for a single
 * item. Next it pulls mentions, hashtags and the first user name out of og:description and calls
 * getUserPhotoUrl. The finish action picks the callback from the shared fields instaPOJO,
 * isLoginRequired and exception, checked in that order. getUserPhotoUrl replaces instagramDoc with
 * the profile page, so every read of the post page has to come before that call.
 */
package com.zalridex.videodownloaderinstagram.Extractor;

import android.content.Context;
import android.util.Log;

import com.arasthel.asyncjob.AsyncJob;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class SmartInstagramExtractor2 {

    private String videoUrl;
    String imageUrl;
    String description;

    //GET data from URL
    private static final String USER_AGENT = "Instagram 9.5.2 (iPhone7,2; iPhone OS 9_3_3; en_US; en-US; scale=2.00; 750x1334) AppleWebKit/420+";
    private static final String USER_AGENT2 = "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36";
    private static final String REFERRER = "http://www.google.com";

    /**
     * Set only when the final request path is a login page; the finish action checks it only after
     * finding instaPOJO null.
     */
    boolean isLoginRequired = false;

    boolean result;

    /**
     * Holds the parsed post page until getUserPhotoUrl overwrites it with the profile page.
     */
    Document instagramDoc;


    Connection.Response response;

    /**
     * Holds the last exception caught by the background action and is handed to onExtractionFail.
     */
    Exception exception;
    ArrayList<NodePOJO> nodePOJOS;

    /**
     * Non-null only after a full extraction has reached its end, and the finish action tests it
     * before anything else.
     */
    InstaPOJO instaPOJO;

    private final Context mContext;

    /**
     * The fetch starts inside the constructor, so results come back only through the callbacks,
     * never as a return value. The fields it reads are assigned before it starts.
     */
    public SmartInstagramExtractor2(String url, Context mContext) {
        nodePOJOS = new ArrayList<>();
        this.mContext = mContext;
        getDownloadableUrls(url);
    }

    /**
     * Finds the inline script that assigns window._sharedData, strips the assignment prefix and
     * reads the carousel children from
     * entry_data.PostPage[0].graphql.shortcode_media.edge_sidecar_to_children.edges. Each edge
     * becomes one NodePOJO built from __typename and display_url. If the script is missing or the
     * post has no sidecar key, the parse or lookup throws, which is caught here, and an empty list
     * is returned. The caller reads an empty list as a single-item post.
     */
    private ArrayList<NodePOJO> getAllNodeUrls() {
        Elements scriptElements = instagramDoc.select("script[type=text/javascript]");
        Log.e("MyText", "scriptElements : " + scriptElements.size());

        // Only the script holding the shared data is used; empty if none is found
        String jsonData = "";
        for (int i = 0; i < scriptElements.size(); i++) {
            Log.e("MyText", "Inside loop");
            String scriptData = scriptElements.get(i).data();
            if (scriptData.contains("window._sharedData = ")) {
                jsonData = scriptData;
                break;
            }
        }

        jsonData = jsonData.replace("window._sharedData = ", "");

        Log.e("GGGGG", jsonData);
        ArrayList<NodePOJO> nodePOJOS = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);

            JSONArray jsonArray = jsonObject.getJSONObject("entry_data").getJSONArray("PostPage")
                    .getJSONObject(0).getJSONObject("graphql").getJSONObject("shortcode_media")
                    .getJSONObject("edge_sidecar_to_children").getJSONArray("edges");

            for (int i = 0; i < jsonArray.length(); i++) {
                String display_url = null;
                String typeName = null;
                // A missing field inside one edge is caught per item, so that item is still added
                // with a null type or URL and the later edges are still read.
                try {
                    display_url = jsonArray.getJSONObject(i).getJSONObject("node").getString("display_url");

                    typeName = jsonArray.getJSONObject(i).getJSONObject("node").getString("__typename");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nodePOJOS.add(new NodePOJO(typeName, display_url));
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        return nodePOJOS;
    }

    /**
     * Reads og:image into the imageUrl field; if the tag is absent, the field keeps its earlier
     * value, which is null on first use.
     */
    private String getImageUrl() {
        Element imageElement = instagramDoc.select("meta[property=og:image]").first();
        if (imageElement != null) {
            imageUrl = imageElement.attr("content");
        }
        return imageUrl;
    }

    /**
     * Fetches the profile page at instagram.com/<userName> through MrHelper.serviceUrl, stores it
     * in instagramDoc and returns its og:image content, or null when that tag is missing.
     */
    private String getUserPhotoUrl(String userName) {
        String userUrl = "https://www.instagram.com/" + userName;
        try {
            instagramDoc = Jsoup.connect(MrHelper.serviceUrl(userUrl))
                    .userAgent(USER_AGENT2).get();
        } catch (IOException e) {
            TST.log("Error : " + e.getMessage());
            e.printStackTrace();
        }

        String userPhotoUrl = null;
        Log.e("SSSSS", "userUrl : " + userUrl);
        Element userPhotoUrlElement = instagramDoc.select("meta[property=og:image]").first();

        if (userPhotoUrlElement != null) {
            userPhotoUrl = userPhotoUrlElement.attr("content");
            Log.e("SSSSS", "userPhotoUrl : " + userPhotoUrl);
        } else {
            Log.e("SSSSS", "userPhotoUrlElement NUll");
        }
        return userPhotoUrl;
    }

    /**
     * Builds and starts the background job and returns at once; the returned empty string carries
     * no result, which comes only through the callbacks.
     */
    public String getDownloadableUrls(final String url) {

        AsyncJob.AsyncAction<Boolean> video = new AsyncJob.AsyncAction<Boolean>() {
            @Override
            public Boolean doAsync() {

                try {

                    // Redirects are followed so that the final path can be checked for a login
                    // redirect, and ignoreContentType lets non-HTML replies reach execute.
                    Connection connection = Jsoup.connect(MrHelper.serviceUrl(url)).userAgent(USER_AGENT2).timeout(10000).followRedirects(true)
                            .ignoreContentType(true);
                    // Session cookies from SharePrefs are attached only when isInstagramUrl
                    // accepts the host, so requests to other hosts carry none.
                    if (isInstagramUrl(url)) {
                        connection.cookie("ds_user_id", SharePrefs.getInstance(mContext).getString(SharePrefs.USERID))
                                .cookie("sessionid", SharePrefs.getInstance(mContext).getString(SharePrefs.SESSIONID));
                    }
                    response = connection.execute();

                    if (response.statusCode() == 404) {
                        TST.log("404");
                        return false;
                    }

                    TST.log("StatusCode : " + response.statusCode());
                    // Uses the path after redirects: a post request that lands on /accounts/login/
                    // sets isLoginRequired and ends the action without a result.
                    String finalUrl = response.url().getPath();
                    TST.log("FinalUrl : " + finalUrl);

                    if (finalUrl.contains("accounts/login")) {
                        isLoginRequired = true;
                        return false;
                    }

                    instagramDoc = response.parse();

                    nodePOJOS = getAllNodeUrls();

                    // If og:type is absent, this stays without a type or URL yet is still added as
                    // the only item.
                    NodePOJO nodePOJO = new NodePOJO();

                    // Single post: take the media from the page's meta tags
                    if (nodePOJOS.size() == 0) {

                        Element typeElement = instagramDoc.select("meta[property=og:type]").first();
                        if (typeElement!=null){
                            String pageType = typeElement.attr("content");

                            // Any og:type that does not contain "photo" is taken as a video, and
                            // og:video is read; a page without og:video is taken as a photo.
                            if (pageType.contains("photo") || instagramDoc.select("meta[property=og:video]").first() == null) {
                                Element imageElement = instagramDoc.select("meta[property=og:image]").first();
                                nodePOJO.setType("GraphImage");
                                nodePOJO.setUrl(imageElement.attr("content"));
                            } else {
                                Element videoElement = instagramDoc.select("meta[property=og:video]").first();
                                nodePOJO.setType("GraphVideo");
                                nodePOJO.setUrl(videoElement.attr("content"));
                            }
                        }



                        nodePOJOS.add(nodePOJO);
                    }

                    TST.log("NodePOJOSize: " + nodePOJOS.size());

                    // The og:image preview becomes the thumbnail passed to InstaPOJO.
                    imageUrl = getImageUrl();

                    Element descriptionElement = instagramDoc.select("meta[property=og:description]").first();

                    String mentions = "";
                    String userName = null;
                    String userPhotoUrl = null;

                    if (descriptionElement != null) {
                        description = descriptionElement.attr("content");
                        if (description != null) {
                            // Both patterns take one word after the sign and allow spaces in
                            // between. For "Nice @ cat and @dog #sun", userName becomes "cat" and
                            // mentions becomes "@ cat\n@dog\n#sun\n". All mentions come first,
                            // then all hashtags, each followed by a newline.
                            final Pattern patternUserName = Pattern.compile("@\\s*(\\w+)");
                            final Matcher matcherUserName = patternUserName.matcher(description);

                            final Pattern patternHash = Pattern.compile("#\\s*(\\w+)");
                            final Matcher matcherHash = patternHash.matcher(description);

                            int userCount = 0;
                            while (matcherUserName.find()) {
                                if (userCount == 0) {
                                    userName = matcherUserName.group(1);
                                }
                                mentions = mentions + matcherUserName.group() + "\n";
                                userCount++;
                            }
                            while (matcherHash.find()) {
                                mentions = mentions + matcherHash.group() + "\n";
                            }
                        }
                    }

                    Log.e("JSOUPSMART", description + " = " + imageUrl);
                    // og:title takes priority as the stored description; only a blank title falls
                    // back to og:description.
                    description = instagramDoc.select("meta[property=og:title]").first().attr("content");

                    if (description != null && description.trim().length() == 0) {
                        description = instagramDoc.select("meta[property=og:description]").first().attr("content");
                    }

                    Log.e("SSSSS", "userName : " + userName);
                    if (userName == null) {
                        // When the description held no @mention, the user name comes from the
                        // ld+json author.alternateName with every "@" removed.
                        Element scriptElement = instagramDoc.select("script[type=application/ld+json]").first();

                        if (scriptElement != null) {

                            String scriptText = scriptElement.data();

                            Log.e("SSSSS", "scriptText : " + scriptText);

                            try {
                                JSONObject jsonObject = new JSONObject(scriptText);

                                userName = jsonObject.getJSONObject("author").getString("alternateName");
                                userName = userName.replace("@", "");

                            } catch (JSONException e) {
                                Log.e("SSSSS", "error message : " + e.getMessage());
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("SSSSS", "scriptElement : " + null);
                        }

                    }

                    if (userName != null) {
                        userPhotoUrl = getUserPhotoUrl(userName);
                    }

                    TST.log("userPhotoUrl: " + userPhotoUrl);
                    // mentions is "" when nothing matched, and userName and userPhotoUrl may be
                    // null here.
                    instaPOJO = new InstaPOJO(description, mentions, imageUrl, nodePOJOS, userName, userPhotoUrl);

                    return true;


                } catch (HttpStatusException e) {
                    // Every failure path leaves instaPOJO null and records the exception; the
                    // Boolean returned is not read by the finish action.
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
                        // Runs after doAsync. A 404 leaves instaPOJO null, isLoginRequired false
                        // and exception null, so onExtractionFail receives null.
                        if (instaPOJO != null) {
                            onExtractionComplete(instaPOJO);
                        } else if (isLoginRequired) {
                            onLoginRequired();
                        } else {
                            onExtractionFail(exception);
                        }
                    }
                })
                .create()
                .start();
        return "";
    }

    private static boolean isInstagramUrl(String url) {
        try {
            String host = new URI(url).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            return host.equals("instagram.com") || host.endsWith(".instagram.com");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Receives the finished result from the finish action; the two callbacks below cover the other
     * outcomes.
     */
    protected abstract void onExtractionComplete(InstaPOJO instaPOJO);

    protected abstract void onExtractionFail(Exception exception);

    protected abstract void onLoginRequired();


}
