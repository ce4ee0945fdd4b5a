/*
 * Plays a video file with ExoPlayer and offers actions on the post it came from. The launching
 * intent supplies "videofilename" and "post_id". A post_id of -1 hides the extra buttons;
 * otherwise the post row from DatabaseHelper decides which copy buttons show, and the copy and
 * open actions re-read that row. The player follows the API level: from Android N it is built in
 * onStart and released in onStop, below N in onResume and onPause. releasePlayer saves the
 * position so the next initializePlayer resumes there. Fullscreen moves the same PlayerView
 * between the layout frame and a fullscreen Dialog.
 */
package com.zalridex.videodownloaderinstagram;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.io.File;

public class NewVideoPlayer2Activity extends AppCompatActivity {
    /**
     * Assigned to the class name in the static block at the end. Used only as the log tag for
     * state changes.
     */
    private static final String TAG;
    private String filepath;
    private ImageView fullscreenButton;
    /**
     * Records which parent currently holds playerView: true while it sits in the dialog. Only
     * openFullscreenDialog and closeFullscreenDialog change it.
     */
    private boolean mExoPlayerFullscreen;
    private View mFullScreenButton;
    private Dialog mFullScreenDialog;
    /**
     * This field and the next two hold the playback state that releasePlayer saves and
     * initializePlayer restores. The defaults (window 0, position 0, autoplay) apply on first
     * launch.
     */
    private int currentWindow = 0;
    private long playbackPosition = 0;
    boolean fullscreen = false;
    private boolean playWhenReady = true;
    private PlaybackStateListener playbackStateListener;
    private SimpleExoPlayer player;
    private int post_id;
    private PlayerView playerView;

    private class PlaybackStateListener implements Player.EventListener {
        private PlaybackStateListener() {
        }

