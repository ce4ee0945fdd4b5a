/*
 * Loads the service's sign-in page in a WebView with JavaScript on, and after every finished page
 * reads the cookies set for that page. When both the user id and session cookies are present, it
 * saves them, clears the stored user name, sets the signed-in flag and returns RESULT_OK. The back
 * key returns RESULT_CANCELED instead. Pages that set only some cookies leave the activity open,
 * waiting for the next page to finish.
 */
package com.zalridex.videodownloaderinstagram;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.MyWebViewClient;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.databinding.ActivityLoginBindingImpl;

/**
 * Shows the service's sign-in page and, once its session cookies are set, stores them and
 * finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBindingImpl binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);

        binding.webView.getSettings().setJavaScriptEnabled(true);
        // Each page the sign-in flow moves to stays in this WebView, so its cookies land in the
        // CookieManager read below.
        binding.webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // getCookie gives null for a URL with no cookies, and checkSession returns early
                // on that.
                checkSession(CookieManager.getInstance().getCookie(url));
            }
        });
        binding.webView.loadUrl(MrHelper.serviceUrl("https://www.instagram.com/accounts/login/"));
    }

    /**
     * Stores the session once the cookie header holds both ds_user_id and sessionid.
     */
    private void checkSession(String cookies) {
        // isFinishing stops a second save when another page finishes after finish() was already
        // called.
        if (cookies == null || isFinishing()) {
            return;
        }
        String userId = "";
        String sessionId = "";
        for (String cookie : cookies.split(";")) {
            // Limit 2 keeps any '=' inside the value, so "a=b=c" gives name "a" and value "b=c"; a
            // bare name without '=' gives one part and is skipped.
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length < 2) {
                continue;
            }
            if (pair[0].equals("ds_user_id")) {
                userId = pair[1];
            } else if (pair[0].equals("sessionid")) {
                sessionId = pair[1];
            }
        }
        // Both are needed; a page that sets only one of them saves nothing and leaves the activity
        // open for the next page.
        if (userId.isEmpty() || sessionId.isEmpty()) {
            return;
        }
        SharePrefs prefs = SharePrefs.getInstance(this);
        prefs.putString(SharePrefs.USERID, userId);
        prefs.putString(SharePrefs.SESSIONID, sessionId);
        // An empty name makes SmartMyCollectionExtractor look it up.
        prefs.putString(SharePrefs.USERNAME, "");
        prefs.putBoolean(SharePrefs.ISINSTALOGIN, true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
