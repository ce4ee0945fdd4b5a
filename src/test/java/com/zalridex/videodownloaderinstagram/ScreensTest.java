/*
 * Robolectric tests that build the app's activities and services, drive them with clicks, menu
 * items, back presses and raw touches, and check the screens, intents, dialogs and stored settings
 * that result. Each test starts with TestSupport.reset() and a download folder inside a JUnit
 * temporary folder, stored under the Hawk key the app reads. Each test ends by deleting the files
 * the app recorded as downloads. The helpers work as a pair: a click queues a start intent or a
 * looper message, idle() runs the queued work, and next() or started() pops the next intent the
 * activity started, so every intent can be read once only.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Fragments.DownloadsFragment;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Services.ClipboardMonitorService;
import com.zalridex.videodownloaderinstagram.Services.ShowDownloadingNotificationService;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.MyWebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;

/** The main screen and the screens that open from it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Gives each test its own folder, removed after the test, so the download folder and the image
     * file never land on a shared path.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Robolectric's application for the running test; its shadow yields the services started
     * during the test, and its package manager is used to register activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built, so that no event-bus subscriber or queued download
        // message of an earlier test reaches this one.
        TestSupport.reset();
        // The download folder is the device's /storage by default.
        Hawk.put("SETTINGS_DOWNLOAD_PATH", new File(temp.getRoot(), "VideoDownloader").getPath());
    }

    @After
    public void tearDown() {
        // Removes only the files whose paths the downloads table holds; anything under the
        // temporary folder is removed by the rule as well.
        TestSupport.deleteDownloads();
    }

    private static void idle() {
        // Runs every message already due on the paused main looper without moving the clock, so
        // delayed posts stay pending until a test calls idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Pops the oldest intent the activity started; a second call returns the one after it or
        // null, so each assertion consumes its intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String started(Activity activity) {
        Intent intent = next(activity);
        // Null both when nothing was started and when the intent names no component, as an
        // implicit intent such as a chooser does.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Builds the activity named by the intent's component through create, start, resume and
     * visible, then drains the looper; the cast is unchecked, so a caller that assigns to the
     * wrong type fails at that assignment with ClassCastException.
     */
    private static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void mainScreenOpensWithItsTabMenuFolderAndServicesAndTheGuideOnlyFirst() throws Exception {
        // Builds MainActivity directly rather than through TestSupport.mainActivity(), because
        // that helper also stores HOW_TO_SHOWN, and this test needs the first launch.
        AppStart.host();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        TabLayout tabs = main.findViewById(R.id.tabs);
        // The single tab's title is read from its custom view, not from the tab's own text.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Home", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar_default);
        assertEquals(main.getString(R.string.app_name), toolbar.getTitle().toString());
        assertNotNull(toolbar.getMenu().findItem(R.id.action_instagram));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
        // setUp only stored a path, so the folder existing now shows that building the screen
        // created it.
        assertTrue(new File(Hawk.<String>get("SETTINGS_DOWNLOAD_PATH")).isDirectory());
        // On the first launch the guide screen starts with no user action.
        assertEquals(HowActivity.class.getName(), started(main));
        // Started services are popped in start order: the clipboard monitor comes first, then the
        // downloading notification service.
        assertEquals(ClipboardMonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ShowDownloadingNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A second main screen in the same test starts no activity at all, which is what limits
        // the guide to the first launch.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(started(again));
    }

    @Test
    public void downloadingNotificationServiceStopsPollingWhenDestroyed() {
        // Only onCreate runs; the explicit post queues the repeating notify work on the main
        // looper, and one second of looper time lets it run while the service is alive.
        ServiceController<ShowDownloadingNotificationService> service = Robolectric.buildService(ShowDownloadingNotificationService.class).create();
        service.get().postNotifyDownloadingDataChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.destroy();
        // Logs written while the service lived are dropped, so the check sees only what runs after
        // destroy.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An empty log for the tag over a further second means no queued repeat outlived the
        // service.
        assertTrue(ShadowLog.getLogsForTag("DOWNLOADING NOTIFICATION").isEmpty());
    }

    /**
     * Runs the drawer's slide until it is open or closed as wanted: the drawer moves while it is
     * drawn, and Robolectric draws nothing, so this draws the screen as the device does each frame.
     */
    private static void settle(MainActivity main, boolean open) {
        View screen = main.getWindow().getDecorView();
        // The canvas has the decor view's size, and its bitmap is never read; only the drawing
        // calls matter.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 40 frames of 50 ms each, so two seconds of looper time; the loop stops as soon
        // as the drawer reaches the wanted state.
        for (int i = 0; i < 40 && main.drawer.isDrawerOpen() != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        // Fails the calling test if the drawer did not settle within those two seconds.
        assertEquals(open, main.drawer.isDrawerOpen());
    }

    /** Clicks the drawer's row of the item with the tag, as the user does once the drawer is open. */
    private static void clickDrawerItem(MainActivity main, String tag) {
        // The toolbar's home button opens the drawer, and settle must reach open before the
        // lookup, because findViewHolderForAdapterPosition returns null for a row that is not laid
        // out.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main, true);
        // Matching by tag rather than by position keeps the tests valid when drawer items are
        // reordered.
        for (IDrawerItem item : main.drawer.getDrawerItems()) {
            if (tag.equals(item.getTag())) {
                RecyclerView list = main.drawer.getRecyclerView();
                // Clicking the row's view runs the drawer's own click handling for the item, as a
                // user tap does.
                list.findViewHolderForAdapterPosition(main.drawer.getPosition(item)).itemView.performClick();
                idle();
                return;
            }
        }
        // A tag with no matching item fails the test, with the tag as the message.
        throw new AssertionError(tag);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // clickDrawerItem opens the drawer before every search, so each step below starts from a
        // fresh slide-open.
        MainActivity main = TestSupport.mainActivity();
        clickDrawerItem(main, "DOWNLOADS");
        assertEquals(DownloadActivity.class.getName(), started(main));
        clickDrawerItem(main, "OPEN_INSTAGRAM");
        // No launcher activity is registered for that app's package in this test, so the item
        // shows the install toast instead of starting anything.
        assertEquals("Please install Instagram first!", ShadowToast.getTextOfLatestToast());
        clickDrawerItem(main, "HOW_TO_DOWNLOAD");
        assertEquals(HowActivity.class.getName(), started(main));
        clickDrawerItem(main, "SHARE_THIS_APP");
        // Sharing goes through a chooser; the wrapped intent's text must end with the store link
        // resource.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.market_link)));
        clickDrawerItem(main, "SETTINGS");
        assertEquals(SettingsActivity.class.getName(), started(main));
        clickDrawerItem(main, "RATE_THIS_APP");
        // Rating may start something or nothing; the test only requires that the main screen keeps
        // running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void menuOpensInstagramAndDownloadsAndBackAsksBeforeExit() throws Exception {
        // Registers the app's package with a MAIN and LAUNCHER filter, so the menu item can find
        // its launcher activity and start it by component.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        MainActivity main = TestSupport.mainActivity();

        shadowOf(main).clickMenuItem(R.id.action_instagram);
        assertEquals(instagram, next(main).getComponent());
        // The help item opens the downloads screen, not the guide.
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(DownloadActivity.class.getName(), started(main));

        // With the drawer open, the first back press only closes it and shows no exit dialog.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(main, true);
        main.onBackPressed();
        settle(main, false);
        assertFalse(exitDialog() != null && exitDialog().isShowing());

        // Back with the drawer closed asks before leaving.
        main.onBackPressed();
        CustomDialog dialog = exitDialog();
        assertEquals("Are you sure to exit this app?", ((TextView) dialog.findViewById(R.id.tv_custom_dialog_text)).getText().toString());
        // No dismisses the dialog and leaves the screen running.
        dialog.findViewById(R.id.btn_cd_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // Each back press shows a new dialog, so the latest one is fetched again before Yes is
        // clicked.
        main.onBackPressed();
        exitDialog().findViewById(R.id.btn_cd_yes).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * The latest dialog of any kind, or null when none has shown or it is not the app's
     * CustomDialog.
     */
    private static CustomDialog exitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof CustomDialog ? (CustomDialog) dialog : null;
    }

    @Test
    public void allDownloadsHintIsDoneOncePressed() throws Exception {
        MainActivity main = TestSupport.mainActivity();
        // The all-downloads hint is visible before its prompt has ever been dismissed.
        View hint = main.findViewById(R.id.tv_fragment_home_all_downloads);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // The click brings up a tap-target prompt; two seconds of looper time let it finish
        // appearing on the decor view.
        hint.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int promptView = uk.co.samuelwall.materialtaptargetprompt.R.id.material_target_prompt_view;
        assertNotNull(main.getWindow().getDecorView().findViewById(promptView));
        // Showing the prompt does not mark it done; Hawk.get returns the default true while the
        // key is unset.
        assertTrue(Hawk.get("SHOW_INTRO_FOR_ALL_DOWNLOADS", true));

        View help = main.findViewById(R.id.action_help);
        int[] at = new int[2];
        // Centre of the help item in window coordinates: for a view at (100, 20) sized 48 by 48
        // the touch lands at (124, 44).
        help.getLocationInWindow(at);
        float x = at[0] + help.getWidth() / 2f;
        float y = at[1] + help.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN sent through the decor view, where the prompt's view is attached;
        // no ACTION_UP follows.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Pressing the prompt's target stores the flag as false and removes the prompt's view.
        assertFalse(Hawk.get("SHOW_INTRO_FOR_ALL_DOWNLOADS", true));
        assertNull(main.getWindow().getDecorView().findViewById(promptView));
    }

    @Test
    public void howScreenLeavesByGotItCloseAndUp() throws Exception {
        Intent intent = new Intent(app, HowActivity.class);
        HowActivity how = open(intent);
        // Got it finishes the screen.
        how.findViewById(R.id.btn_activity_how_got_it).performClick();
        assertTrue(how.isFinishing());

        // A finishing activity stays finishing, so each way out is checked on a freshly built
        // screen.
        how = open(intent);
        Toolbar toolbar = how.findViewById(R.id.toolbar_default);
        // The close control is found as an ImageView child of the toolbar; every such child is
        // clicked, so any other image among them is clicked too.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(how.isFinishing());

        how = open(intent);
        // The home menu item acts as up and finishes the screen.
        shadowOf(how).clickMenuItem(android.R.id.home);
        assertTrue(how.isFinishing());
    }

    @Test
    public void settingsShowFoldersStoreTheSwitchAndOpenPolicyAndFeedback() throws Exception {
        SettingsActivity settings = open(new Intent(app, SettingsActivity.class));
        // The rows ignore taps within a second of the last one (and of the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both folders are shown relative to the storage root, one for videos and one for
        // pictures.
        assertEquals("/Android/data/com.zalridex.videodownloaderinstagram/files/Movies",
                ((TextView) settings.findViewById(R.id.tv_activity_settings_video_download_path_description)).getText().toString());
        assertEquals("/Android/data/com.zalridex.videodownloaderinstagram/files/Pictures",
                ((TextView) settings.findViewById(R.id.tv_activity_settings_picture_download_path_description)).getText().toString());

        Switch instant = settings.findViewById(R.id.sw_activity_settings_instant_download_notify);
        // The switch starts on, and one click stores false under the instant-download key; reading
        // it with a default of true means an unset key would count as on.
        assertTrue(instant.isChecked());
        instant.performClick();
        assertFalse(Hawk.get("SETTINGS_INSTANT_DOWNLOAD", true));

        settings.findViewById(R.id.ll_activity_settings_privacy_policy).performClick();
        // The policy row opens the URL from the string resource in a VIEW intent.
        Intent policy = next(settings);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(settings.getString(R.string.privacy_policy_url), policy.getDataString());

        // Another two seconds pass, so the feedback tap is not dropped as too soon after the
        // policy tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settings.findViewById(R.id.ll_activity_settings_feedback).performClick();
        Intent chooser = next(settings);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Feedback is a SENDTO intent with a mailto URI, wrapped in a chooser.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void permissionScreenStaysUntilTheUserActsThenGoesOn() throws Exception {
        Intent intent = new Intent(app, AskPermissionActivity.class);
        AskPermissionActivity ask = open(intent);
        // The screen neither finishes nor starts anything on its own.
        assertFalse(ask.isFinishing());
        assertNull(next(ask));

        ask.findViewById(R.id.btn_activity_ask_permission_continue).performClick();
        // The shadow only records the request for both storage permissions, so the grant result is
        // delivered by hand with the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(request.requestedPermissions));
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(ask));
        assertTrue(ask.isFinishing());

        ask = open(intent);
        ask.findViewById(R.id.btn_activity_ask_permission_continue).performClick();
        request = shadowOf(ask).getLastRequestedPermission();
        // Denial also leads on to the main screen.
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), started(ask));

        ask = open(intent);
        // Later skips the request and goes to the main screen.
        ask.findViewById(R.id.tv_activity_ask_permission_later).performClick();
        assertEquals(MainActivity.class.getName(), started(ask));

        ask = open(intent);
        // Back also leads to the main screen.
        ask.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(ask));

        ask = open(intent);
        // Terms and Privacy Policy are clickable spans in the notice text; each opens the web
        // screen with URL and TITLE extras.
        Intent terms = clickWord(ask, "Terms");
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(ask.getString(R.string.terms_url), terms.getStringExtra("URL"));
        assertEquals("Terms and Conditions", terms.getStringExtra("TITLE"));
        Intent policy = clickWord(ask, "Privacy Policy");
        assertEquals(ask.getString(R.string.privacy_policy_url), policy.getStringExtra("URL"));
        assertEquals("Privacy Policy", policy.getStringExtra("TITLE"));
    }

    private static Intent clickWord(Activity activity, String word) {
        TextView notice = activity.findViewById(R.id.tv_activity_ask_permission_notice);
        Spanned text = (Spanned) notice.getText();
        // Uses the first occurrence of the word and the first clickable span over its first
        // character, so the word must appear in the notice text.
        int at = text.toString().indexOf(word);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(notice);
        return next(activity);
    }

    @Test
    public void webPageShowsTheUrlWithItsTitleAndClosesTheDialogWhenLoaded() throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("URL", "https://www.example.com/terms.html").putExtra("TITLE", "Terms and Conditions");
        WebViewActivity page = open(intent);
        // The TITLE extra becomes the action-bar title and the URL extra is the page loaded.
        assertEquals("Terms and Conditions", page.getSupportActionBar().getTitle().toString());
        WebView webView = page.findViewById(R.id.webView1);
        assertEquals("https://www.example.com/terms.html", shadowOf(webView).getLastLoadedUrl());
        // Robolectric loads nothing, so the end of loading is signalled by calling the client
        // directly; the progress dialog shown on start must close then.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client instanceof MyWebViewClient);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(webView, "https://www.example.com/terms.html");
        assertFalse(progress.isShowing());
    }

    @Test
    public void downloadsScreenShowsItsTabFolderAndEmptyView() throws Exception {
        DownloadActivity downloads = open(new Intent(app, DownloadActivity.class));
        TabLayout tabs = downloads.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("Downloads", tabs.getTabAt(0).getText().toString());
        assertTrue(downloads.getSupportFragmentManager().getFragments().get(0) instanceof DownloadsFragment);
        // The path label here has no leading slash, unlike the folders on the settings screen.
        assertEquals("Android/data/com.zalridex.videodownloaderinstagram/files",
                ((TextView) downloads.findViewById(R.id.tv_fragment_downloads_path)).getText().toString());
        // With no downloads yet, the empty-state layout is visible.
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_global_no_data_found).getVisibility());
    }

    @Test
    public void imageScreenShowsTheFileOfItsPath() throws Exception {
        File file = temp.newFile("photo.png");
        // An 8 by 6 PNG; an intrinsic width of 8 on the drawable shows the file at PATH was
        // decoded and shown.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", file);
        ImageViewActivity image = open(new Intent(app, ImageViewActivity.class).putExtra("PATH", file.getPath()));
        ImageView view = image.findViewById(R.id.iv_activity_image_view_image);
        assertNotNull(view.getDrawable());
        assertEquals(8, view.getDrawable().getIntrinsicWidth());
    }
}