        /**
         * The screen stays on only while playback is actually running. For example, a paused
         * player in READY has playWhenReady false, so the screen may sleep.
         */
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !playWhenReady) {
                NewVideoPlayer2Activity.this.playerView.setKeepScreenOn(false);
            } else {
                NewVideoPlayer2Activity.this.playerView.setKeepScreenOn(true);
            }
            // Padded labels keep the log columns aligned. Any state outside the four cases logs as
            // unknown.
            String stateString = "UNKNOWN_STATE             -";
            switch (playbackState) {
                case Player.STATE_IDLE:
                    stateString = "ExoPlayer.STATE_IDLE      -";
                    break;
                case Player.STATE_BUFFERING:
                    stateString = "ExoPlayer.STATE_BUFFERING -";
                    break;
                case Player.STATE_READY:
                    stateString = "ExoPlayer.STATE_READY     -";
                    break;
                case Player.STATE_ENDED:
                    stateString = "ExoPlayer.STATE_ENDED     -";
                    break;
            }
            Log.d(NewVideoPlayer2Activity.TAG, "changed state to " + stateString + " playWhenReady: " + playWhenReady);
        }
    }

    /**
     * Reverses openFullscreenDialog. A View can have only one parent, so it is removed from the
     * dialog's content before being added back to main_media_frame.
     */
    private void closeFullscreenDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) this.playerView.getParent()).removeView(this.playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(this.playerView);
        this.mExoPlayerFullscreen = false;
        this.mFullScreenDialog.dismiss();
    }

    private void hideSystemUi() {
        this.playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void initFullscreenButton() {
        // Both the controller and the fullscreen button must exist in the player layout, or the
        // listener setup fails with a null dereference.
        PlayerControlView controlView = (PlayerControlView) this.playerView.findViewById(R.id.exo_controller);
        View fullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        this.mFullScreenButton = fullScreenButton;
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!NewVideoPlayer2Activity.this.mExoPlayerFullscreen) {
                    NewVideoPlayer2Activity.this.openFullscreenDialog();
                } else {
                    NewVideoPlayer2Activity.this.closeFullscreenDialog();
                }
                // Runs after either toggle so the hide-navigation flags are reapplied whichever
                // way the view moved.
                NewVideoPlayer2Activity.this.fullScreencall();
            }
        });
    }

    private void initFullscreenDialog() {
        // Back inside the dialog leaves fullscreen instead of closing the activity. When not
        // fullscreen, back here does nothing.
        this.mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (NewVideoPlayer2Activity.this.mExoPlayerFullscreen) {
                    NewVideoPlayer2Activity.this.closeFullscreenDialog();
                }
            }
        };
    }

    private void initializePlayer() {
        // An existing player is reused. Only the view binding, media source and saved position are
        // set again.
        if (this.player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            // Caps the selected video track at standard definition.
            trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
            this.player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
            this.player.addListener(this.playbackStateListener);
        }
        this.playerView.setPlayer(this.player);
        Uri uri = Uri.parse(this.filepath);
        Log.e("VIDEO URI", uri.toString());
        MediaSource mediaSource = buildMediaSource(uri);
        this.player.setPlayWhenReady(this.playWhenReady);
        // The seek happens before prepare, and prepare is told not to reset the position, so
        // playback resumes where releasePlayer left it.
        this.player.seekTo(this.currentWindow, this.playbackPosition);
        this.player.prepare(mediaSource, false, false);
    }

    private void openFullscreenDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) this.playerView.getParent()).removeView(this.playerView);
        this.mFullScreenDialog.addContentView(this.playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mExoPlayerFullscreen = true;
        this.mFullScreenDialog.show();
    }

    /**
     * Saves the play/pause flag, position and window before release. Setting the field to null
     * makes the next initializePlayer build a fresh player.
     */
    private void releasePlayer() {
        if (this.player != null) {
            this.playWhenReady = this.player.getPlayWhenReady();
            this.playbackPosition = this.player.getCurrentPosition();
            this.currentWindow = this.player.getCurrentWindowIndex();
            this.player.removeListener(this.playbackStateListener);
            this.player.release();
            this.player = null;
        }
    }

    public void fullScreencall() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // A progressive source plays a single media file. The string is the user agent for the
        // data source.
        return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, "exoplayer-codelab")).createMediaSource(uri);
    }

    public void onBackPressedByUser(View view) {
        onBackPressed();
    }

    public void onClickCopyCaption(View view) {
        // The post row is re-read on each tap, and its description is placed on the clipboard.
        PostTable postTable = DatabaseHelper.getSinglePostItem(this.post_id);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Caption Copied", postTable.getDescription()));
        TST.normal("Caption Copied");
    }

    public void onClickCopyHashtags(View view) {
        PostTable postTable = DatabaseHelper.getSinglePostItem(this.post_id);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Hashtags Copied", postTable.getHashTags()));
        TST.normal("Hashtags Copied");
    }

    public void onClickOpenPage(View view) {
        PostTable postTable = DatabaseHelper.getSinglePostItem(this.post_id);
        // The Instagram app is tried first. If no activity can handle the restricted intent, the
        // same URL is opened with any handler.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(postTable.getUrl()));
        intent.setPackage("com.instagram.android");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(postTable.getUrl())));
        }
    }

    /**
     * Puts the file's content URI as the stream extra, limited to the Instagram package. Without
     * Instagram installed, this opens its store page instead.
     */
    public void onClickRepost(View view) {
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority is the package name plus ".provider". FileProvider throws
            // IllegalArgumentException if the file lies outside the provider's configured paths.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(this.filepath)));
            intent.setPackage("com.instagram.android");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.instagram.android"));
        startActivity(intent);
    }

    public void onClickShare(View view) {
        // Uses the same Instagram check as repost, but the send intent has no package set, so the
        // system picks the receiving app. Without Instagram installed, this also opens the store
        // page.
        if (getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(this.filepath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=com.instagram.android"));
        startActivity(intent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_new_video_player2);
        fullScreencall();
        this.playerView = (PlayerView) findViewById(R.id.video_view);
        Bundle extras = getIntent().getExtras();
        // The extras bundle is dereferenced directly, so the launching intent must carry it.
        this.filepath = extras.getString("videofilename");
        this.post_id = extras.getInt("post_id");
        this.playbackStateListener = new PlaybackStateListener();
        this.fullscreenButton = (ImageView) this.playerView.findViewById(R.id.exo_fullscreen_icon);
        initFullscreenDialog();
        initFullscreenButton();
        // -1 means no stored post. Returning here skips the database lookup and leaves all copy
        // buttons inside the hidden bar.
        if (this.post_id == -1) {
            findViewById(R.id.ll_custom_playback_control_extra_buttons).setVisibility(View.GONE);
            return;
        }
        PostTable postTable = DatabaseHelper.getSinglePostItem(this.post_id);
        // A null or blank value hides the copy button. For example, "   " trims to length 0, so it
        // is hidden too.
        if (postTable.getHashTags() == null) {
            findViewById(R.id.iv_custom_playback_control_copy_hashtags).setVisibility(View.GONE);
        } else if (postTable.getHashTags().trim().length() == 0) {
            findViewById(R.id.iv_custom_playback_control_copy_hashtags).setVisibility(View.GONE);
        }
        if (postTable.getDescription() == null) {
            findViewById(R.id.iv_custom_playback_control_copy_caption).setVisibility(View.GONE);
        } else if (postTable.getDescription().trim().length() == 0) {
            findViewById(R.id.iv_custom_playback_control_copy_caption).setVisibility(View.GONE);
        }
    }

    public void onPause() {
        super.onPause();
        // Below API 24 the player is released as soon as the activity leaves the foreground. From
        // 24 on it lives until onStop.
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    public void onResume() {
        super.onResume();
        hideSystemUi();
        // From API 24 on, the player is built in onStart, so here it is rebuilt only if none
        // exists.
        if (Util.SDK_INT < Build.VERSION_CODES.N || this.player == null) {
            initializePlayer();
        }
    }

    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer();
        }
    }

    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();
        }
    }

    static {
        // Runs once when the class loads, before any listener can log.
        TAG = NewVideoPlayer2Activity.class.getName();
    }
}
