/*
 * Robolectric tests that drive the app's downloads list, row menus, delete mode, post list, slide
 * viewer and video player, all against posts fetched from a local media service. setUp clears the
 * static mode flags, writes three posts and a profile picture under a temporary folder, serves
 * that folder with PhotoService and builds the main activity. Most tests download posts through
 * the home screen's link field and wait until the database marks each post completed. They then
 * open the downloads screen from the main menu and inspect its RecyclerView rows by adapter
 * position. The main looper is idled after clicks, so that posted work runs before the asserts
 * read views, toasts or the database.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.zalridex.videodownloaderinstagram.Adapters.PostAdapter;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Fragments.PostFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photoservice.PhotoService;

/** The downloads list and the saved-post viewers, on posts saved by downloading from a link. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsListTest {

    /**
     * Package of the photo app. installPhotoApp registers a launcher activity under it, and the
     * Repost intents are expected to name it as their package.
     */
    private static final String PHOTO_APP = "com.instagram.android";

    /**
     * The rule gives each test a fresh folder and removes it afterwards, so posts written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of everything the service serves. One test adds story media under it after setUp.
     */
    private File data;
    /**
     * Serves the data folder. Tests build media URLs from its address, and tearDown stops it.
     */
    private PhotoService service;
    /**
     * Built in setUp. download() and openDownloads() work through its home field, buttons and
     * menu.
     */
    private MainActivity main;
    /**
     * Set only by the cancel test, which needs a port that accepts connections and never answers.
     * It stays null elsewhere, which is why tearDown checks it.
     */
    private ServerSocket held;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // These flags are static, so a delete mode or select-all left on by one test would carry
        // into the next unless every test resets them here.
        DownloadActivity.SHOW_DELETE_MENU = false;
        MainActivity.SHOW_DELETE_MENU = false;
        MainActivity.SELECT_ALL_TO_DELETE = false;
        // The home fragment's remembered link is static too. Clearing it keeps a link from an
        // earlier test from affecting this test's first download.
        HomeFragment.OLD_DOWNLOAD_LINK = null;
        HomeFragment.OLD_DOWNLOAD_LINK_DELETED = false;
        // A fresh folder for each test, which the posts below are written into.
        data = tmp.newFolder("data");
        // Three posts by one user. The video has a caption whose @ and # words are copied as
        // "@bob\n#beach\n". The image has an empty caption, which gives the "No caption available"
        // paths. The carousel holds two files, an image and a video.
        TestSupport.post(data, "ann", "VID1", "Sunset @bob #beach", "clip.mp4");
        TestSupport.post(data, "ann", "IMG1", "", "only.jpg");
        TestSupport.post(data, "ann", "CAR1", "Two #x", "a.jpg", "b.mp4");
        // The user's picture. The list test waits for a row's author image to load from it instead
        // of the placeholder.
        TestSupport.writeMedia(new File(data, "ann"), "profile.jpg");
        // Started only after the posts are written, so every post exists before anything is
        // served.
        service = TestSupport.serve(data);
        // Built last, after the flags are cleared, so it starts with no delete mode and no old
        // link.
        main = TestSupport.mainActivity();
    }

    @After
    public void tearDown() throws IOException {
        // Downloads are deleted before the service stops.
        TestSupport.deleteDownloads();
        service.stop();
        // Only the cancel test opens this socket.
        if (held != null) {
            held.close();
        }
    }

    /**
     * Rows run newest first: CAR1, downloaded last, is row 0 and VID1 is row 2. Each row shows the
     * user name and then the caption, so the image's empty caption leaves only "ann". The
     * thumbnail is kept as the picture's tag.
     */
    @Test
    public void listShowsThePostsNewestFirstAndRefreshesAnUnfinishedRowUntilDone() throws Exception {
        download("VID1");
        PostTable image = download("IMG1");
        PostTable carousel = download("CAR1");
        DownloadActivity downloads = openDownloads();

        // One row per downloaded post.
        assertEquals(3, list(downloads).getAdapter().getItemCount());
        assertEquals(Arrays.asList("ann", "Two #x"), AppStart.texts(row(downloads, 0)));
        assertEquals(Arrays.asList("ann"), AppStart.texts(row(downloads, 1)));
        assertEquals(Arrays.asList("ann", "Sunset @bob #beach"), AppStart.texts(row(downloads, 2)));
        // The picture view's tag holds the post's thumbnail value, which tells the rows apart
        // without decoding images.
        assertEquals(carousel.getThumbnail(), row(downloads, 0).findViewById(R.id.imgv_custom_row_download_item_photo).getTag());
        assertEquals(image.getThumbnail(), row(downloads, 1).findViewById(R.id.imgv_custom_row_download_item_photo).getTag());
        // The type badge follows the post: layers for the two-file carousel, a picture for the
        // single image, and a separate video icon shown for the video row.
        assertEquals(R.drawable.ic_layers, icon(row(downloads, 0), R.id.imgv_custom_row_download_item_type_image));
        assertEquals(R.drawable.ic_image, icon(row(downloads, 1), R.id.imgv_custom_row_download_item_type_image));
        assertEquals(View.VISIBLE, row(downloads, 2).findViewById(R.id.imgv_custom_row_download_item_type_video).getVisibility());
        ImageView author = row(downloads, 2).findViewById(R.id.imgv_custom_row_download_item_user_photo);
        // Polled because the author image loads from the service asynchronously; ic_user is the
        // placeholder shown until it arrives.
        TestSupport.await(() -> author.getDrawable() != null && shadowOf(author.getDrawable()).getCreatedFromResId() != R.drawable.ic_user);
        // All three posts are finished and their files are present, so no row shows progress or
        // the missing-file banner.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(downloads, i).findViewById(R.id.pb_custom_row_download_item_progress_bar).getVisibility());
            assertEquals(View.GONE, row(downloads, i).findViewById(R.id.ll_custom_row_download_item_no_file).getVisibility());
        }

        // A finished post whose file is gone shows the banner; tapped, it downloads again, and the
        // row shows its progress until the list's refresh finds it done.
        String path = DatabaseHelper.getSingleDownloadItem(image.getId()).getPath();
        // Only the file is removed. The post and its download row stay marked finished.
        assertTrue(new File(path).delete());
        // Reopened so the adapter binds the rows again and finds the missing file.
        DownloadActivity reopened = openDownloads();
        View gone = row(reopened, 1);
        assertEquals(View.VISIBLE, gone.findViewById(R.id.ll_custom_row_download_item_no_file).getVisibility());
        assertEquals(View.GONE, row(reopened, 0).findViewById(R.id.ll_custom_row_download_item_no_file).getVisibility());
        // With the file gone, the tap on the picture starts a new download instead of opening the
        // post.
        gone.findViewById(R.id.ll_custom_row_download_item_one_third).performClick();
        // Laying out without running the looper catches the row in its first state, before any
        // progress report moves it past 0%.
        layOut(list(reopened));
        assertEquals(View.VISIBLE, row(reopened, 1).findViewById(R.id.pb_custom_row_download_item_progress_bar).getVisibility());
        assertEquals("0%", text(row(reopened, 1), R.id.tv_custom_row_download_item_percent));
        // While downloading, the row's menu icon becomes a close icon.
        assertEquals(R.drawable.ic_close_grey, shadowOf(row(reopened, 1).findViewById(R.id.imgv_custom_row_download_context_menu).getBackground()).getCreatedFromResId());
        // The list's refresh finally sees the download done and hides the bar.
        TestSupport.await(() -> row(reopened, 1).findViewById(R.id.pb_custom_row_download_item_progress_bar).getVisibility() == View.GONE);
        assertTrue(new File(path).exists());
        assertEquals(View.GONE, row(reopened, 1).findViewById(R.id.ll_custom_row_download_item_no_file).getVisibility());
    }

    @Test
    public void rowMenuOpensCopiesSharesRepostsAndDeletes() throws Exception {
        // Registered first, so Share and Repost target the installed app.
        installPhotoApp();
        PostTable image = download("IMG1");
        // VID1 arrives through the paste button instead of download(), so the home screen's
        // preview is shown and can later be checked to hide once the post is deleted.
        clipboard().setPrimaryClip(ClipData.newPlainText("link", link("VID1")));
        main.findViewById(R.id.btn_fragment_home_paste_link).performClick();
        // Polled until the post exists and is completed, as download() does.
        TestSupport.await(() -> post("VID1") != null && post("VID1").isCompleted());
        PostTable video = post("VID1");
        String clip = DatabaseHelper.getSingleDownloadItem(video.getId()).getPath();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_preview).getVisibility());
        // Rows: 0 is VID1 (newest), 1 is IMG1.
        DownloadActivity downloads = openDownloads();

        // Open Page starts an ACTION_VIEW intent carrying the post's own link.
        menu(downloads, 0, "Open Page");
        Intent page = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(link("VID1"), page.getDataString());
        // Hashtags are the @ and # words of the caption, each followed by a newline: "Sunset @bob
        // #beach" gives "@bob\n#beach\n".
        menu(downloads, 0, "Copy Hashtags");
        assertEquals("@bob\n#beach\n", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Hashtags Copied", ShadowToast.getTextOfLatestToast());
        menu(downloads, 0, "Copy Caption");
        assertEquals("Sunset @bob #beach", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // The image's empty caption gives a toast for each copy, and the clipboard is not checked.
        menu(downloads, 1, "Copy Caption");
        assertEquals("No caption available", ShadowToast.getTextOfLatestToast());
        menu(downloads, 1, "Copy Hashtags");
        assertEquals("No Hashtags available", ShadowToast.getTextOfLatestToast());

        menu(downloads, 0, "Share");
        Intent share = shadowOf(downloads).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        assertSharedFile(clip, share);
        menu(downloads, 1, "Repost");
        Intent repost = shadowOf(downloads).getNextStartedActivity();
        assertEquals(PHOTO_APP, repost.getPackage());
        assertEquals("image/*", repost.getType());
        assertSharedFile(DatabaseHelper.getSingleDownloadItem(image.getId()).getPath(), repost);

        // Delete asks for confirmation in a dialog. A yes removes the file, the post, its download
        // rows and its list row, and also hides the home screen's preview.
        menu(downloads, 0, "Delete");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete?", text(ask.getWindow().getDecorView(), R.id.tv_custom_dialog_text));
        ask.findViewById(R.id.btn_cd_yes).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(new File(clip).exists());
        assertNull(post("VID1"));
        assertTrue(DatabaseHelper.getMultiDownloadItems(video.getId()).isEmpty());
        assertEquals(1, list(downloads).getAdapter().getItemCount());
        // Only IMG1 remains, with its caption-less text.
        assertEquals(Arrays.asList("ann"), AppStart.texts(row(downloads, 0)));
        assertEquals(View.GONE, main.findViewById(R.id.ll_preview).getVisibility());
    }

    @Test
    public void closeIconOfAnUnfinishedRowCancelsItsDownload() throws Exception {
        PostTable video = download("VID1");
        PostTable image = download("IMG1");
        // A media address that takes the request and never answers: a download that stays unfinished.
        held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String media = "http://127.0.0.1:" + held.getLocalPort() + "/media/";
        // Downloading the story creates the third download row; its file URL points at the held
        // socket.
        SlideImagesActivity slides = remoteStory(media + "s1.jpg", media + "s1.mp4");
        slides.findViewById(R.id.imgv_activity_slide_images_download).performClick();
        // Polled until the row exists and has a downloader id, since the id is assigned only after
        // the download starts.
        TestSupport.await(() -> LitePal.findAll(DownloadsTable.class).size() == 3
                && LitePal.findAll(DownloadsTable.class).get(2).getDownloadId() != 0);
        DownloadsTable running = LitePal.findAll(DownloadsTable.class).get(2);
        // The downloader itself reports the task as in progress, which is the precondition for
        // cancelling it.
        assertTrue(FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(running.getDownloadId(), running.getPath())));

        // The story post is the newest, so it sits at row 0 and shows 0% because no bytes ever
        // arrive.
        DownloadActivity downloads = openDownloads();
        View row = row(downloads, 0);
        assertEquals("0%", text(row, R.id.tv_custom_row_download_item_percent));
        View close = row.findViewById(R.id.imgv_custom_row_download_context_menu);
        assertEquals(R.drawable.ic_close_grey, shadowOf(close.getBackground()).getCreatedFromResId());
        // On an unfinished row the close icon cancels instead of opening a menu.
        close.performClick();
        // A second on the clock lets the cancel and the list's refresh run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After cancelling, the story's post and download row are gone from the database and the
        // list, leaving two of each.
        assertFalse(FileDownloadStatus.isIng(FileDownloader.getImpl().getStatus(running.getDownloadId(), running.getPath())));
        assertEquals(2, LitePal.findAll(PostTable.class).size());
        assertEquals(2, LitePal.findAll(DownloadsTable.class).size());
        assertEquals(2, list(downloads).getAdapter().getItemCount());

        // The rows below moved up: each opens its own post, and its Delete removes just that row.
        assertEquals(image.getId(), open(downloads, 0).getIntExtra("post_id", 0));
        assertEquals(video.getId(), open(downloads, 1).getIntExtra("post_id", 0));
        // Deleting row 0 (the image) leaves the video as the only row.
        menu(downloads, 0, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cd_yes).performClick();
        idle();
        assertNull(post("IMG1"));
        assertEquals(Arrays.asList("ann", "Sunset @bob #beach"), AppStart.texts(row(downloads, 0)));
    }

    @Test
    public void tappingARowOpensItsPostOrSaysWhyNot() throws Exception {
        // Rows: 0 carousel, 1 image, 2 video.
        PostTable video = download("VID1");
        PostTable image = download("IMG1");
        PostTable carousel = download("CAR1");
        DownloadActivity downloads = openDownloads();

        // The video row opens the player with the file path in "videofilename" and the post id.
        // Image and carousel rows open the slide viewer with only the post id.
        Intent player = open(downloads, 2);
        assertEquals(NewVideoPlayer2Activity.class.getName(), player.getComponent().getClassName());
        assertEquals(DatabaseHelper.getSingleDownloadItem(video.getId()).getPath(), player.getStringExtra("videofilename"));
        assertEquals(video.getId(), player.getIntExtra("post_id", 0));
        Intent slides = open(downloads, 1);
        assertEquals(SlideImagesActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(image.getId(), slides.getIntExtra("post_id", 0));
        slides = open(downloads, 0);
        assertEquals(SlideImagesActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(carousel.getId(), slides.getIntExtra("post_id", 0));

        // A failed post (as the start records one left unfinished) and one still downloading.
        carousel.setCompleted(false);
        carousel.setFailed(true);
        carousel.save();
        image.setCompleted(false);
        image.setDownloadsCount(0);
        image.save();
        // Reopened so the rows bind with the new flags.
        downloads = openDownloads();
        // Neither row starts a screen. Each explains itself with a toast, and open() returns null
        // because no intent was started.
        assertNull(open(downloads, 0));
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertNull(open(downloads, 1));
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteModeSelectsAndDeletesThePostsThenLeavesTheMode() throws Exception {
        // Rows: 0 carousel, 1 image, 2 video.
        PostTable video = download("VID1");
        download("IMG1");
        PostTable carousel = download("CAR1");
        // The carousel's file paths are read now, because deleting removes the download rows they
        // come from.
        List<String> carouselFiles = paths(carousel);
        DownloadActivity downloads = openDownloads();

        // Delete mode shows every row's checkbox and hides its menu icon, and the title counts the
        // selection.
        shadowOf(downloads).clickMenuItem(R.id.action_delete);
        idle();
        assertEquals("0 Selected", downloads.getSupportActionBar().getTitle());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, box(downloads, i).getVisibility());
            assertEquals(View.GONE, row(downloads, i).findViewById(R.id.imgv_custom_row_download_context_menu).getVisibility());
        }
        // With all three rows finished, select all ticks all three.
        shadowOf(downloads).clickMenuItem(R.id.action_select_all);
        idle();
        assertEquals("3 Selected", downloads.getSupportActionBar().getTitle());
        // Unticking the image row leaves the carousel and the video selected.
        box(downloads, 1).performClick();
        assertEquals("2 Selected", downloads.getSupportActionBar().getTitle());
        // A long press on a row's picture toggles its box once, as a tap does.
        longPress(row(downloads, 1).findViewById(R.id.ll_custom_row_download_item_one_third));
        assertEquals("3 Selected", downloads.getSupportActionBar().getTitle());
        longPress(row(downloads, 1).findViewById(R.id.ll_custom_row_download_item_one_third));
        assertEquals("2 Selected", downloads.getSupportActionBar().getTitle());

        // Deleting more than one post also asks for confirmation first.
        shadowOf(downloads).clickMenuItem(R.id.action_delete_multiple);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_cd_yes).performClick();
        idle();
        // The two ticked posts are gone with their download rows and files, and the image row
        // remains.
        assertNull(post("VID1"));
        assertNull(post("CAR1"));
        assertTrue(DatabaseHelper.getMultiDownloadItems(video.getId()).isEmpty());
        for (String path : carouselFiles) {
            assertFalse(path, new File(path).exists());
        }
        assertEquals(1, list(downloads).getAdapter().getItemCount());
        // After the delete, the screen leaves delete mode: the title, the static flag, the
        // checkboxes and the menu icon are all restored.
        assertEquals("Downloads", downloads.getSupportActionBar().getTitle());
        assertFalse(DownloadActivity.SHOW_DELETE_MENU);
        assertEquals(View.GONE, box(downloads, 0).getVisibility());
        assertEquals(View.VISIBLE, row(downloads, 0).findViewById(R.id.imgv_custom_row_download_context_menu).getVisibility());
    }

    @Test
    public void postListFlagsTheTickedPostCountsItAndDropsTheDeletedOnes() throws Exception {
        // Rows in the post list: 0 image (newest), 1 video.
        download("VID1");
        download("IMG1");
        PostFragment fragment = new PostFragment();
        // commitNow attaches the fragment at once, so its view and list exist for the next lines.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The main screen's delete action puts the fragment's list into delete mode.
        shadowOf(main).clickMenuItem(R.id.action_delete);
        idle();
        RecyclerView list = fragment.getView().findViewById(R.id.rv_posts);
        ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_custom_row_post_item_delete)).performClick();
        List<PostPOJO> posts = ((PostAdapter) list.getAdapter()).getData();
        assertFalse(posts.get(0).isDelete());
        assertTrue(posts.get(1).isDelete());
        assertEquals("1 Selected", main.getSupportActionBar().getTitle());

        // Deleted from the main menu, the posts leave the list the screen shows.
        shadowOf(main).clickMenuItem(R.id.action_select_all);
        shadowOf(main).clickMenuItem(R.id.action_delete_multiple);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cd_yes).performClick();
        idle();
        assertNull(post("IMG1"));
        // The fragment's own adapter is emptied, not only the database.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void slideViewerShowsASavedPostWithItsCaptionAndActions() throws Exception {
        // Installed so Repost has a target.
        installPhotoApp();
        PostTable image = download("IMG1");
        PostTable carousel = download("CAR1");
        DownloadActivity downloads = openDownloads();

        // The intent that tapping the image row started is used to build the viewer, as the
        // downloads screen would open it.
        SlideImagesActivity single = Robolectric.buildActivity(SlideImagesActivity.class, open(downloads, 1)).setup().get();
        // A single image shows in the plain image view, and the slider stays hidden. With an empty
        // caption, the caption area and the hashtag copy are hidden.
        assertEquals(View.VISIBLE, single.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.imageSlider).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.ll_activity_slide_images_caption).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.iv_activity_slide_images_copy_hashtags).getVisibility());
        click(single, "Repost");
        Intent repost = shadowOf(single).getNextStartedActivity();
        assertEquals(PHOTO_APP, repost.getPackage());
        assertSharedFile(DatabaseHelper.getSingleDownloadItem(image.getId()).getPath(), repost);

        // The carousel row (0) opens the same viewer with a slider of two pages, one per file.
        SlideImagesActivity slides = Robolectric.buildActivity(SlideImagesActivity.class, open(downloads, 0)).setup().get();
        View slider = slides.findViewById(R.id.imageSlider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(View.GONE, slides.findViewById(R.id.imageView).getVisibility());
        assertEquals(2, pager(slides).getAdapter().getCount());
        TextView caption = slides.findViewById(R.id.tv_activity_slide_images_caption);
        TextView unfold = slides.findViewById(R.id.tv_activity_slide_images_unfold);
        assertEquals("Two #x", caption.getText().toString());
        // Unfold toggles the caption between 100 lines with the label "Fold" and 2 lines with
        // "Unfold".
        unfold.performClick();
        assertEquals("Fold", unfold.getText().toString());
        assertEquals(100, caption.getMaxLines());
        unfold.performClick();
        assertEquals("Unfold", unfold.getText().toString());
        assertEquals(2, caption.getMaxLines());

        slides.findViewById(R.id.iv_activity_slide_images_copy_caption).performClick();
        assertEquals("Two #x", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        slides.findViewById(R.id.iv_activity_slide_images_copy_hashtags).performClick();
        // The carousel's caption "Two #x" has one hashtag, copied as "#x\n".
        assertEquals("#x\n", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        click(slides, "Open Page");
        assertEquals(link("CAR1"), shadowOf(slides).getNextStartedActivity().getDataString());
        pager(slides).setCurrentItem(1);
        click(slides, "Share");
        Intent share = shadowOf(slides).getNextStartedActivity();
        assertEquals("video/*", share.getType());
        assertSharedFile(paths(carousel).get(1), share);
    }

    @Test
    public void slideViewerShowsARemoteItemPlaysItAndDownloadsItIntoASavedPost() throws Exception {
        // Story media goes under the served folder, so the service can return it from
        // /media/ann/stories/.
        TestSupport.writeMedia(new File(data, "ann/stories"), "s1.jpg", "s1.mp4");
        String media = service.getAddress() + "/media/ann/stories/";
        // An unsaved story shows its image and the play and download controls. The extra buttons
        // for saved posts stay hidden.
        SlideImagesActivity slides = remoteStory(media + "s1.jpg", media + "s1.mp4");
        ImageView picture = slides.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Polled because the image loads from the service.
        TestSupport.await(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, slides.findViewById(R.id.imgv_activity_slide_images_play).getVisibility());
        assertEquals(View.VISIBLE, slides.findViewById(R.id.ll_activity_slide_images_download).getVisibility());
        assertEquals(View.GONE, slides.findViewById(R.id.ll_activity_slide_images_extra_buttons).getVisibility());
        // Before saving, tapping the image plays the remote video URL.
        slides.findViewById(R.id.imageView).performClick();
        Intent play = shadowOf(slides).getNextStartedActivity();
        assertEquals(NewVideoPlayer2Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(media + "s1.mp4", play.getStringExtra("videofilename"));

        // Download hides its own control and shows the preview at once, and it marks the static
        // story item as downloaded.
        slides.findViewById(R.id.imgv_activity_slide_images_download).performClick();
        assertEquals(View.GONE, slides.findViewById(R.id.ll_activity_slide_images_download).getVisibility());
        assertEquals(View.VISIBLE, slides.findViewById(R.id.ll_preview).getVisibility());
        assertTrue(SlideImagesActivity.userStoryPOJO.isDownloaded());
        // The preview hides when the download finishes, and the saved post's buttons appear.
        TestSupport.await(() -> slides.findViewById(R.id.ll_preview).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, slides.findViewById(R.id.ll_activity_slide_images_extra_buttons).getVisibility());
        PostTable saved = LitePal.findAll(PostTable.class).get(0);
        assertTrue(saved.isCompleted());
        String path = DatabaseHelper.getSingleDownloadItem(saved.getId()).getPath();
        assertTrue(new File(path).exists());
        // Once saved, tapping plays the local file instead of the URL.
        slides.findViewById(R.id.imageView).performClick();
        assertEquals(path, shadowOf(slides).getNextStartedActivity().getStringExtra("videofilename"));

        // A story the service no longer has: its post is marked failed, not left downloading.
        SlideImagesActivity gone = remoteStory(media + "gone.jpg", media + "gone.mp4");
        // The second story's files do not exist on the service; polled until its post, the second
        // one, is marked failed.
        gone.findViewById(R.id.imgv_activity_slide_images_download).performClick();
        TestSupport.await(() -> LitePal.findAll(PostTable.class).size() == 2
                && LitePal.findAll(PostTable.class).get(1).isFailed());
    }

    @Test
    public void backWhileARemoteCarouselIsFetchedClosesTheViewer() throws Exception {
        // A carousel item known only by its first image's URL. Its code names the post whose files
        // the service holds.
        UserPostPOJO carousel = new UserPostPOJO("", "ann", null, "image", service.getAddress() + "/media/ann/posts/CAR1/a.jpg", null);
        carousel.setCode("CAR1");
        carousel.setProductType("carousel_container");
        // The intent carries no item, only post_id -1 and the content type, so the viewer is
        // handed the item through these static fields.
        UserActivity.userPostPOJOArrayList = new ArrayList<>(Arrays.asList(carousel));
        SlideImagesActivity.userPostPOJO = carousel;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideImagesActivity.class)
                .putExtra("post_id", -1).putExtra("CONTENT_TYPE", "USER_POST").putExtra("SHOW_DOWNLOAD_BUTTON", true);
        // Only created, so the fetch's answer waits for the main looper until after the back press.
        SlideImagesActivity slides = Robolectric.buildActivity(SlideImagesActivity.class, intent).create().get();
        // The progress bar shows while the fetch runs.
        assertEquals(View.VISIBLE, slides.findViewById(R.id.pb_activity_slide_images).getVisibility());
        slides.onBackPressed();
        // Polled because the fetch's answer arrives on the main looper. The bar must end hidden
        // and the activity finishing.
        TestSupport.await(() -> slides.findViewById(R.id.pb_activity_slide_images).getVisibility() == View.GONE);
        assertTrue(slides.isFinishing());
    }

    @Test
    public void videoPlayerPlaysTheFileKeepsItsPlaceAndGoesFullScreen() throws Exception {
        // Installed so Repost has a target.
        installPhotoApp();
        PostTable video = download("VID1");
        String clip = DatabaseHelper.getSingleDownloadItem(video.getId()).getPath();
        // The intent the video row starts is used, as the downloads screen would open the player.
        Intent intent = open(openDownloads(), 0);
        ActivityController<NewVideoPlayer2Activity> controller = Robolectric.buildActivity(NewVideoPlayer2Activity.class, intent).setup();
        NewVideoPlayer2Activity activity = controller.get();
        PlayerView view = activity.findViewById(R.id.video_view);
        // Idling lets the player prepare the file and reach the ready state.
        idle();
        SimpleExoPlayer player = (SimpleExoPlayer) view.getPlayer();
        assertEquals(Uri.parse(clip), player.getMediaSource().getUri());
        assertEquals(SimpleExoPlayer.STATE_READY, player.getPlaybackState());

        // Position 1500 ms, paused, so both can be checked after the lifecycle round.
        player.seekTo(0, 1500);
        player.setPlayWhenReady(false);
        // Stopping and starting builds a new player, which must resume at the same position, in
        // the same paused state, on the same file.
        controller.pause().stop().start().resume();
        SimpleExoPlayer again = (SimpleExoPlayer) view.getPlayer();
        assertNotEquals(player, again);
        assertEquals(1500, again.getCurrentPosition());
        assertFalse(again.getPlayWhenReady());
        assertEquals(Uri.parse(clip), again.getMediaSource().getUri());

        View frame = activity.findViewById(R.id.main_media_frame);
        // Full screen moves the player view into a dialog, away from its frame.
        activity.findViewById(R.id.exo_fullscreen_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotEquals(frame, view.getParent());
        // The button is found through the player view, since the view now sits in the dialog's
        // window.
        view.findViewById(R.id.exo_fullscreen_button).performClick();
        // Closing the dialog puts the view back into its frame.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(frame, view.getParent());

        // Caption and hashtag copy work here as in the list: "Sunset @bob #beach" gives
        // "@bob\n#beach\n".
        activity.findViewById(R.id.iv_custom_playback_control_copy_caption).performClick();
        assertEquals("Sunset @bob #beach", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.iv_custom_playback_control_copy_hashtags).performClick();
        assertEquals("@bob\n#beach\n", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        click(activity, "Open Page");
        assertEquals(link("VID1"), shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, "Share");
        assertSharedFile(clip, shadowOf(activity).getNextStartedActivity());
        click(activity, "Repost");
        Intent repost = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, repost.getAction());
        assertEquals("video/*", repost.getType());
        assertEquals(PHOTO_APP, repost.getPackage());
        assertSharedFile(clip, repost);

        // A URL (a remote item's play button) plays as given, with no saved post's buttons.
        String url = service.getAddress() + "/media/ann/posts/VID1/clip.mp4";
        // A URL with post_id -1 is played as given. Without a saved post, the extra buttons are
        // hidden.
        NewVideoPlayer2Activity remote = Robolectric.buildActivity(NewVideoPlayer2Activity.class,
                new Intent().putExtra("videofilename", url).putExtra("post_id", -1)).setup().get();
        PlayerView remoteView = remote.findViewById(R.id.video_view);
        assertEquals(Uri.parse(url), ((SimpleExoPlayer) remoteView.getPlayer()).getMediaSource().getUri());
        assertEquals(View.GONE, remote.findViewById(R.id.ll_custom_playback_control_extra_buttons).getVisibility());
    }

    @Test
    public void rowsShowTheProgressOfThePostOrItsFileAndKeepTheMenuWhenFailed() throws Exception {
        PostTable video = download("VID1");
        PostTable image = download("IMG1");
        // Rows: 0 carousel, 1 image, 2 video.
        PostTable carousel = download("CAR1");
        // As a download leaves them midway: one of two files done; a single file a quarter in.
        carousel.setCompleted(false);
        carousel.setDownloadsCount(1);
        carousel.save();
        // With no files counted, the video's row falls back to its file's bytes: 1000 of 4000 =
        // 25%.
        video.setCompleted(false);
        video.setDownloadsCount(0);
        video.save();
        DownloadsTable clip = DatabaseHelper.getSingleDownloadItem(video.getId());
        clip.setCompleted(false);
        clip.setTotalBytes(4000);
        clip.setCurrentBytes(1000);
        clip.save();
        // Its one file done, but the post not marked so yet.
        image.setCompleted(false);
        image.save();
        DownloadActivity downloads = openDownloads();
        assertEquals("50%", text(row(downloads, 0), R.id.tv_custom_row_download_item_percent));
        assertEquals("25%", text(row(downloads, 2), R.id.tv_custom_row_download_item_percent));
        assertEquals(View.VISIBLE, row(downloads, 1).findViewById(R.id.pb_custom_row_download_item_progress_bar).getVisibility());

        // The refresh reads the file's bytes again (under 100 bytes in all shows 0%), and finds
        // the post whose files are all done finished.
        clip.setTotalBytes(50);
        clip.save();
        // A second on the clock gives the list's periodic refresh time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0%", text(row(downloads, 2), R.id.tv_custom_row_download_item_percent));
        // The refresh finds the image's files all done and hides its bar.
        assertEquals(View.GONE, row(downloads, 1).findViewById(R.id.pb_custom_row_download_item_progress_bar).getVisibility());

        // A failed post's icon opens the menu rather than cancelling it.
        carousel.setFailed(true);
        carousel.save();
        downloads = openDownloads();
        menu(downloads, 0, "Copy Caption");
        assertEquals("Caption Copied", ShadowToast.getTextOfLatestToast());
        // The menu opened and nothing was cancelled: the carousel's post and both of its download
        // rows remain.
        assertEquals(carousel.getId(), post("CAR1").getId());
        assertEquals(2, DatabaseHelper.getMultiDownloadItems(carousel.getId()).size());
    }

    @Test
    public void selectionTakesFinishedRowsCountsThemAndNeedsOneToDelete() throws Exception {
        // Rows: 0 carousel (finished), 1 image (incomplete, nothing counted), 2 video (failed).
        PostTable video = download("VID1");
        PostTable image = download("IMG1");
        download("CAR1");
        image.setCompleted(false);
        image.setDownloadsCount(0);
        image.save();
        video.setCompleted(false);
        video.setFailed(true);
        video.save();
        DownloadActivity downloads = openDownloads();

        shadowOf(downloads).clickMenuItem(R.id.action_delete);
        idle();
        // In delete mode the downloading image row gets no checkbox. The failed video row still
        // gets one.
        assertEquals(View.VISIBLE, box(downloads, 0).getVisibility());
        assertEquals(View.GONE, box(downloads, 1).getVisibility());
        assertEquals(View.VISIBLE, box(downloads, 2).getVisibility());

        // Select all takes the finished rows only; a tap on a row's picture toggles its box.
        shadowOf(downloads).clickMenuItem(R.id.action_select_all);
        idle();
        assertTrue(box(downloads, 0).isChecked());
        assertFalse(box(downloads, 2).isChecked());
        assertEquals("1 Selected", downloads.getSupportActionBar().getTitle());
        // A tap on the video row's picture ticks it by hand, making the count 2.
        row(downloads, 2).findViewById(R.id.ll_custom_row_download_item_one_third).performClick();
        assertEquals("2 Selected", downloads.getSupportActionBar().getTitle());
        // A second select all unticks the finished row and leaves the hand-ticked one, so the
        // count drops to 1.
        shadowOf(downloads).clickMenuItem(R.id.action_select_all);
        idle();
        assertFalse(box(downloads, 0).isChecked());
        assertEquals("1 Selected", downloads.getSupportActionBar().getTitle());
        // Unticking the video row leaves nothing selected.
        box(downloads, 2).performClick();
        assertEquals("0 Selected", downloads.getSupportActionBar().getTitle());

        // Cleared so the toast read next can only come from this delete.
        ShadowToast.reset();
        shadowOf(downloads).clickMenuItem(R.id.action_delete_multiple);
        idle();
        // With nothing selected, delete multiple shows a toast and no confirmation.
        assertEquals("Please select items to delete!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The back action leaves delete mode and deletes nothing; all three posts remain.
        shadowOf(downloads).clickMenuItem(R.id.action_back);
        idle();
        assertEquals("Downloads", downloads.getSupportActionBar().getTitle());
        assertEquals(View.GONE, box(downloads, 0).getVisibility());
        assertEquals(3, LitePal.findAll(PostTable.class).size());
    }

    @Test
    public void leftListStopsRefreshingItsUnfinishedRow() throws Exception {
        // The video is left unfinished, so the list keeps refreshing its row.
        PostTable video = download("VID1");
        video.setCompleted(false);
        video.setDownloadsCount(0);
        video.save();
        shadowOf(main).clickMenuItem(R.id.action_help);
        // Built through a controller so the test can destroy it later.
        ActivityController<DownloadActivity> downloads = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Five seconds on the clock let the refresh run while the screen is alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The activity is taken through destroy, and the log is cleared, so only entries made
        // afterwards count.
        downloads.pause().stop().destroy();
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An empty log under that tag, two seconds after destroy, is what the test takes as proof
        // that the refresh stopped.
        assertTrue(ShadowLog.getLogsForTag("DOWNLOADS FRAGMENT").isEmpty());
    }

    private static String link(String code) {
        // The post's page link built from its code. Download input and the Open Page intents both
        // use it.
        return "https://www.instagram.com/p/" + code + "/";
    }

    private static PostTable post(String code) {
        // Looks a post up by code and returns null once it is deleted.
        return DatabaseHelper.getSinglePostItemByCode(code);
    }

    private static List<String> paths(PostTable post) {
        // File paths of the post's download rows, in the order the database helper returns them.
        List<String> paths = new ArrayList<>();
        for (DownloadsTable row : DatabaseHelper.getMultiDownloadItems(post.getId())) {
            paths.add(row.getPath());
        }
        return paths;
    }

    private static void idle() {
        // Runs the main looper's due tasks without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ClipboardManager clipboard() {
        // The application's clipboard, shared by every activity the tests build.
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Downloading from a link: the link typed into the home screen's field and the button. */
    private PostTable download(String code) throws InterruptedException {
        ((EditText) main.findViewById(R.id.et_fragment_home_url)).setText(link(code));
        main.findViewById(R.id.btn_fragment_home_download).performClick();
        // Polled until the post exists and is completed. The post is then read again, so the
        // caller gets its saved id and flags.
        TestSupport.await(() -> post(code) != null && post(code).isCompleted());
        return post(code);
    }

    /** The downloads screen, as the home screen's "All Downloads" action opens it. */
    private DownloadActivity openDownloads() {
        // The menu item only records the intent it starts; Robolectric does not launch it, so the
        // activity is built from that intent.
        shadowOf(main).clickMenuItem(R.id.action_help);
        Intent intent = shadowOf(main).getNextStartedActivity();
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        // Idling lets the list bind its rows before callers look them up by position.
        idle();
        return downloads;
    }

    /** A story item opened as the user screens open one that is not saved yet. */
    private static SlideImagesActivity remoteStory(String imageUrl, String videoUrl) {
        // A video story with separate image and video URLs.
        UserStoryPOJO story = new UserStoryPOJO("", "ann", null, "video", imageUrl, videoUrl);
        // The viewer gets the story through these static fields. The intent carries only the image
        // URL, flags and post_id -1.
        UserActivity.userStoryPOJOArrayList = new ArrayList<>(Arrays.asList(story));
        SlideImagesActivity.userStoryPOJO = story;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideImagesActivity.class)
                .putExtra("image_url", imageUrl).putExtra("post_id", -1).putExtra("CONTENT_TYPE", "USER_STORY")
                .putExtra("SHOW_VIDEO_PLAY_BUTTON", true).putExtra("SHOW_DOWNLOAD_BUTTON", true);
        return Robolectric.buildActivity(SlideImagesActivity.class, intent).setup().get();
    }

    private static RecyclerView list(DownloadActivity downloads) {
        // The downloads screen's list.
        return downloads.findViewById(R.id.rv_downloads);
    }

    private static View row(DownloadActivity downloads, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound row, so
        // callers read only rows the list has laid out.
        return list(downloads).findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox box(DownloadActivity downloads, int position) {
        // The row's selection box, shown only in delete mode.
        return row(downloads, position).findViewById(R.id.cb_custom_row_download_select);
    }

    /** Lays the list out now, without running the main looper (so no download reports in between). */
    private static void layOut(RecyclerView list) {
        // Measures at the current exact size, so the layout only binds pending adapter changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    private static String text(View parent, int id) {
        // Text of the TextView with that id inside the parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Resource id the ImageView's drawable was created from, which tells icons apart without
        // comparing bitmaps.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    private static void longPress(View view) {
        // Both events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A second on the clock is past the long-press timeout, so the long press fires before the
        // lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs work that the lift posted.
        idle();
    }

    /** Taps a row's picture; returns the screen it starts, if any. */
    private static Intent open(DownloadActivity downloads, int position) {
        // Cleared so a toast from an earlier tap is not read as this tap's result.
        ShadowToast.reset();
        row(downloads, position).findViewById(R.id.ll_custom_row_download_item_one_third).performClick();
        idle();
        // null when the tap started nothing, for example when a toast explains why.
        return shadowOf(downloads).getNextStartedActivity();
    }

    /** Opens a row's menu (its dots) and taps the item with that title in the sheet. */
    private static void menu(DownloadActivity downloads, int position, String title) {
        // Opening the sheet is posted, so the looper is idled before searching its dialog.
        row(downloads, position).findViewById(R.id.imgv_custom_row_download_context_menu).performClick();
        idle();
        ArrayList<View> items = new ArrayList<>();
        // Finds the views whose text matches the title and taps the first one.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        idle();
    }

    /** Taps the screen's button with that description. */
    private static void click(Activity activity, String description) {
        ArrayList<View> views = new ArrayList<>();
        // Matches on content description, since these buttons carry no text.
        activity.getWindow().getDecorView().findViewsWithText(views, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        idle();
    }

    private static ViewPager pager(SlideImagesActivity slides) {
        // The pager is the slider's first child.
        return (ViewPager) ((android.view.ViewGroup) slides.findViewById(R.id.imageSlider)).getChildAt(0);
    }

    /** The shared stream is the app's FileProvider uri of that file. */
    private static void assertSharedFile(String path, Intent intent) throws IOException {
        // EXTRA_STREAM holds the shared uri.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the application id plus ".provider".
        assertEquals(BuildConfig.APPLICATION_ID + ".provider", uri.getAuthority());
        // The size seen through the provider must match the file on disk, which ties the uri to
        // that file.
        assertEquals(new File(path).length(), RuntimeEnvironment.getApplication().getContentResolver()
                .openFileDescriptor(uri, "r").getStatSize());
    }

    /** The photo app, installed with its launcher entry (Share and Repost offer the store otherwise). */
    private static void installPhotoApp() throws Exception {
        // The photo app's main activity component.
        ComponentName launcher = new ComponentName(PHOTO_APP, PHOTO_APP + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is added with a MAIN/LAUNCHER filter, so a lookup of the app's launcher
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }
}
