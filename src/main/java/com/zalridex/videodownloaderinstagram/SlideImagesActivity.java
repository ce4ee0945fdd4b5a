/*
 * Shows one post's media full-screen. With a post_id extra it reads the downloaded files and post
 * row from the database; without one it shows the remote item held in the static POJO field that
 * matches CONTENT_TYPE. For carousel posts it first fetches the carousel nodes over the network.
 * The download button hands the item to MrHelper, marks the matching entry in the shared list of
 * UserActivity or ReelsMediaActivity, and posts a sticky refresh event. A once-per-second
 * main-thread poll then reads download progress from the database and switches the screen to the
 * local files when the post completes or fails.
 */
package com.zalridex.videodownloaderinstagram;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.Adapters.SliderAdapterExample;
import com.zalridex.videodownloaderinstagram.Events.NotifyDataSetChangedEvent;
import com.zalridex.videodownloaderinstagram.Extractor.SmartInstagramExtractor;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SlideImagesActivity extends AppCompatActivity {

    FrameLayout ll_preview;
    /**
     * Rows of downloaded files for the shown post. This stays null until onCreate gets a post_id
     * or the poll sees a finished download; share and repost index it by slider page.
     */
    List<DownloadsTable> downloadsArrayList;
    PostTable postTable;
    /**
     * Name of the list screen to refresh, set by the download click. The poll reuses it when a
     * single-file download completes.
     */
    String eventName;
    ProgressBar pb_activity_slide_images;
    private ProgressBar preview_pb_activity_slide_images_progress_bar;
    private LinearLayout ll_activity_slide_images_caption;
    LinearLayout ll_activity_slide_images_extra_buttons, ll_activity_slide_images_download;
    ImageView imageView, iv_activity_slide_images_copy_hashtags, iv_activity_slide_images_copy_caption, imgv_activity_slide_images_download;
    TextView tv_activity_slide_images_caption;
    private TextView tv_activity_slide_images_unfold;
    /**
     * Flipped on each tap of the unfold label. When it is true, the next tap collapses the caption
     * back to 2 lines.
     */
    private boolean expanded = false;
    /**
     * Value of the CONTENT_TYPE extra: "USER_POST", "USER_STORY" or "USER_REELS_MEDIA" selects
     * which static POJO is read. The download and play setup call equals on it, so it must be
     * non-null whenever those buttons are enabled.
     */
    private String contentType;
    private ImageView imgv_activity_slide_images_play;
    /**
     * Database id of a locally stored post; -1 means the screen shows a remote, not-yet-downloaded
     * item.
     */
    private int post_id;
    private String videoUrl;
    SliderView sliderView;
    private DownloadsTable downloadsTable;
    /**
     * Set only by slider indicator taps, to either a local file path or a carousel node URL.
     */
    private String filepath;
    private boolean showDownloadButton;
    /**
     * The launching screen must set these static fields before starting the activity; only the one
     * matching contentType is read.
     */
    public static UserPostPOJO userPostPOJO;
    public static UserStoryPOJO userStoryPOJO;
    public static UserReelsMediaPOJO userReelsMediaPOJO;
    /**
     * Row returned by the MrHelper download call; the poll reads its id on every tick, so it must
     * be set before polling starts.
     */
    private PostTable currentPostTable;
    private NodePOJO currentNodePOJO;
    /**
     * Both stay null until a download starts, which is why onBackPressed and onDestroy check
     * timerHandler before cancelling.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Reset to 0 per download and incremented each tick.
     */
    private int loop = 0;
    private TextView preview_tv_activity_slide_images_percent;
    private String mUrl;

    /**
     * Returns the downloaded flag of whichever static POJO matches contentType; any other type
     * reports false, so the download row stays visible.
     */
    private boolean checkIfContentDownloaded() {
        if (contentType.equals("USER_POST")) {
            return userPostPOJO.isDownloaded();
        }

        if (contentType.equals("USER_STORY")) {
            return userStoryPOJO.isDownloaded();
        }

        if (contentType.equals("USER_REELS_MEDIA")) {
            return userReelsMediaPOJO.isDownloaded();
        }

        return false;
    }

    private void fetchNodePOJOArrayList() {

        imageView.setVisibility(View.GONE);
        ll_activity_slide_images_download.setVisibility(View.GONE);
        pb_activity_slide_images.setVisibility(View.VISIBLE);
        mUrl = "https://www.instagram.com/p/" + userPostPOJO.getCode() + "/";
        String urlWithApi = mUrl + "?__a=1";

        // Results arrive only through these overrides. Login-required and failure hide the
        // progress bar and say so; the download row stays hidden.
        SmartInstagramExtractor smartInstagramExtractor = new SmartInstagramExtractor(urlWithApi, this) {
            @Override
            protected void onExtractionComplete(InstaPOJO instaPOJO) {
                pb_activity_slide_images.setVisibility(View.GONE);
                // Back clears userPostPOJO, so a fetch that ends after it finds no entry (-1) and
                // leaves the closed screen alone. The list entry is updated so that the list and
                // this screen hold the same fetched carousel nodes.
                int index = UserActivity.userPostPOJOArrayList.indexOf(userPostPOJO);
                if (index == -1) {
                    return;
                }
                UserActivity.userPostPOJOArrayList.get(index).setNodePOJOArrayList(instaPOJO.getNodePOJOS());
                // Rebinds the static field to the list's own element, so that later indexOf
                // lookups and downloaded-flag writes in the download click hit the same object.
                userPostPOJO = UserActivity.userPostPOJOArrayList.get(index);
                // Passing null for the downloads list makes setUpSliderView feed the fetched nodes
                // to the adapter.
                setUpSliderView(null, instaPOJO.getNodePOJOS());
                // The download row appears only once the nodes are in place.
                ll_activity_slide_images_download.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onLoginRequired() {
                pb_activity_slide_images.setVisibility(View.GONE);
                TST.normal("Not Logged In");
            }

            @Override
            protected void onExtractionFail(Exception ex) {
                pb_activity_slide_images.setVisibility(View.GONE);
                TST.normal("Detect failed: Instagram server is unstable, please try again later");
            }

        };
    }

    /**
     * Assumes the intent carries an extras bundle. Missing keys default to -1, false and null.
     */
    private void getIntentData() {
        post_id = getIntent().getExtras().getInt("post_id", -1);
        showDownloadButton = getIntent().getExtras().getBoolean("SHOW_DOWNLOAD_BUTTON", false);
        contentType = getIntent().getExtras().getString("CONTENT_TYPE", null);
    }

    /**
     * A null post row hides the whole caption block. Otherwise the caption text is hidden first
     * and shown again only for a non-blank description. A blank description also hides the
     * copy-caption button and the block, while a null description leaves the block as it was. The
     * copy-hashtags button is hidden when the hashtags are null or blank.
     */
    private void setCaptionAndHashtags() {

        if (postTable == null) {
            ll_activity_slide_images_caption.setVisibility(View.GONE);
            return;
        }

        tv_activity_slide_images_caption.setVisibility(View.GONE);
        if (postTable.getDescription() != null) {
            if (postTable.getDescription().trim().length() == 0) {
                iv_activity_slide_images_copy_caption.setVisibility(View.GONE);
                ll_activity_slide_images_caption.setVisibility(View.GONE);
            } else {
                tv_activity_slide_images_caption.setText(postTable.getDescription());
                tv_activity_slide_images_caption.setVisibility(View.VISIBLE);
                ll_activity_slide_images_caption.setVisibility(View.VISIBLE);
            }
        }

        if (postTable.getHashTags() == null) {
            iv_activity_slide_images_copy_hashtags.setVisibility(View.GONE);
        } else {
            if (postTable.getHashTags().trim().length() == 0) {
                iv_activity_slide_images_copy_hashtags.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the caption text when the description is non-blank and (re)binds the unfold label's
     * click listener. It runs from onCreate and again when the poll sees a finished download.
     * Because expanded is a field, the fold state carries over between calls.
     */
    private void setTextFoldUnfold() {

        if (postTable != null) {
            TST.log(postTable.getDescription() + " : Description");
            if (postTable.getDescription() != null) {
                if (postTable.getDescription().trim().length() > 0) {
                    tv_activity_slide_images_caption.setText(postTable.getDescription());
                }
            }
        } else {
            ll_activity_slide_images_caption.setVisibility(View.GONE);
        }

        tv_activity_slide_images_unfold = findViewById(R.id.tv_activity_slide_images_unfold);
        tv_activity_slide_images_unfold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between 2 and 100 visible lines and sets the label to the action the
                // next tap will take.
                if (expanded) {
                    tv_activity_slide_images_caption.setMaxLines(2);
                    tv_activity_slide_images_unfold.setText("Unfold");
                } else {
                    tv_activity_slide_images_caption.setMaxLines(100);
                    tv_activity_slide_images_unfold.setText("Fold");
                }
                expanded = !expanded;
            }
        });
        tv_activity_slide_images_unfold.setVisibility(View.VISIBLE);

    }

    /**
     * When the button is enabled, the row is hidden with a toast if the item is already
     * downloaded. The click listener is attached either way.
     */
    private void setUpDownloadButton(boolean showDownloadButton) {
        if (showDownloadButton) {

            if (checkIfContentDownloaded()) {
                TST.normal("Already Downloaded");
                ll_activity_slide_images_download.setVisibility(View.GONE);
            } else {
                ll_activity_slide_images_download.setVisibility(View.VISIBLE);
            }

            imgv_activity_slide_images_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Stays false when contentType matches none of the three types; then there is
                    // no toast and no polling.
                    boolean isDownloadInputValid = false;

                    if (contentType.equals("USER_POST")) {
                        isDownloadInputValid = true;
                        eventName = "UserPostFragment";
                        // Same post page URL form as fetchNodePOJOArrayList, without the query
                        // suffix.
                        String url = "https://www.instagram.com/p/" + userPostPOJO.getCode() + "/";
                        currentPostTable = MrHelper.downloadSingleUserPostPOJO(userPostPOJO, url, SlideImagesActivity.this);
                        //set downloaded true in current clicked
                        int index = UserActivity.userPostPOJOArrayList.indexOf(userPostPOJO);
                        UserActivity.userPostPOJOArrayList.get(index).setDownloaded(true);
                        // Posted as sticky, so a subscriber that registers after this post still
                        // receives the latest event of this type.
                        EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent(eventName));
                    } else if (contentType.equals("USER_STORY")) {
                        isDownloadInputValid = true;
                        eventName = "UserStoriesFragment";
                        currentPostTable = MrHelper.downloadSingleUserStoryPOJO(userStoryPOJO);
                        //set downloaded true in current clicked
                        int index = UserActivity.userStoryPOJOArrayList.indexOf(userStoryPOJO);
                        UserActivity.userStoryPOJOArrayList.get(index).setDownloaded(true);
                        EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent(eventName));
                    } else if (contentType.equals("USER_REELS_MEDIA")) {
                        isDownloadInputValid = true;
                        eventName = "UserReelsMediaFragment";
                        // Passes the literal "title" and the name and picture of
                        // UserActivity.SELECTED_USER along with the reel item.
                        currentPostTable = MrHelper.downloadSingleUserReelsMediaPOJO(userReelsMediaPOJO, "title", UserActivity.SELECTED_USER.getUserName(), UserActivity.SELECTED_USER.getProfilePicUrl());
                        //set downloaded true in current clicked
                        int index = ReelsMediaActivity.userReelsMediaPOJOArrayList.indexOf(userReelsMediaPOJO);
                        ReelsMediaActivity.userReelsMediaPOJOArrayList.get(index).setDownloaded(true);
                        EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent(eventName));
                    }


                    // Hiding the row stops a second press, and polling starts only after
                    // currentPostTable has been set by one of the branches above.
                    if (isDownloadInputValid) {
                        TST.normal("Downloading started");
                        ll_activity_slide_images_download.setVisibility(View.GONE);
                        postNotifyDownloadingDataChanged();
                    }


                }
            });

        } else {
            ll_activity_slide_images_download.setVisibility(View.GONE);
        }
    }

    /**
     * Reads SHOW_VIDEO_PLAY_BUTTON. When it is true, the play icon is shown and the main image
     * becomes the tap target that opens the player. The video URL is chosen from the static POJO
     * for contentType at setup time.
     */
    private void setUpPlayVideo() {
        boolean showVideoPlayButton = getIntent().getExtras().getBoolean("SHOW_VIDEO_PLAY_BUTTON", false);
        if (showVideoPlayButton) {
            imgv_activity_slide_images_play.setVisibility(View.VISIBLE);
            if (imgv_activity_slide_images_play.getVisibility() == View.VISIBLE) {

                videoUrl = "";

                if (contentType.equals("USER_POST")) {
                    videoUrl = userPostPOJO.getVideoUrl();
                } else if (contentType.equals("USER_STORY")) {
                    videoUrl = userStoryPOJO.getVideoUrl();
                } else if (contentType.equals("USER_REELS_MEDIA")) {
                    videoUrl = userReelsMediaPOJO.getVideoUrl();
                }

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // At tap time, looks up a download row by the video URL. A completed row
                        // plays the local file; otherwise the remote URL is passed to the player.
                        DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(videoUrl);
                        String playURL = videoUrl;

                        if (downloadsTable != null) {
                            if (downloadsTable.isCompleted()) {
                                playURL = downloadsTable.getPath();
                            }
                        }

                        Intent i = new Intent(SlideImagesActivity.this, NewVideoPlayer2Activity.class);
                        i.putExtra("videofilename", playURL);
                        // -1 tells the player there is no associated post row.
                        i.putExtra("post_id", -1);
                        startActivity(i);
                    }
                });
            }
        }
    }

    /**
     * Shows the single image and hides the slider. A local path is decoded to a bitmap only if the
     * file exists; otherwise the view keeps whatever it showed before. A null path means a remote
     * item: the extra buttons (copy, share, repost), which read local rows, are hidden and Glide
     * loads the URL.
     */
    private void setUpSingleImageView(String filepath, String imgUrl) {
        imageView.setVisibility(View.VISIBLE);
        sliderView.setVisibility(View.GONE);

        if (filepath != null) {
            File imgfile = new File(filepath);
            if (imgfile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
                imageView.setImageBitmap(myBitmap);
            }
        } else {
            ll_activity_slide_images_extra_buttons.setVisibility(View.GONE);
            Glide.with(this).load(imgUrl).into(imageView);
        }

    }

    /**
     * Builds a fresh adapter on each call. A non-null downloads list takes precedence; otherwise
     * the node list is used. Auto cycle and the infinite adapter are turned off, so pages change
     * only by swiping and stop at the last one.
     */
    private void setUpSliderView(List<DownloadsTable> downloadsArrayList, ArrayList<NodePOJO> nodePOJOArrayList) {
        imageView.setVisibility(View.GONE);
        sliderView.setVisibility(View.VISIBLE);

        SliderAdapterExample sliderAdapterExample = new SliderAdapterExample(this);

        if (downloadsArrayList != null) {
            sliderAdapterExample.renewItems(downloadsArrayList);
        } else {
            sliderAdapterExample.renewItems(null, nodePOJOArrayList);
        }

        sliderView.setSliderAdapter(sliderAdapterExample);

        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation by using IndicatorAnimationType. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setAutoCycle(false);
        sliderView.setInfiniteAdapterEnabled(false);


        // An indicator tap records the tapped item and its path or URL. Share and repost do not
        // use these and read the current page position instead.
        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {

                if (downloadsArrayList != null) {
                    downloadsTable = downloadsArrayList.get(position);
                    filepath = downloadsTable.getPath();
                } else {
                    currentNodePOJO = nodePOJOArrayList.get(position);
                    filepath = currentNodePOJO.getUrl();
                }

            }
        });


    }

    /**
     * Must run right after setContentView and before any other setup method, since all of them use
     * these view fields. The preview progress starts at 0.
     */
    private void setUpViews() {
        pb_activity_slide_images = findViewById(R.id.pb_activity_slide_images);
        ll_activity_slide_images_caption = findViewById(R.id.ll_activity_slide_images_caption);
        ll_activity_slide_images_extra_buttons = findViewById(R.id.ll_activity_slide_images_extra_buttons);
        iv_activity_slide_images_copy_hashtags = findViewById(R.id.iv_activity_slide_images_copy_hashtags);
        iv_activity_slide_images_copy_caption = findViewById(R.id.iv_activity_slide_images_copy_caption);
        ll_activity_slide_images_download = findViewById(R.id.ll_activity_slide_images_download);
        imgv_activity_slide_images_download = findViewById(R.id.imgv_activity_slide_images_download);
        imgv_activity_slide_images_play = findViewById(R.id.imgv_activity_slide_images_play);
        tv_activity_slide_images_caption = findViewById(R.id.tv_activity_slide_images_caption);
        ll_preview = findViewById(R.id.ll_preview);
        preview_pb_activity_slide_images_progress_bar = findViewById(R.id.preview_pb_activity_slide_images_progress_bar);
        preview_tv_activity_slide_images_percent = findViewById(R.id.preview_tv_activity_slide_images_percent);
        preview_pb_activity_slide_images_progress_bar.setProgress(0);

        sliderView = findViewById(R.id.imageSlider);
        imageView = findViewById(R.id.imageView);

    }

    /**
     * Clearing userPostPOJO makes a fetch that finishes later find index -1 and leave the screen
     * alone. The progress poll is cancelled only if a download started it.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        userPostPOJO = null;

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            finish();
        }

    }

    /**
     * Has the public View-argument signature of an XML onClick handler and just delegates to
     * onBackPressed.
     */
    public void onBackPressedByUser(View view) {
        onBackPressed();
    }

    /**
     * Reloads the post row by post_id at click time, so a row must exist for that id. Null and
     * blank descriptions give the same toast.
     */
    public void onClickCopyCaption(View view) {

        PostTable postTable = DatabaseHelper.getSinglePostItem(post_id);

        if (postTable.getDescription() == null) {
            TST.normal("No caption available");
            return;
        }

        if (postTable.getDescription().trim().length() == 0) {
            TST.normal("No caption available");
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // "Caption Copied" is the clip's label; the description is the copied text.
        ClipData clip = ClipData.newPlainText("Caption Copied", postTable.getDescription());
        clipboard.setPrimaryClip(clip);
        TST.normal("Caption Copied");
    }

    /**
     * Works like onClickCopyCaption, but for the hashtags field.
     */
    public void onClickCopyHashtags(View view) {

        PostTable postTable = DatabaseHelper.getSinglePostItem(post_id);


        if (postTable.getHashTags() == null) {
            TST.normal("No Hashtags available");
            return;
        }

        if (postTable.getHashTags().trim().length() == 0) {
            TST.normal("No Hashtags available");
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("Hashtags Copied", postTable.getHashTags());
        clipboard.setPrimaryClip(clip);
        TST.normal("Hashtags Copied");
    }

    /**
     * Tries the Instagram app first by pinning the package. An ActivityNotFoundException falls
     * back to any app that handles the URL.
     */
    public void onClickOpenPage(View view) {

        PostTable postTable = DatabaseHelper.getSinglePostItem(post_id);
        Uri uri = Uri.parse(postTable.getUrl());
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(postTable.getUrl())));
        }

    }

    /**
     * If Instagram has a launch intent, sends the current file straight to it; otherwise opens its
     * store listing.
     */
    public void onClickRepost(View view) {

        PackageManager manager = this.getPackageManager();

        Intent checkForInsta = manager.getLaunchIntentForPackage("com.instagram.android");

        if (checkForInsta != null) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            DownloadsTable downloadsTable;

            // With one row the single image view is showing and the slider position is not used;
            // otherwise the current slider page picks the row.
            if (downloadsArrayList.size() == 1) {
                downloadsTable = downloadsArrayList.get(0);
            } else {
                downloadsTable = downloadsArrayList.get(sliderView.getCurrentPagePosition());
            }

            if (downloadsTable.getType().equals("video")) {
                shareIntent.setType("video/*");
            } else {
                shareIntent.setType("image/*");
            }

            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The FileProvider authority is the package name plus ".provider" and must match the
            // authority the app declares for its provider.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(downloadsTable.getPath())));
            shareIntent.setPackage("com.instagram.android");
            startActivity(shareIntent);

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }

    }

    /**
     * Picks the file the same way as onClickRepost but leaves the target app open. The Instagram
     * install check still gates the share, and falls back to the store listing.
     */
    public void onClickShare(View view) {

        PackageManager manager = this.getPackageManager();
        Intent checkForInsta = manager.getLaunchIntentForPackage("com.instagram.android");


        if (checkForInsta != null) {

            // The null initializer is always overwritten by one of the branches below.
            DownloadsTable downloadsTable = null;

            if (downloadsArrayList.size() == 1) {
                downloadsTable = downloadsArrayList.get(0);
            } else {
                downloadsTable = downloadsArrayList.get(sliderView.getCurrentPagePosition());
            }

            if (downloadsTable != null) {
                Uri uri;
                uri = FileProvider.getUriForFile(
                        this, getApplicationContext()
                                .getPackageName() + ".provider", new File(downloadsTable.getPath()));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                if (downloadsTable.getType().equals("video")) {
                    shareIntent.setType("video/*");
                } else {
                    shareIntent.setType("image/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request and the fullscreen flags are applied before setContentView, as
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_slide_images);
        setUpViews();

        getIntentData();
        // Download and play buttons are wired before the image source is chosen, so they read only
        // the intent data and the static POJOs.
        setUpDownloadButton(showDownloadButton);
        setUpPlayVideo();

        boolean showSingleImage = true;


        // A local post with one file shows it directly; several files go to the slider.
        if (post_id != -1) {
            showSingleImage = false;
            postTable = DatabaseHelper.getSinglePostItem(post_id);
            downloadsArrayList = DatabaseHelper.getMultiDownloadItems(post_id);
            if (downloadsArrayList.size() == 1) { //if there is single downloaded file
                downloadsTable = downloadsArrayList.get(0);
                setUpSingleImageView(downloadsTable.getPath(), null);
            } else {  //else if there are multiple downloaded files
                // Hidden because the files are already stored locally.
                ll_activity_slide_images_download.setVisibility(View.GONE);
                setUpSliderView(downloadsArrayList, null);
            }
        } else {
            // Remote path: only USER_POST items whose product type is "carousel_container" fetch
            // nodes; every other item shows the single image_url extra.
            if (getIntent().getExtras().getString("CONTENT_TYPE") != null) {
                if (getIntent().getExtras().getString("CONTENT_TYPE").equals("USER_POST")) {
                    if (userPostPOJO.getProductType().equals("carousel_container")) { //if not fetched fetch and if fetched show all cards
                        showSingleImage = false;
                        ll_activity_slide_images_extra_buttons.setVisibility(View.GONE);
                        fetchNodePOJOArrayList();
                    }
                }
            }

            if (showSingleImage) {  //if there is single non downloaded file
                setUpSingleImageView(null, getIntent().getExtras().getString("image_url"));
            }
        }
        // The caption steps run last, after postTable may have been loaded above; in the remote
        // case it is still null, so the caption block is hidden.
        setTextFoldUnfold();

        setCaptionAndHashtags();
    }

    @Override
    protected void onDestroy() {
        // Stops the progress polling, so it no longer touches this screen's views.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    /**
     * Shows the preview panel, creates a main-looper handler and runs the tick after 1000 ms. Each
     * tick re-reads the post row; it stops on a missing row, switches to the local view on
     * complete or failed, and otherwise updates the progress and posts itself again after 1000 ms.
     */
    public void postNotifyDownloadingDataChanged() {
        ll_preview.setVisibility(View.VISIBLE);
        timerHandler = new Handler(Looper.getMainLooper());
        loop = 0;
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                loop++;
                Log.e("PREVIEW", "Post ID " + currentPostTable.getId());
                PostTable postTable = DatabaseHelper.getSinglePostItem(currentPostTable.getId());

                // A missing row ends polling without changing the preview.
                if (postTable == null) {
                    timerHandler.removeCallbacks(timerRunnable);
                    return;
                }

                PostPOJO postPOJO = postTable.toPostPOJO();

                Log.e("PREVIEW", "Post ID " + postPOJO.isCompleted());
                // Either outcome hides the preview and loads whatever files the database now lists
                // for the post.
                if (postPOJO.isCompleted() || postPOJO.isFailed()) {
                    ll_preview.setVisibility(View.GONE);
                    preview_pb_activity_slide_images_progress_bar.setVisibility(View.GONE);
                    preview_tv_activity_slide_images_percent.setVisibility(View.GONE);

                    // This branch does not post itself again, so polling ends here.
                    timerHandler.removeCallbacks(this);

                    // Adopting the stored post and its id lets copy, share, repost and the caption
                    // methods work as if the screen had been opened with a post_id.
                    SlideImagesActivity.this.postTable = postTable;
                    post_id = postTable.getId();
                    downloadsArrayList = DatabaseHelper.getMultiDownloadItems(postTable.getId());

                    ll_activity_slide_images_extra_buttons.setVisibility(View.VISIBLE);

                    if (downloadsArrayList.size() == 1) { //if there is single downloaded file
                        downloadsTable = downloadsArrayList.get(0);

                        // For a video, the stored thumbnail path is shown as the image.
                        if (downloadsTable.getType().equals("video")) {
                            setUpSingleImageView(downloadsTable.getThumbnail(), null);
                        } else {
                            setUpSingleImageView(downloadsTable.getPath(), null);
                        }
                    } else {  //else if there are multiple downloaded file
                        ll_activity_slide_images_download.setVisibility(View.GONE);
                        setUpSliderView(downloadsArrayList, null);
                    }

                    // Only the block is shown here; setTextFoldUnfold below fills in the text.
                    if (postTable.getDescription() != null) {
                        if (postTable.getDescription().length() != 0) {
                            ll_activity_slide_images_caption.setVisibility(View.VISIBLE);
                        }
                    }

                    setTextFoldUnfold();


                } else {
                    // Progress is counted in files, using integer division. For example, 2 of 3
                    // downloaded gives 200 / 3 = 66.
                    if (postPOJO.getFilesCount() > 1) {
                        long percentDownloadsCount = postPOJO.getDownloadsCount();
                        long percentFilesCount = postPOJO.getFilesCount();
                        int percent = (int) ((percentDownloadsCount * 100) / percentFilesCount);
                        ll_preview.setVisibility(View.VISIBLE);
                        preview_pb_activity_slide_images_progress_bar.setProgress(percent);
                        preview_tv_activity_slide_images_percent.setText(percent + "%");

                    } else {

                        // A single-file post is looked up by the post id, and its byte counts
                        // drive the percentage.
                        DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());
                        if (downloadsTable.isCompleted()) {
                            preview_pb_activity_slide_images_progress_bar.setProgress(100);
                            preview_tv_activity_slide_images_percent.setText(100 + "%");
                            ll_preview.setVisibility(View.GONE);

                            // Posts the refresh event for the list named by eventName once the
                            // single file is complete.
                            EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent(eventName));
                            timerHandler.removeCallbacks(timerRunnable);

                        } else {
                            long currentProgress = downloadsTable.getCurrentBytes();
                            // The total is divided by 100 first, then the current bytes are
                            // divided by that. For 250000 of 1000000 bytes: 1000000 / 100 = 10000,
                            // and 250000 / 10000 = 25. Totals under 100 bytes give a zero divisor,
                            // so the result stays 0.
                            long totalLength = downloadsTable.getTotalBytes() / 100;
                            long result = 0;
                            if (totalLength != 0) {
                                result = currentProgress / totalLength;
                            }
                            preview_pb_activity_slide_images_progress_bar.setProgress((int) result);
                            preview_tv_activity_slide_images_percent.setText(result + "%");
                        }

                        ll_preview.setVisibility(View.VISIBLE);
                    }
                    // Schedules the next tick while the post is neither completed nor failed.
                    timerHandler.postDelayed(this, 1000);

                }

            }
        };
        timerHandler.postDelayed(timerRunnable, 1000);

    }

}
