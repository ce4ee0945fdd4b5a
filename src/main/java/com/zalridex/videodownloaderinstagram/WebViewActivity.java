/*
 * Shows a web page in a WebView under a toolbar titled from the launching Intent. onCreate shows a
 * loading dialog, reads TITLE and URL from the extras, and sets up the up arrow. It then installs
 * a MyWebViewClient subclass whose onPageFinished closes the dialog, enables JavaScript and loads
 * the URL. That callback and onDestroy share the dialog.
 */
package com.zalridex.videodownloaderinstagram;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalridex.videodownloaderinstagram.Utils.MyWebViewClient;

public class WebViewActivity extends AppCompatActivity {

    private WebView mWebView;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);


        pd = new ProgressDialog(WebViewActivity.this);
        pd.setMessage("Loading...");
        // Shown before the load starts and dismissed in onPageFinished (or onDestroy), which
        // blocks the screen while the page loads.
        pd.show();

        // The Intent must carry extras, because getExtras returns null when there are none. A
        // missing key gives a null title or URL.
        Bundle extras = getIntent().getExtras();
        final String title = extras.getString("TITLE");
        final String baseurl = extras.getString("URL");

        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        mWebView = (WebView) findViewById(R.id.webView1);
        mWebView.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The superclass handling in MyWebViewClient runs before the dialog is closed.
                super.onPageFinished(view, url);
                pd.dismiss();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.loadUrl(baseurl);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the first page finished closes the dialog with its window.
        pd.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow behaves like back and closes this screen.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
