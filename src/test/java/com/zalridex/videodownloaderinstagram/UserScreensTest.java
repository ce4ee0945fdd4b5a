/*
 * Robolectric tests that drive the app's profile, highlight and saved-collection screens against a
 * local PhotoService, which serves files from a temporary folder. They also call the extractors'
 * callbacks directly. setUp writes alice's fifteen posts, two stories, a highlight named Trip and
 * a profile picture, then starts the service; tearDown removes the downloads and stops it. The
 * screen tests reach UserActivity through profile(), which first runs a post extraction so that
 * the home grid lists alice. They find fragment views with view() and wait for the asynchronous
 * loads with TestSupport.await. Download checks read the LitePal tables through downloaded() and
 * the screens' static lists.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.zalridex.videodownloaderinstagram.Database.UserHelper;
import com.zalridex.videodownloaderinstagram.Extractor.SmartHighlightsExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartInstagramExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartMyCollectionExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartReelsMediaExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartStoriesExtractor;
import com.zalridex.videodownloaderinstagram.Fragments.UserMyCollectionFragment;
import com.zalridex.videodownloaderinstagram.Fragments.UserPostFragment;
import com.zalridex.videodownloaderinstagram.Fragments.UserReelsMediaFragment;
import com.zalridex.videodownloaderinstagram.Fragments.UserStoriesFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserHighlightPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;

import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import photoservice.PhotoService;

/**
 * Activities, the main looper and toasts are simulated in the JVM, so the tests idle the main
 * looper before reading a toast, letting the tasks posted to it run first.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * Gives each test a fresh directory for the served files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Root of the served tree: one folder per user, holding that user's posts, stories,
     * highlights/<title> and profile.jpg.
     */
    private File data;
    /**
     * Started over data at the end of setUp and stopped in tearDown; signIn(service, ...) opens a
     * session on it.
     */
    private PhotoService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        data = folder.newFolder("data");
        // String.format pads the number to two digits, so i = 7 gives the code "a07".
        for (int i = 1; i <= 13; i++) {
            TestSupport.post(data, "alice", String.format("a%02d", i), "post " + i, "1.png");
        }
        // a14 pairs a cover image with 1.mp4 and is the video post that the preview test plays.
        TestSupport.post(data, "alice", "a14", "a video", "1.png", "1.mp4");
        // a15 has an image and a video and is the carousel, which sorts to row 0 of the posts tab.
        TestSupport.post(data, "alice", "a15", "carousel", "1.png", "2.mp4");
        // Tests rely on this order: story 0 is the image s1.png and story 1 is the video s2.mp4.
        TestSupport.writeMedia(new File(data, "alice/stories"), "s1.png", "s2.mp4");
        // A single highlight whose folder name, Trip, comes back as the TITLE extra and as the
        // reels screen's title.
        TestSupport.writeMedia(new File(data, "alice/highlights/Trip"), "h1.png", "h2.mp4");
        TestSupport.writeMedia(new File(data, "alice"), "profile.jpg");
        // Started after all files exist; the collection test writes more files under the same data
        // folder while the service runs.
        service = TestSupport.serve(data);
    }

    /**
     * Undoes setUp: downloaded files are removed first, then the service is stopped.
     */
    @After
    public void tearDown() {
        TestSupport.deleteDownloads();
        service.stop();
    }

    /** Opens alice's profile from the home screen's grid of users seen before. */
    private UserActivity openProfile() throws Exception {
        // setup() has already created, started and resumed the activity that profile() built.
        return profile().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can see the activity replaced
     * when the screen is recreated, as the signed-out test does.
     */
    private ActivityController<UserActivity> profile() throws Exception {
        // the post extractor saves the author as a user seen before
        new SmartInstagramExtractor("https://www.instagram.com/p/a01/?__a=1", RuntimeEnvironment.getApplication()) {
            // All three callbacks are empty: only the extractor's side effect of storing alice is
            // wanted, and the wait below does not depend on which callback fires.
            protected void onLoginRequired() {
            }

            protected void onExtractionComplete(InstaPOJO instaPOJO) {
            }

            protected void onExtractionFail(Exception e) {
            }
        };
        // The extraction runs on another thread; without this wait the home grid could be read
        // before alice is stored.
        TestSupport.await(() -> UserHelper.find("alice") != null);
        MainActivity main = TestSupport.mainActivity();
        GridView users = main.findViewById(R.id.gv_fragment_home_users);
        // alice must be the grid's first cell; the click should start UserActivity, whose intent
        // is taken from the shadow because Robolectric does not launch it.
        users.performItemClick(users.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the captured intent gives it the extras that the home screen
        // put in.
        return Robolectric.buildActivity(UserActivity.class, intent).setup();
    }

    /** The view of that id in the fragment of that class in the activity's pager. */
    private static <T extends View> T view(AppCompatActivity activity, Class<?> fragment, int id) {
        // The first added fragment that is an instance of the class wins; getView() is null before
        // that fragment has created its view.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView().findViewById(id);
            }
        }
        // The message carries the fragment's class name, so a tab that is not shown is easy to
        // identify in the report.
        throw new AssertionError(fragment.getSimpleName() + " not shown");
    }

    @Test
    public void profileFillsItsTabsAndHighlightsAndPagesThePosts() throws Exception {
        TestSupport.signIn(service, "alice");
        UserActivity user = openProfile();
        RecyclerView posts = view(user, UserPostFragment.class, R.id.rv_downloads);
        // The stories tab uses the same rv_downloads id as the posts tab, so view() tells the two
        // apart by fragment class.
        RecyclerView stories = view(user, UserStoriesFragment.class, R.id.rv_downloads);
        RecyclerView highlights = view(user, UserStoriesFragment.class, R.id.rv_highlights);
        // At least 12 means the first page is in; waiting for the highlights list to become
        // visible covers the separate highlights load.
        TestSupport.await(() -> posts.getAdapter().getItemCount() >= 12 && highlights.getVisibility() == View.VISIBLE);
        // Both stories from setUp, and Trip as the only highlight.
        assertEquals(2, stories.getAdapter().getItemCount());
        assertEquals(1, highlights.getAdapter().getItemCount());
        assertEquals("alice", user.getSupportActionBar().getTitle());

        // Scrolling to row 11, the last row of the 12-post first page, makes the screen fetch the
        // next page: 12 + the 3 remaining posts = 15.
        posts.scrollToPosition(11);
        TestSupport.await(() -> posts.getAdapter().getItemCount() == 15);
        // Posts are listed in descending code order, so a15 is at index 0 and a01 ends the list at
        // index 14.
        assertEquals("a01", UserActivity.userPostPOJOArrayList.get(14).getCode());
    }

    @Test
    public void aUserSeenAfterAnotherWhoseNameDiffersByAnUnderscoreIsKeptApart() {
        UserHelper.create("1", "alice", "Alice", "a.jpg");
        // "al_ce" differs from "alice" only where "_" stands, the character that matches any
        // single character in a SQL LIKE pattern.
        UserHelper.create("2", "al_ce", "Al", "b.jpg");
        // The later user is looked up first, then the earlier one, so neither name may return the
        // other's row.
        assertEquals("2", UserHelper.find("al_ce").getId());
        assertEquals("1", UserHelper.find("alice").getId());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // first wait until the row's views exist.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until every download row is finished and its file is on disk; gives the rows. */
    private static List<DownloadsTable> downloaded(int count) throws InterruptedException {
        // Passes only when exactly count rows exist and every one is completed with a regular file
        // at its path; an extra row keeps it waiting.
        TestSupport.await(() -> {
            List<DownloadsTable> rows = LitePal.findAll(DownloadsTable.class);
            for (DownloadsTable row : rows) {
                if (!row.isCompleted() || !new File(row.getPath()).isFile()) {
                    return false;
                }
            }
            return rows.size() == count;
        });
        // Reads the table again after the wait, so the caller gets the rows as they are now.
        return LitePal.findAll(DownloadsTable.class);
    }

    @Test
    public void selectAndDownloadStartsTheChosenPostsAndStories() throws Exception {
        TestSupport.signIn(service, "alice");
        UserActivity user = openProfile();
        RecyclerView posts = view(user, UserPostFragment.class, R.id.rv_downloads);
        RecyclerView stories = view(user, UserStoriesFragment.class, R.id.rv_downloads);
        // Both tabs must be filled before select mode is entered, so that the rows clicked below
        // exist.
        TestSupport.await(() -> posts.getAdapter().getItemCount() >= 12 && stories.getAdapter().getItemCount() == 2);

        user.findViewById(R.id.btn_activity_user_select_and_download).performClick();
        // Select mode shows a checkbox on each post row; the wait lets row 0 rebind with its
        // checkbox.
        TestSupport.await(() -> row(posts, 0).findViewById(R.id.cb_custom_row_user_post_item_select_post).getVisibility() == View.VISIBLE);
        assertEquals("0 Selected", user.getSupportActionBar().getTitle());
        View start = user.findViewById(R.id.btn_activity_user_start_download);
        start.performClick();
        // With nothing chosen, Start only warns; idling lets the posted toast appear before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select items to download", ShadowToast.getTextOfLatestToast());

        row(posts, 0).performClick(); // a15, the carousel
        // Row 1 is a14, the video post.
        row(posts, 1).performClick();
        ((TabLayout) user.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling lets the pager switch to the stories tab before a story row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        row(stories, 1).performClick(); // the video story
        // The count spans both tabs: two posts plus one story.
        assertEquals("3 Selected", user.getSupportActionBar().getTitle());

        start.performClick();
        // Four files: the carousel's two, a14's video and the story video s2.mp4.
        downloaded(4);
        // Posts and stories are queued separately, each with its own toast: 2 posts and 1 story.
        assertTrue(ShadowToast.showedToast("Started Downloading 2 Items"));
        assertTrue(ShadowToast.showedToast("Started Downloading 1 Items"));
        // The carousel is stored as one post row with a download row for each media file; the
        // second of these is 2.mp4, so its type is video.
        PostTable carousel = DatabaseHelper.getSinglePostItemByCode("a15");
        assertEquals(2, DatabaseHelper.getMultiDownloadItems(carousel.getId()).size());
        assertEquals("video", DatabaseHelper.getMultiDownloadItems(carousel.getId()).get(1).getType());
        assertEquals("video", DatabaseHelper.getSingleDownloadItem(DatabaseHelper.getSinglePostItemByCode("story_alice_s2").getId()).getType());
        // The screens' static lists mark each started item as downloaded.
        assertTrue(UserActivity.userPostPOJOArrayList.get(0).isDownloaded() && UserActivity.userPostPOJOArrayList.get(1).isDownloaded());
        assertTrue(UserActivity.userStoryPOJOArrayList.get(1).isDownloaded());
        // After Start the screen leaves select mode: the select button comes back and the title
        // returns to the user name.
        assertEquals(View.VISIBLE, user.findViewById(R.id.btn_activity_user_select_and_download).getVisibility());
        assertEquals("alice", user.getSupportActionBar().getTitle());
    }

    @Test
    public void tappingAPostOrStoryPreviewsItAndADownloadedOneOpensTheFile() throws Exception {
        TestSupport.signIn(service, "alice");
        UserActivity user = openProfile();
        RecyclerView posts = view(user, UserPostFragment.class, R.id.rv_downloads);
        RecyclerView stories = view(user, UserStoriesFragment.class, R.id.rv_downloads);
        TestSupport.await(() -> posts.getAdapter().getItemCount() >= 12 && stories.getAdapter().getItemCount() == 2);

        // Story row 0 is s1.png, an image, so its preview has no play button but still offers a
        // download.
        row(stories, 0).performClick();
        Intent story = shadowOf(user).getNextStartedActivity();
        assertEquals("USER_STORY", story.getStringExtra("CONTENT_TYPE"));
        // The captured intent is built into SlideImagesActivity by hand, because Robolectric only
        // records the activities an app starts.
        SlideImagesActivity storyPreview = Robolectric.buildActivity(SlideImagesActivity.class, story).setup().get();
        assertEquals(View.VISIBLE, storyPreview.findViewById(R.id.ll_activity_slide_images_download).getVisibility());
        assertEquals(View.GONE, storyPreview.findViewById(R.id.imgv_activity_slide_images_play).getVisibility());

        row(posts, 1).performClick(); // a14, a video
        // Intents are taken in the order they were started; the story's intent was taken above, so
        // this one is a14's.
        SlideImagesActivity preview = Robolectric.buildActivity(SlideImagesActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.imgv_activity_slide_images_play).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_activity_slide_images_download).getVisibility());
        // Tapping the image of a video post starts the player with the remote video URL, because
        // a14 is not downloaded yet.
        preview.findViewById(R.id.imageView).performClick();
        String video = UserActivity.userPostPOJOArrayList.get(1).getVideoUrl();
        assertEquals(video, shadowOf(preview).getNextStartedActivity().getStringExtra("videofilename"));
        // The preview's download button queues a14's single video file; downloaded(1) waits until
        // that file is on disk.
        preview.findViewById(R.id.imgv_activity_slide_images_download).performClick();
        String path = downloaded(1).get(0).getPath();

        // Once the post is downloaded, tapping its row skips the preview and opens the player on
        // the local file.
        row(posts, 1).performClick();
        Intent player = shadowOf(user).getNextStartedActivity();
        assertEquals(NewVideoPlayer2Activity.class.getName(), player.getComponent().getClassName());
        assertEquals(path, player.getStringExtra("videofilename"));
    }

    @Test
    public void highlightOpensItsMediaWhichSelectAndDownloadFetches() throws Exception {
        TestSupport.signIn(service, "alice");
        UserActivity user = openProfile();
        RecyclerView highlights = view(user, UserStoriesFragment.class, R.id.rv_highlights);
        // childCount 1 means the Trip row is laid out, so row(highlights, 0) is not null.
        TestSupport.await(() -> highlights.getVisibility() == View.VISIBLE && highlights.getChildCount() == 1);
        row(highlights, 0).performClick();
        Intent intent = shadowOf(user).getNextStartedActivity();
        assertEquals("Trip", intent.getStringExtra("TITLE"));
        // Built from the highlight's intent, ReelsMediaActivity loads Trip's media into its own
        // fragment.
        ReelsMediaActivity reels = Robolectric.buildActivity(ReelsMediaActivity.class, intent).setup().get();
        RecyclerView media = view(reels, UserReelsMediaFragment.class, R.id.rv_downloads);
        // Both media rows must be laid out before row() is used on them.
        TestSupport.await(() -> media.getAdapter().getItemCount() == 2 && media.getChildCount() == 2);

        View start = reels.findViewById(R.id.btn_activity_reels_media_start_download);
        reels.findViewById(R.id.btn_activity_reels_media_select_and_download).performClick();
        // Start is clicked right after select mode opens, with nothing chosen yet, so it only
        // warns.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please select items to download", ShadowToast.getTextOfLatestToast());
        // Row 1 is h2.mp4, the video, as the download type checked below confirms.
        TestSupport.await(() -> row(media, 1).findViewById(R.id.cb_custom_row_user_reels_media_item_select_post).getVisibility() == View.VISIBLE);
        row(media, 1).performClick();
        assertEquals("1 Selected", reels.getSupportActionBar().getTitle());
        start.performClick();
        // Only the chosen video is downloaded, so the single row has the type video.
        assertEquals("video", downloaded(1).get(0).getType());
        assertTrue(ShadowToast.showedToast("Started Downloading 1 Items"));
        assertTrue(ReelsMediaActivity.userReelsMediaPOJOArrayList.get(1).isDownloaded());
        // Leaving select mode after Start restores the highlight's title.
        assertEquals("Trip", reels.getSupportActionBar().getTitle());
    }

    @Test
    public void myCollectionCardListsTheSavedPostsAndDownloadsTheChosenOnes() throws Exception {
        TestSupport.post(data, "bob", "b1", "saved image", "1.png");
        TestSupport.post(data, "bob", "b2", "saved video", "1.png", "1.mp4");
        // b3 is a carousel of three files; the returned post folder is kept so the downloaded
        // cover can be compared with its 1.png.
        File carousel = TestSupport.post(data, "bob", "b3", "saved carousel", "1.png", "2.mp4", "3.png");
        // alice's saved list orders bob's posts as b3, b1, b2; the descriptions checked below show
        // that row 0 is b3 and row 2 is b2.
        Files.write(new File(data, "alice/saved.txt").toPath(), "bob/b3\nbob/b1\nbob/b2\n".getBytes(StandardCharsets.UTF_8));
        TestSupport.signIn(service, "alice");
        MainActivity main = TestSupport.mainActivity();
        GridView saved = main.findViewById(R.id.gv_fragment_home_my_collection);
        // The saved grid fills asynchronously; 3 children means each saved post has a cell.
        TestSupport.await(() -> saved.getAdapter() != null && saved.getChildCount() == 3);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cv_fragment_home_my_collection).getVisibility());

        // Clicking the first cell starts the collection screen, whose intent is captured from the
        // main activity.
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        RecyclerView posts = view(collection, UserMyCollectionFragment.class, R.id.rv_downloads);
        TestSupport.await(() -> posts.getAdapter().getItemCount() == 3 && posts.getChildCount() == 3);
        collection.findViewById(R.id.btn_activity_user_select_and_download).performClick();
        TestSupport.await(() -> row(posts, 1).findViewById(R.id.cb_custom_row_user_post_item_select_post).getVisibility() == View.VISIBLE);
        // Chooses b3, the carousel, and b2, the video, leaving b1 unchosen.
        row(posts, 0).performClick();
        row(posts, 2).performClick();
        collection.findViewById(R.id.btn_activity_user_start_download).performClick();
        // Only two files: b2's video and a single file for the b3 carousel, not one per media
        // item.
        List<DownloadsTable> files = downloaded(2);
        // The rows may be stored in either order, so the video is picked by its type and the cover
        // is the other row.
        DownloadsTable video = files.get(files.get(0).getType().equals("video") ? 0 : 1);
        DownloadsTable cover = files.get(files.get(0) == video ? 1 : 0);
        assertEquals("saved video", DatabaseHelper.getSinglePostItem(video.getPostId()).getDescription());
        assertEquals("saved carousel", DatabaseHelper.getSinglePostItem(cover.getPostId()).getDescription());
        // From the collection a carousel yields only its cover, saved under a .jpg name yet byte
        // for byte the carousel's 1.png.
        assertTrue(cover.getPath().endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(new File(carousel, "1.png").toPath()), Files.readAllBytes(new File(cover.getPath()).toPath()));
        assertTrue(ShadowToast.showedToast("Started Downloading 2 Items"));
        // Leaving select mode restores the screen's fixed title.
        assertEquals("My Collection", collection.getSupportActionBar().getTitle());

        // The started posts are no longer chosen: a second Start queues nothing again.
        collection.findViewById(R.id.btn_activity_user_select_and_download).performClick();
        // Starting cleared the chosen posts, so select mode reopens at 0.
        assertEquals("0 Selected", collection.getSupportActionBar().getTitle());
        collection.findViewById(R.id.btn_activity_user_start_download).performClick();
        // No new post or download rows: still b2 and b3, with one file each.
        assertEquals(2, LitePal.findAll(PostTable.class).size());
        assertEquals(2, LitePal.findAll(DownloadsTable.class).size());
    }

    @Test
    public void signedOutTheProfileShowsTheLoginPanelUntilSignedIn() throws Exception {
        // Kept as a controller because a successful login recreates the activity, and the new
        // instance is read from the controller below.
        ActivityController<UserActivity> controller = profile();
        UserActivity user = controller.get();
        View panel = view(user, UserPostFragment.class, R.id.ll_global_insta_login);
        // Signed out, both tabs show the login panel and the select-and-download bar is hidden.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, view(user, UserStoriesFragment.class, R.id.ll_global_insta_login).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.ll_activity_user_select_and_download).getVisibility());
        panel.findViewById(R.id.btn_global_insta_login_login).performClick();
        // The login button starts LoginActivity; its intent is kept so a result can be handed back
        // for it.
        Intent login = shadowOf(user).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        TestSupport.signIn(service, "alice");
        // The session exists first; RESULT_OK is then delivered for that intent, as if
        // LoginActivity had returned it.
        shadowOf(user).receiveResult(login, Activity.RESULT_OK, null);
        // The wait passes only once the controller holds a different UserActivity, that is, once
        // the profile has been recreated.
        TestSupport.await(() -> controller.get() != user);
        // Views are looked up again on the new instance, since the old instance's views are no
        // longer shown.
        RecyclerView posts = view(controller.get(), UserPostFragment.class, R.id.rv_downloads);
        TestSupport.await(() -> posts.getAdapter().getItemCount() >= 12);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ll_activity_user_select_and_download).getVisibility());
    }

    @Test
    public void pagingStopsWhenTheServiceHasNoMorePostsAndKeepsTheStoriesOnce() throws Exception {
        TestSupport.signIn(service, "alice");
        UserActivity user = openProfile();
        RecyclerView posts = view(user, UserPostFragment.class, R.id.rv_downloads);
        RecyclerView stories = view(user, UserStoriesFragment.class, R.id.rv_downloads);
        // Waits for both pages, 15 posts, without scrolling; the stories stay at 2, so the second
        // page does not add them again.
        TestSupport.await(() -> posts.getAdapter().getItemCount() == 15);
        assertEquals(2, stories.getAdapter().getItemCount());

        // Counts the toasts before the scroll, so any new toast shows up as a difference.
        int toasts = ShadowToast.shownToastCount();
        posts.scrollToPosition(14);
        // Runs 3 seconds of main-looper time, enough for a load started by reaching the end to
        // post its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Row 14 is bound, so the scroll did reach the last post.
        assertTrue(posts.findViewHolderForAdapterPosition(14) != null);
        assertEquals(toasts, ShadowToast.shownToastCount()); // no "Loading more..."
        assertEquals(15, posts.getAdapter().getItemCount());
    }

    @Test
    public void selectionCountsDeselectsSkipsDownloadedPostsAndClosesBack() throws Exception {
        TestSupport.signIn(service, "alice");
        // Stores a post row for a13 with no media nodes before the profile opens, so the screen
        // sees a13 as already downloaded.
        InstaPOJO saved = new InstaPOJO("post 13", "", null, new ArrayList<NodePOJO>(), "alice", null);
        saved.setCode("a13");
        new DatabaseHelper().createPostItem(saved, "https://www.instagram.com/p/a13/");
        UserActivity user = openProfile();
        RecyclerView posts = view(user, UserPostFragment.class, R.id.rv_downloads);
        TestSupport.await(() -> posts.getAdapter().getItemCount() >= 12);
        user.findViewById(R.id.btn_activity_user_select_and_download).performClick();
        TestSupport.await(() -> row(posts, 0).findViewById(R.id.cb_custom_row_user_post_item_select_post).getVisibility() == View.VISIBLE);

        // Rows 0 and 1 are a15 and a14.
        row(posts, 0).performClick();
        row(posts, 1).performClick();
        assertEquals("2 Selected", user.getSupportActionBar().getTitle());
        // Clicking a chosen row again deselects it: the count drops from 2 to 1.
        row(posts, 1).performClick();
        assertEquals("1 Selected", user.getSupportActionBar().getTitle());
        // The static SELECTED_COUNT field agrees with the title.
        assertEquals(1, UserActivity.SELECTED_COUNT);
        row(posts, 2).performClick(); // a13, already downloaded
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
        // A downloaded post cannot be chosen: its checkbox stays hidden and the count stays at 1.
        assertEquals(View.GONE, row(posts, 2).findViewById(R.id.cb_custom_row_user_post_item_select_post).getVisibility());
        assertEquals("1 Selected", user.getSupportActionBar().getTitle());

        // Closing select mode from the action_close menu item resets the title, the buttons and
        // the checkboxes.
        shadowOf(user).clickMenuItem(R.id.action_close);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("alice", user.getSupportActionBar().getTitle());
        assertEquals(View.VISIBLE, user.findViewById(R.id.btn_activity_user_select_and_download).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.btn_activity_user_start_download).getVisibility());
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.cb_custom_row_user_post_item_select_post).getVisibility());
    }

    @Test
    public void withoutASessionEachExtractorTakesTheLoginPath() throws Exception {
        // No signIn in this test, so none of the extractors has a session.
        Context app = RuntimeEnvironment.getApplication();
        AtomicInteger logins = new AtomicInteger();
        AtomicInteger completed = new AtomicInteger();
        AtomicInteger failed = new AtomicInteger();
        AtomicInteger offMain = new AtomicInteger();
        // Shared by all four extractors: it counts every login call and each one made off the main
        // thread.
        Runnable login = () -> {
            logins.incrementAndGet();
            if (Looper.myLooper() != Looper.getMainLooper()) offMain.incrementAndGet();
        };
        // Each extractor starts its request when it is constructed; nothing else here calls it.
        new SmartStoriesExtractor("alice", app) {
            protected void onExtractionComplete(ArrayList<UserPostPOJO> posts, ArrayList<UserStoryPOJO> stories, boolean more, String url) {
                completed.incrementAndGet();
            }

            protected void onExtractionFail(Exception e) {
                failed.incrementAndGet();
            }

            protected void onLoginRequired() {
                login.run();
            }
        };
        new SmartHighlightsExtractor("alice", app) {
            protected void onExtractionComplete(ArrayList<UserHighlightPOJO> highlights, boolean empty) {
                completed.incrementAndGet();
            }

            protected void onLoginRequired() {
                login.run();
            }

            protected void onExtractionFail(Exception e) {
                failed.incrementAndGet();
            }
        };
        new SmartReelsMediaExtractor("highlight:1", app) {
            protected void onExtractionComplete(ArrayList<UserReelsMediaPOJO> media, boolean end) {
                completed.incrementAndGet();
            }

            protected void onExtractionFail(Exception e) {
                failed.incrementAndGet();
            }

            protected void onLoginRequired() {
                login.run();
            }
        };
        new SmartMyCollectionExtractor(app) {
            protected void onExtractionComplete(ArrayList<UserPostPOJO> posts, boolean more) {
                completed.incrementAndGet();
            }

            protected void onExtractionFail(Exception e) {
                failed.incrementAndGet();
            }

            protected void onLoginRequired() {
                login.run();
            }
        };
        // All four extractors must take the login path; the checks below catch any other callback.
        TestSupport.await(() -> logins.get() == 4);
        // Idling runs any completion or failure already posted to the main thread before the
        // counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, completed.get());
        assertEquals(0, failed.get());
        assertEquals(0, offMain.get()); // the screens' login handlers touch views
    }

    @Test
    public void loadMoreAddsTheNextPageOnTheMainThread() throws Exception {
        TestSupport.signIn(service, "alice");
        AtomicInteger completed = new AtomicInteger();
        SmartStoriesExtractor feed = new SmartStoriesExtractor("alice", RuntimeEnvironment.getApplication()) {
            protected void onExtractionComplete(ArrayList<UserPostPOJO> posts, ArrayList<UserStoryPOJO> stories, boolean more, String url) {
                completed.incrementAndGet();
            }

            protected void onExtractionFail(Exception e) {
            }

            protected void onLoginRequired() {
            }
        };
        // The constructor loads the first page; loadMore is called only after that page has
        // completed.
        TestSupport.await(() -> completed.get() == 1);
        feed.loadMore();
        // the shown list, which the screens read on the main thread, is untouched until its answer is handed there
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Polls for up to 500 × 10 ms = 5 s until the extractor posts work to the main looper;
            // the loop never runs that work.
            Thread.sleep(10);
        }
        // With the answer posted but not yet run, the shared list must still hold only the first
        // page's 12 posts.
        assertEquals(12, UserActivity.userPostPOJOArrayList.size());
        TestSupport.await(() -> completed.get() == 2);
        // After delivery on the main thread the list holds 12 + 3 = 15 posts.
        assertEquals(15, UserActivity.userPostPOJOArrayList.size());
    }

    @Test
    public void aServerErrorOnLoadMoreAddsNoPostTwice() throws Exception {
        TestSupport.signIn(service, "alice");
        // Records each callback: posts.size() for a completion, -1 for a failure and 0 for a
        // login.
        List<Integer> pages = new ArrayList<>();
        SmartStoriesExtractor feed = new SmartStoriesExtractor("alice", RuntimeEnvironment.getApplication()) {
            protected void onExtractionComplete(ArrayList<UserPostPOJO> posts, ArrayList<UserStoryPOJO> stories, boolean more, String url) {
                pages.add(posts.size());
            }

            protected void onExtractionFail(Exception e) {
                pages.add(-1);
            }

            protected void onLoginRequired() {
                pages.add(0);
            }
        };
        TestSupport.await(() -> pages.size() == 1);
        // A JDK server on a free port (port 0 picks one) that answers every path with status 500
        // and no body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Points the app's service address at the failing server; the first page was already read
        // from the real service.
        Hawk.put("SETTINGS_SERVICE_ADDRESS", "http://127.0.0.1:" + failing.getAddress().getPort());

        feed.loadMore();
        // The second callback is awaited whatever its kind; the assertion below tells the kinds
        // apart.
        TestSupport.await(() -> pages.size() == 2);
        // Stops at once, without waiting for open exchanges.
        failing.stop(0);
        assertEquals(Integer.valueOf(12), pages.get(1)); // the failed page is not the last one read again
    }
}
