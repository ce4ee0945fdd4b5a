/*
 * Robolectric tests drive MainActivity through the in-app rating prompt and the copied-link flow,
 * asserting on started intents, Hawk flags, notifications and LitePal rows. Every test begins with
 * TestSupport.reset(), and tearDown deletes downloads and stops a PhotoService if a test started
 * one. The rating tests find the prompt as the latest showing dialog holding a RatingBar, set the
 * stars, click the positive button and drain the main looper before checking what was started. The
 * copied-link test sets the clipboard, follows the notification into MainActivity and polls the
 * database until each downloaded file exists.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.Services.ClipboardMonitorService;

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

import java.io.File;
import java.util.List;

import photoservice.PhotoService;

@RunWith(RobolectricTestRunner.class)
public class RatingAndCopiedLinkTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards; the copied-link test serves
     * its posts from it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the copied-link test assigns this, so tearDown stops a service only when one was
     * started.
     */
    private PhotoService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.deleteDownloads();
        if (service != null) {
            service.stop();
        }
    }

    /** The rating dialog when it is the latest dialog shown, else null. */
    private static AlertDialog ratingDialog() {
        // Requiring isShowing and a RatingBar makes a dismissed dialog, or some other dialog,
        // count as absent, which the assertNull checks depend on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), RatingBar.class) != null
                ? (AlertDialog) dialog : null;
    }

    /**
     * Depth-first, pre-order search that returns the first match. A leaf view ends the loop at
     * once because the ViewGroup check sits in the loop condition.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void rate(AlertDialog dialog, int stars) {
        // The dialog must contain a RatingBar, which a non-null result of ratingDialog guarantees.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks queued by the click, so any started activity and Hawk write
        // exist before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer row showing the text (the drawer's list is a RecyclerView). */
    private static View drawerRow(View view, String text) {
        // The text must match exactly and sit inside a RecyclerView. The climb returns the
        // RecyclerView's direct child, the whole row, rather than the label.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            while (!(view.getParent() instanceof RecyclerView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = drawerRow(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void fiveStarsFromTheDrawerOpenTheStorePageAndStopAsking() {
        MainActivity main = TestSupport.mainActivity();
        drawerRow(main.getWindow().getDecorView(), "Rate the App").performClick();
        rate(ratingDialog(), 5);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalridex.videodownloaderinstagram", store.getDataString());
        // The default of true proves that five stars actually wrote false.
        assertFalse(Hawk.get("AH_CAN_SHOW_RATING_BAR", true));
    }

    @Test
    public void threeStarsFromTheSupportRowOpenTheFeedbackScreenWhoseSendOpensTheMailChooser() {
        MainActivity main = TestSupport.mainActivity();
        main.findViewById(R.id.ll_fragment_home_support).performClick();
        rate(ratingDialog(), 3);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // Still true, so a three-star rating keeps the prompt enabled.
        assertTrue(Hawk.get("AH_CAN_SHOW_RATING_BAR", true));
        // Building from the very intent MainActivity started passes its extras on to the feedback
        // screen.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        ((EditText) feedback.findViewById(R.id.et_activity_feedback_text)).setText("Too slow");
        feedback.findViewById(R.id.btn_activity_feedback_send).performClick();

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto URI the scheme-specific part is the recipient address.
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Too slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void theStartAsksForARatingOnEveryThirdSessionUntilRatedFive() {
        // Each start of MainActivity counts a session: 1 here, then 3 (asks), 4, and 6 after five stars.
        TestSupport.mainActivity();
        assertNull(ratingDialog());
        Hawk.put("AH_NEW_SESSIONS", 2);
        TestSupport.mainActivity();
        // Dismissed so that the next start's null check is not fooled by this dialog still
        // showing.
        ratingDialog().dismiss();
        TestSupport.mainActivity();
        assertNull(ratingDialog());

        // Session 6 is a multiple of three, so only the false flag on the next line keeps the
        // dialog away.
        Hawk.put("AH_NEW_SESSIONS", 5);
        Hawk.put("AH_CAN_SHOW_RATING_BAR", false);
        TestSupport.mainActivity();
        assertNull(ratingDialog());
    }

    @Test
    public void aCopiedLinkNotifiesAndItsTapDownloadsThePost() throws Exception {
        // Kept in the field so tearDown can stop it even if an assertion fails.
        service = TestSupport.serve(tmp.getRoot());
        TestSupport.post(tmp.getRoot(), "anna", "Copy1", "copied", "a.jpg");
        // Without instant download only the tap downloads the link.
        Hawk.put("SETTINGS_INSTANT_DOWNLOAD", false);
        Hawk.put("HOW_TO_SHOWN", true);
        AppStart.host();
        Application app = RuntimeEnvironment.getApplication();
        // Only create runs, which is enough for the service to react to later clipboard changes,
        // as the notification count shows.
        Robolectric.buildService(ClipboardMonitorService.class).create();
        String link = "https://www.instagram.com/p/Copy1/";
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A cleared clipboard gives the service no clip, and no notification.
        clipboard.clearPrimaryClip();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link));

        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one: the cleared clipboard produced nothing and the set link produced one.
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals("Link Copied", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Tap to Download", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent makes Robolectric record the started activity on the
        // application's shadow.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(link, tap.getStringExtra("COPIED_TEXT"));
        // setup runs create, start and resume with the tapped intent, which carries the copied
        // link.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // The post's row, and its one file once downloaded (so that no write follows the test).
        TestSupport.await(() -> LitePal.where("code = ?", "Copy1").count(PostTable.class) == 1
                && new File(LitePal.findAll(DownloadsTable.class).get(0).getPath()).exists());

        // With instant download on, the tap downloads a new link once too.
        TestSupport.post(tmp.getRoot(), "anna", "Copy2", "copied", "b.jpg");
        Hawk.put("SETTINGS_INSTANT_DOWNLOAD", true);
        // Clears static state left by the first link so that it cannot affect how Copy2 is
        // handled.
        HomeFragment.OLD_DOWNLOAD_LINK = null;
        HomeFragment.OLD_DOWNLOAD_LINK_DELETED = false;
        String link2 = "https://www.instagram.com/p/Copy2/";
        clipboard.setPrimaryClip(ClipData.newPlainText("link", link2));
        // Delivers the second link to the same activity instance through onNewIntent, between a
        // pause and a resume, as a real tap would.
        main.pause().newIntent(new Intent(tap).putExtra("COPIED_TEXT", link2)).resume();
        // Index 1 is the second download row; the poll ends only once its file is on disk, so no
        // write outlives the test.
        TestSupport.await(() -> LitePal.findAll(DownloadsTable.class).size() >= 2
                && new File(LitePal.findAll(DownloadsTable.class).get(1).getPath()).exists());
        // One row proves that instant download and the tap together fetched the post only once.
        assertEquals(1, LitePal.where("code = ?", "Copy2").count(PostTable.class));
    }
}
