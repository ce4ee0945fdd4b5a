/*
 * Tests the sign-in flow against a local photo service run on a temporary folder. A download the
 * service cannot find brings up a login dialog; its button starts LoginActivity for a result, and
 * a page whose answer sets the session cookies finishes it with RESULT_OK after storing the user
 * id, session id and login flag. finishPage does the browser's work, since Robolectric's WebView
 * loads nothing: it posts the user name to the loaded page, copies the returned cookies into
 * CookieManager, then calls the client's onPageFinished. The first test feeds the result back to
 * MainActivity and checks that the retry downloads and that later requests carry the session.
 */
package com.zalridex.videodownloaderinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalridex.videodownloaderinstagram.Extractor.SmartStoriesExtractor;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import photoservice.PhotoService;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PhotoService service;
    private File data;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        data = tmp.newFolder();
        // The user's folder exists from the start, while the posts inside it are written only when
        // a test needs them.
        new File(data, "anna").mkdirs();
        // serve stores the service's address under the app's service-address setting, so the app's
        // requests go to this service.
        service = TestSupport.serve(data);
    }

    @After
    public void tearDown() {
        TestSupport.deleteDownloads();
        // Downloads are deleted before the service stops.
        service.stop();
    }

    /**
     * The browser's part: signs in as the user (none: no sign-in) on the page the WebView was
     * given, keeps the cookies that the answer sets, then tells the WebView's client the page finished.
     */
    private static Map<String, String> finishPage(LoginActivity login, String user) throws Exception {
        WebView webView = login.findViewById(R.id.webView);
        String page = shadowOf(webView).getLastLoadedUrl();
        // With a null user no request is sent, so no cookie is set.
        Map<String, String> cookies = user == null ? new HashMap<>() : Jsoup.connect(page)
                .data("username", user).method(Connection.Method.POST).execute().cookies();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            // Each cookie is set on the page URL with Path=/, so it applies to every path on that
            // host.
            CookieManager.getInstance().setCookie(page, cookie.getKey() + "=" + cookie.getValue() + "; Path=/");
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        return cookies;
    }

    @Test
    public void signInFromTheLoginDialogStoresTheSessionAndRetriesTheDownload() throws Exception {
        MainActivity main = TestSupport.mainActivity();
        // The service does not know the post yet: its 404 asks for sign-in.
        ((EditText) main.findViewById(R.id.et_fragment_home_url)).setText("https://www.instagram.com/p/Late1/");
        main.findViewById(R.id.btn_fragment_home_download).performClick();
        // The dialog follows a background request, so the test waits until the latest dialog holds
        // the login button.
        TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_view_login_login) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_custom_view_login_login).performClick();
        // The login button closes the dialog before it starts the login screen.
        assertFalse(dialog.isShowing());

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The login screen is built from the very intent the main screen started for a result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        WebView webView = login.findViewById(R.id.webView);
        // The web view is pointed at the service's login page.
        assertEquals(service.getAddress() + "/accounts/login/", shadowOf(webView).getLastLoadedUrl());
        Map<String, String> cookies = finishPage(login, "anna");

        // Finishing with RESULT_OK, with both cookies stored and the flag set, is the state the
        // main screen's retry relies on.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        SharePrefs prefs = SharePrefs.getInstance(login);
        assertEquals(cookies.get("ds_user_id"), prefs.getString(SharePrefs.USERID));
        assertEquals(cookies.get("sessionid"), prefs.getString(SharePrefs.SESSIONID));
        assertTrue(prefs.getBoolean(SharePrefs.ISINSTALOGIN));

        // The post is there now: the retry on RESULT_OK downloads it.
        TestSupport.post(data, "anna", "Late1", "late", "a.jpg");
        // Hands the login result to the main screen as the system would; Robolectric finds the
        // request code from the intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The post's row, and its one file once downloaded (so that no write follows the test).
        TestSupport.await(() -> LitePal.where("code = ?", "Late1").count(PostTable.class) == 1
                && new File(LitePal.findAll(DownloadsTable.class).get(0).getPath()).exists());

        // The next request carries the session: the service shows a user's feed only to it.
        final List<UserPostPOJO> posts = new ArrayList<>();
        // No method is called on the extractor; the test waits for its callbacks alone.
        new SmartStoriesExtractor("anna", main) {
            @Override
            protected void onExtractionComplete(ArrayList<UserPostPOJO> downloadlist, ArrayList<UserStoryPOJO> userStoryPOJO, boolean isMoreAvailable, String url) {
                posts.addAll(downloadlist);
            }

            @Override
            protected void onExtractionFail(Exception e) {
                // Failing extraction would mean the session did not reach the service.
                throw new AssertionError("extraction failed", e);
            }

            @Override
            protected void onLoginRequired() {
                throw new AssertionError("login required");
            }
        };
        TestSupport.await(() -> !posts.isEmpty());
        assertEquals("Late1", posts.get(0).getCode());
    }

    @Test
    public void aPageWithoutTheSessionCookiesKeepsTheScreenAndBackCancels() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A page that sets no cookies leaves the login screen open.
        finishPage(login, null);
        assertFalse(login.isFinishing());

        // Back cancels the screen, and the login flag stays unset.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(SharePrefs.getInstance(RuntimeEnvironment.getApplication()).getBoolean(SharePrefs.ISINSTALOGIN));
    }
}
