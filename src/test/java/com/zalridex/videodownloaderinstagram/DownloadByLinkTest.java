/*
 * Drives MainActivity's home screen under Robolectric against a local PhotoService that serves
 * posts written into a temporary folder, typing or pasting links, tapping buttons and waiting on
 * the database. Each test starts from TestSupport.reset with the home screen's static link state
 * cleared. It then checks the saved PostTable and DownloadsTable rows, the files on disk, the
 * preview, toasts and dialogs. The last test calls DatabaseHelper, ArrayListHandler and MrHelper
 * directly. tearDown deletes downloads and stops the service, so each test begins with no
 * downloads of an earlier one.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import photoservice.PhotoService;

/** Downloading a post from its link on the home screen, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadByLinkTest {

    /**
     * Gives each test a new folder for the served posts, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root of the served files; a post's files sit under the user name, posts and the post code,
     * and checkFiles compares sizes against them.
     */
    private File data;
    private PhotoService service;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // HomeFragment and MainActivity keep the last link and the shared text in static fields,
        // which outlive a test's activity, so they are cleared before each test.
        HomeFragment.OLD_DOWNLOAD_LINK = null;
        HomeFragment.OLD_DOWNLOAD_LINK_DELETED = false;
        MainActivity.EXTERNAL_SHARED_TEXT = "";
        data = tmp.newFolder("data");
        // Three posts of one user: a single video whose caption holds a mention and a tag, a
        // carousel of an image and a video, and a single image.
        TestSupport.post(data, "ann", "VID1", "Sunset @bob #beach", "clip.mp4");
        TestSupport.post(data, "ann", "CAR1", "Two of them", "a.jpg", "b_longer.mp4");
        TestSupport.post(data, "ann", "IMG1", "Just one", "only.jpg");
        service = TestSupport.serve(data);
    }

    @After
    public void tearDown() {
        TestSupport.deleteDownloads();
        service.stop();
    }

    @Test
    public void downloadsAVideoPostAndACarouselFromTheirLinksAndOpensThem() throws Exception {
        // Threads of earlier tests, whose downloads' callbacks ended with their test.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        main = TestSupport.mainActivity();
        View play = main.findViewById(R.id.preview_imgv_fragment_home_play);
        TextView percent = main.findViewById(R.id.preview_tv_fragment_home_percent);
        // As after a hundred videos: the thumbnail names up to Thumbnail_(100).jpg are taken.
        File thumbs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Thumbnails");
        thumbs.mkdirs();
        assertTrue(new File(thumbs, "Thumbnail.jpg").createNewFile());
        // Makes Thumbnail.jpg plus Thumbnail_(0) through Thumbnail_(100), 102 files in all, so the
        // video's thumbnail is expected under the next number, 101.
        for (int i = 0; i <= 100; i++) {
            assertTrue(new File(thumbs, "Thumbnail_(" + i + ").jpg").createNewFile());
        }

        download(link("VID1"));
        // The preview is checked as soon as the row exists, before the file has finished, so the
        // percent still reads 0% and the play icon is hidden.
        TestSupport.await(() -> post("VID1") != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_preview).getVisibility());
        assertEquals("Sunset @bob #beach", ((TextView) main.findViewById(R.id.preview_tv_fragment_home_description)).getText().toString());
        // A toast with the owner's name is expected once the post has been read.
        assertTrue(ShadowToast.showedToast("ann"));
        assertEquals("0%", percent.getText().toString());
        assertEquals(View.GONE, play.getVisibility());
        // The play icon turning visible marks the end of the download, and the percent text is
        // hidden by then.
        TestSupport.await(() -> play.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, percent.getVisibility());

        PostTable video = post("VID1");
        assertEquals("ann", video.getName());
        // Mentions and tags are taken from the caption in order, the mention then the tag, each
        // followed by a newline.
        assertEquals("@bob\n#beach\n", video.getHashTags());
        assertTrue(video.isCompleted());
        assertEquals(1, video.getFilesCount());
        assertEquals(1, video.getDownloadsCount());
        assertEquals(new File(thumbs, "Thumbnail_(101).jpg").getPath(), video.getThumbnail());
        // The single row is kept to compare its path with the extra the player gets.
        DownloadsTable clip = checkFiles(video, "clip.mp4").get(0);

        // Empties the queue of started activities so the next getNextStartedActivity gives the one
        // the tap starts, not an earlier one.
        drainStartedActivities();
        // A video post's preview opens the video player with the downloaded file's path.
        main.findViewById(R.id.ll_preview).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(NewVideoPlayer2Activity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getPath(), player.getStringExtra("videofilename"));

        download(link("CAR1"));
        TestSupport.await(() -> post("CAR1") != null && play.getVisibility() == View.VISIBLE);
        PostTable carousel = post("CAR1");
        assertTrue(carousel.isCompleted());
        assertEquals(2, carousel.getFilesCount());
        assertEquals(2, carousel.getDownloadsCount());
        checkFiles(carousel, "a.jpg", "b_longer.mp4");

        // A carousel's preview opens the slide screen with the post id instead of the player.
        main.findViewById(R.id.ll_preview).performClick();
        Intent slides = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideImagesActivity.class.getName(), slides.getComponent().getClassName());
        assertEquals(carousel.getId(), slides.getIntExtra("post_id", -1));
        // Still two posts: the carousel was saved beside the video's row, not over it.
        assertEquals(2, LitePal.findAll(PostTable.class).size());
        // Each download's notification thread ends once the download is done.
        TestSupport.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !earlier.contains(t) && Arrays.toString(t.getStackTrace()).contains("MrPRDownloader")));

        // A link the service refuses leaves the last preview shown with no post behind it yet.
        download(link("GONE1"));
        // The refused link brings up the login dialog; closing it instead of signing in leaves the
        // carousel's preview on screen.
        TestSupport.await(() -> dialogShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_custom_view_login_close) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_custom_view_login_close).performClick();
        // Share on this preview is expected to toast "File is deleted".
        main.findViewById(R.id.preview_imgv_fragment_home_share).performClick();
        // Toasts from TST are posted to the main looper, so it is idled before the latest toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File is deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slidingPanelDownloadsTheChosenVideoAndWatchPlaysTheShownOne() throws Exception {
        main = TestSupport.mainActivity();
        String media = service.getAddress() + "/media/ann/posts/";
        // The panel is filled twice, the second time with no second URL; watch and download are
        // both expected to use the first URL.
        main.setSlidingViewData("Sunset", media + "VID1/clip.mp4", media + "CAR1/b_longer.mp4");
        main.setSlidingViewData("Sunset", media + "VID1/clip.mp4", null);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_sliding_view_watch).performClick();
        // Watch hands the remote URL itself to the player, not a local file.
        assertEquals(media + "VID1/clip.mp4", shadowOf(main).getNextStartedActivity().getStringExtra("videofilename"));

        main.findViewById(R.id.ll_sliding_view_sd_download).performClick();
        // One DownloadsTable row is expected, completed, and its file the same size as the served
        // one.
        TestSupport.await(() -> LitePal.findAll(DownloadsTable.class).size() == 1
                && LitePal.findAll(DownloadsTable.class).get(0).isCompleted());
        DownloadsTable row = LitePal.findAll(DownloadsTable.class).get(0);
        assertEquals(media + "VID1/clip.mp4", row.getUrl());
        assertEquals(new File(data, "ann/posts/VID1/clip.mp4").length(), new File(row.getPath()).length());
    }

    @Test
    public void theSameLinkAgainInAnyFormIsAlreadyDownloaded() throws Exception {
        main = TestSupport.mainActivity();
        download(link("VID1"));
        TestSupport.await(() -> post("VID1") != null && post("VID1").isCompleted());

        // Three forms of one post: the plain link, the link with a tracking query and a link with
        // the user name in its path; each is expected to be recognised as the saved post.
        for (String again : new String[]{link("VID1"), link("VID1") + "?utm_source=ig_web_copy_link",
                "https://www.instagram.com/ann/p/VID1/"}) {
            ShadowToast.reset();
            download(again);
            shadowOf(Looper.getMainLooper()).idle();
            // The link is the assertion message, so a failure names the form that was not
            // recognised.
            assertEquals(again, "Already Downloaded", ShadowToast.getTextOfLatestToast());
            assertFalse(dialogShowing());
        }
        // One post and one download row: none of the forms started a second fetch.
        assertEquals(1, LitePal.findAll(PostTable.class).size());
        assertEquals(1, LitePal.findAll(DownloadsTable.class).size());
    }

    @Test
    public void offlineOrATextThatIsNoLinkOfTheServiceStartsNoDownload() throws Exception {
        main = TestSupport.mainActivity();
        EditText url = main.findViewById(R.id.et_fragment_home_url);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A DISCONNECTED active network makes NetworkState.isOnline false, because isConnected is
        // false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        download(link("VID1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Plain text and a link to another host with the same path are both rejected, and the
        // field turns red.
        for (String text : new String[]{"hello", "https://example.com/p/VID1/"}) {
            ShadowToast.reset();
            download(text);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text, "Provide valid Instagram Link", ShadowToast.getTextOfLatestToast());
            assertEquals(Color.RED, url.getCurrentTextColor());
            assertFalse(dialogShowing());
        }
        // A pasted link of another site is shown in red too, and not downloaded at once.
        ShadowToast.reset();
        paste("https://example.com/p/VID1/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.com/p/VID1/", url.getText().toString());
        assertEquals("Provide valid Instagram Link", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        // With the network back and a valid link, the field turns black at once, before the
        // download finishes.
        download(link("VID1"));
        assertEquals(Color.BLACK, url.getCurrentTextColor());
        TestSupport.await(() -> post("VID1") != null && post("VID1").isCompleted());
        assertEquals(1, LitePal.findAll(PostTable.class).size());
    }

    @Test
    public void pasteAndTheClipboardOnResumeFillTheFieldAndANewLinkDownloadsAtOnce() throws Exception {
        // Filled before the activity starts, so the first resume finds the link there.
        clipboard().setPrimaryClip(ClipData.newPlainText("link", link("VID1")));
        main = TestSupport.mainActivity();
        EditText url = main.findViewById(R.id.et_fragment_home_url);
        // Right after setup the field is still empty; the clipboard link arrives later, together
        // with its download.
        assertEquals("", url.getText().toString());
        TestSupport.await(() -> post("VID1") != null && post("VID1").isCompleted());
        assertEquals(link("VID1"), url.getText().toString());

        // The same link pasted again is left alone (not even "Already Downloaded"); a new one downloads at once.
        ShadowToast.reset();
        paste(link("VID1"));
        shadowOf(Looper.getMainLooper()).idle();
        // No toast at all since the reset: the repeated link is ignored outright.
        assertNull(ShadowToast.getTextOfLatestToast());
        paste(link("CAR1"));
        assertEquals(link("CAR1"), url.getText().toString());
        assertTrue(dialogShowing());
        TestSupport.await(() -> post("CAR1") != null && post("CAR1").isCompleted());

        // With instant download off a new link only fills the field, and waits for the button.
        Hawk.put("SETTINGS_INSTANT_DOWNLOAD", false);
        paste(link("IMG1"));
        assertEquals(link("IMG1"), url.getText().toString());
        assertFalse(dialogShowing());
        // No row for the post shows nothing was fetched before the button is tapped.
        assertNull(post("IMG1"));
        main.findViewById(R.id.btn_fragment_home_download).performClick();
        assertTrue(dialogShowing());
        TestSupport.await(() -> post("IMG1") != null && post("IMG1").isCompleted());
        // Three posts after three distinct links.
        assertEquals(3, LitePal.findAll(PostTable.class).size());
    }

    @Test
    public void textSharedIntoTheAppIsUsedBeforeTheClipboard() throws Exception {
        clipboard().setPrimaryClip(ClipData.newPlainText("link", link("IMG1")));
        // Starts the download service and the storage stats, as the activity is built here by hand
        // instead of through launch.
        AppStart.host();
        Hawk.put("HOW_TO_SHOWN", true);
        // The launch intent is a plain-text ACTION_SEND, the way another app shares a link.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share(link("VID1"))).setup();
        main = controller.get();
        EditText url = main.findViewById(R.id.et_fragment_home_url);
        assertEquals(link("VID1"), url.getText().toString());
        TestSupport.await(() -> post("VID1") != null && post("VID1").isCompleted());
        // Two seconds of looper time let any delayed clipboard read run; the field must still hold
        // the shared link, not the clipboard's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(link("VID1"), url.getText().toString());

        // A share into the running screen arrives through onNewIntent, again before the clipboard.
        controller.pause().newIntent(share(link("CAR1"))).resume();
        assertEquals(link("CAR1"), url.getText().toString());
        TestSupport.await(() -> post("CAR1") != null && post("CAR1").isCompleted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(link("CAR1"), url.getText().toString());

        // The shared text is used once: the next resume reads the clipboard.
        controller.pause().resume();
        // With the shared text used up, this resume takes the clipboard link, fills the field and
        // downloads it.
        TestSupport.await(() -> post("IMG1") != null && post("IMG1").isCompleted());
        assertEquals(link("IMG1"), url.getText().toString());
    }

    @Test
    public void aPostTheServiceRefusesOrAPageThatIsNoPostTakesTheLoginPath() throws Exception {
        main = TestSupport.mainActivity();
        // A link the service refuses and a sign-in page that is not a post both lead to the login
        // dialog.
        for (String refused : new String[]{link("GONE1"), "https://www.instagram.com/accounts/login/"}) {
            Intent login = openLogin(refused);
            ShadowToast.reset();
            // Cancelling LoginActivity comes back as its result, which the screen is expected to
            // report as not logged in.
            shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Not Logged In", ShadowToast.getTextOfLatestToast());
        }

        // Signed in, the retry after LoginActivity fetches again and, refused again, reports a failure.
        Intent login = openLogin(link("GONE1"));
        // The session is prepared before RESULT_OK arrives, because the retry starts as soon as
        // the result is received, with the progress dialog showing.
        TestSupport.signIn(service, "ann");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(dialogShowing());
        // The failure text is looked for among the texts of visible views through AppStart.texts,
        // and the progress dialog must be gone by then.
        TestSupport.await(() -> AppStart.texts(main.getWindow().getDecorView())
                .contains("Detect failed: Instagram server is unstable, please try again later"));
        assertFalse(dialogShowing());
        // A refused post leaves no row behind.
        assertEquals(0, LitePal.findAll(PostTable.class).size());
    }

    @Test
    public void databaseLookupsFindTheRowsTheScreensNeed() throws Exception {
        PostTable running = savedPost("A1", false, false);
        PostTable done = savedPost("B1", true, false);
        PostTable failed = savedPost("C1", false, true);
        // getAllPosts(completed, failed) matches both flags exactly, so (true, true) fits none of
        // the three rows.
        assertEquals(running.getId(), single(DatabaseHelper.getAllPosts(false, false)).getId());
        assertEquals(done.getId(), single(DatabaseHelper.getAllPosts(true, false)).getId());
        assertEquals(failed.getId(), single(DatabaseHelper.getAllPosts(false, true)).getId());
        assertTrue(DatabaseHelper.getAllPosts(true, true).isEmpty());
        assertTrue(DatabaseHelper.isPostsCodeExists("B1"));
        assertFalse(DatabaseHelper.isPostsCodeExists("Z1"));

        // A download row is found by its task id and path together, and by its URL without the query.
        File folder = tmp.newFolder("Movies");
        String path = new File(folder, "insta_video.mp4").getPath();
        // Task id 7, file name, path and a URL with a query; urlwp holds the URL without its
        // query, so another query on the same file, ?se=2, still matches below.
        DownloadsTable row = new DownloadsTable(7, "insta_video.mp4", path, "http://host/media/a.mp4?se=1");
        row.setUrlwp(MrHelper.getUrlWithoutParameters(row.getUrl()));
        row.setPostId(done.getId());
        row.save();
        ArrayListHandler handler = new ArrayListHandler();
        // Both task id and path must match: a different path or a different id each give null.
        assertNull(handler.get(7, path + "x"));
        assertNull(handler.get(8, path));
        // updateThumbnail returns the number of rows changed, here the one row.
        assertEquals(1, handler.updateThumbnail(7, path, "thumb.jpg"));
        assertEquals("thumb.jpg", DatabaseHelper.getSingleDownloadItem(done.getId()).getThumbnail());
        assertTrue(DatabaseHelper.isDownloadsTableExists("http://host/media/a.mp4?se=2"));
        assertFalse(DatabaseHelper.isDownloadsTableExists("http://host/media/b.mp4"));

        // A name taken by a row is not given again, though no such file exists yet.
        MrHelper helper = new MrHelper(RuntimeEnvironment.getApplication());
        // No row and no file use insta_image yet, so the plain name comes back.
        assertEquals("insta_image.jpg", helper.getUniqueName(folder.getPath(), "insta_image", "jpg"));
        // insta_video.mp4 is held by the row saved above, so a numbered name is expected; only its
        // pattern is checked.
        String second = helper.getUniqueName(folder.getPath(), "insta_video", "mp4");
        assertTrue(second, second.matches("insta_video_\\(\\d+\\)\\.mp4"));

        // Removing a post deletes that post's row only.
        handler.remove(done.getId());
        assertNull(DatabaseHelper.getSinglePostItem(done.getId()));
        assertEquals(2, LitePal.findAll(PostTable.class).size());
        // The post row is gone while its download row stays, found by the same post id.
        assertNotNull(DatabaseHelper.getSingleDownloadItem(done.getId()));

        // A post saved from a link with a query is found by that link.
        String shared = link("D1") + "?igsh=1";
        // An InstaPOJO with empty texts and no media is enough to create the post row.
        new DatabaseHelper().createPostItem(new InstaPOJO("", "", "", new ArrayList<>(), "ann", ""), shared);
        // The lookup uses the link with its query, just as it was saved.
        assertTrue(DatabaseHelper.isPostsTableExists(shared));
    }

    /**
     * Builds a post link from a code in the form the service's post links take.
     */
    private static String link(String code) {
        return "https://www.instagram.com/p/" + code + "/";
    }

    /**
     * Looks the post up by its code; null until the row exists, which the await loops rely on.
     */
    private static PostTable post(String code) {
        return DatabaseHelper.getSinglePostItemByCode(code);
    }

    /**
     * Types the text and taps download as a user would; results come on other threads, so callers
     * then wait with await or idle the looper.
     */
    private void download(String text) {
        ((EditText) main.findViewById(R.id.et_fragment_home_url)).setText(text);
        main.findViewById(R.id.btn_fragment_home_download).performClick();
    }

    /**
     * Puts the text on the clipboard and taps paste, which reads it from there.
     */
    private void paste(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("link", text));
        main.findViewById(R.id.btn_fragment_home_paste_link).performClick();
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * A plain-text share intent like the one another app sends into this one.
     */
    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /** The "Starting Download..." dialog, or any other, is showing. */
    private static boolean dialogShowing() {
        // Only the latest dialog is looked at, so an older dialog still open is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** Downloads the link, awaits the login dialog and taps its button; gives LoginActivity's intent. */
    private Intent openLogin(String link) throws InterruptedException {
        download(link);
        TestSupport.await(() -> dialogShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_view_login_login) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_custom_view_login_login).performClick();
        // The login button is expected to dismiss the dialog as it starts LoginActivity for a
        // result.
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Returned so the test can deliver a result for it with receiveResult.
        return started.intent;
    }

    private void drainStartedActivities() {
        // Each call takes one started intent off the queue, so the loop ends once it is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The post's rows, one a served file in order, each completed with the served file's size. */
    private List<DownloadsTable> checkFiles(PostTable post, String... served) {
        List<DownloadsTable> rows = DatabaseHelper.getMultiDownloadItems(post.getId());
        assertEquals(served.length, rows.size());
        for (int i = 0; i < served.length; i++) {
            DownloadsTable row = rows.get(i);
            // The served file's extension decides the row: .mp4 gives a video row under
            // files/Movies named insta_video with .mp4, anything else an image row under
            // files/Pictures named insta_image with .jpg.
            boolean video = served[i].endsWith(".mp4");
            assertTrue(row.isCompleted());
            assertEquals(video ? "video" : "image", row.getType());
            assertTrue(row.getPath(), row.getPath().matches(".*/files/" + (video ? "Movies/insta_video" : "Pictures/insta_image")
                    + ".*\\." + (video ? "mp4" : "jpg")));
            File file = new File(data, "ann/posts/" + post.getCode() + "/" + served[i]);
            // Equal sizes stand for a complete copy of the served file.
            assertEquals(file.length(), new File(row.getPath()).length());
        }
        return rows;
    }

    /**
     * Saves a bare post with the given flags straight through LitePal, without any download.
     */
    private static PostTable savedPost(String code, boolean completed, boolean failed) {
        PostTable post = new PostTable();
        post.setCode(code);
        post.setUrl(link(code));
        post.setCompleted(completed);
        post.setFailed(failed);
        post.save();
        return post;
    }

    /**
     * Asserts exactly one post and returns it.
     */
    private static PostTable single(List<PostTable> posts) {
        assertEquals(1, posts.size());
        return posts.get(0);
    }
}
