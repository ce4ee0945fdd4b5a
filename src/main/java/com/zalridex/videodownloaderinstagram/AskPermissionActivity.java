/*
 * Shows a storage-permission screen and then moves on to MainActivity, whether the user grants,
 * denies or skips. onCreate checks read and write external-storage permission, and Continue either
 * leaves at once or starts an EasyPermissions request with code 1234. The system's answer arrives
 * in onRequestPermissionsResult, which hands it to EasyPermissions, which calls
 * onPermissionsGranted or onPermissionsDenied. Every exit calls showProcessing to hide the form,
 * then starts MainActivity and finishes this screen. The notice text gets two tappable phrases
 * that open pages in WebViewActivity.
 */
package com.zalridex.videodownloaderinstagram;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class AskPermissionActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    View activity_ask_permission_processing;
    View activity_ask_permission_scrollview;
    Button btn_continue;
    /**
     * Guard so onPermissionsGranted starts MainActivity at most once per instance, even if the
     * callback runs again.
     */
    boolean isGrantedReceived = false;
    TextView tv_later;
    TextView tv_notice;

    /**
     * Builds links matched to the literal phrases "Terms" and "Privacy Policy" in the notice text.
     * Each has a normal and a pressed text color, and a highlight alpha of 0 so pressing shows
     * only the color change. Each opens its URL from string resources with a matching page title.
     */
    private List<Link> getExampleLinks() {
        List<Link> links = new ArrayList<>();

        Link gplus = new Link("Terms");
        gplus.setTextColor(Color.parseColor("#FF9800"));
        gplus.setTextColorOfHighlightedLink(Color.parseColor("#FF6600"));
        gplus.setHighlightAlpha(0.0f);
        gplus.setOnClickListener(new Link.OnClickListener() {
            public void onClick(String clickedText) {
                openLink(getResources().getString(R.string.terms_url), "Terms and Conditions");
            }
        });
        Link github = new Link("Privacy Policy");
        github.setTextColor(Color.parseColor("#FF9800"));
        github.setTextColorOfHighlightedLink(Color.parseColor("#FF6600"));
        github.setHighlightAlpha(0.0f);
        github.setOnClickListener(new Link.OnClickListener() {
            public void onClick(String clickedText) {
                openLink(getResources().getString(R.string.privacy_policy_url), "Privacy Policy");
            }
        });
        links.add(gplus);
        links.add(github);
        return links;
    }

    /**
     * finish() drops this screen from the back stack, so Back in MainActivity does not return
     * here.
     */
    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Passes the page under the extra keys URL and TITLE, which the receiving activity has to read
     * under the same names.
     */
    private void openLink(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        startActivity(intent);
    }

    public void onBackPressed() {
        super.onBackPressed();
        showProcessing();
        goToMainActivity();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_permission);
        this.activity_ask_permission_processing = findViewById(R.id.activity_ask_permission_processing);
        this.activity_ask_permission_scrollview = findViewById(R.id.activity_ask_permission_scrollview);
        this.btn_continue = (Button) findViewById(R.id.btn_activity_ask_permission_continue);
        this.tv_later = (TextView) findViewById(R.id.tv_activity_ask_permission_later);
        this.tv_notice = (TextView) findViewById(R.id.tv_activity_ask_permission_notice);
        // Both read and write must be granted to skip the request.
        final int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (writePermissionCheck == PackageManager.PERMISSION_GRANTED && readPermissionCheck == PackageManager.PERMISSION_GRANTED) {
            goToMainActivity();
        }
        // The button uses the two results captured in onCreate, not a fresh check. A permission
        // granted later while this screen is open still leads to a request.
        this.btn_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (writePermissionCheck == PackageManager.PERMISSION_GRANTED && readPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    AskPermissionActivity.this.onBackPressed();
                } else {
                    // Asks for both permissions at once under request code 1234. The Ok and Cancel
                    // labels are for the rationale dialog EasyPermissions can show. The result
                    // comes back through onRequestPermissionsResult.
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder(AskPermissionActivity.this, 1234, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).setPositiveButtonText("Ok").setNegativeButtonText("Cancel").build());
                }
            }
        });
        // Later skips the request entirely and goes straight on.
        this.tv_later.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AskPermissionActivity.this.showProcessing();
                AskPermissionActivity.this.goToMainActivity();
            }
        });
        // Turns the two phrases in tv_notice into clickable links using the list built above.
        LinkBuilder.on(this.tv_notice).addLinks(getExampleLinks()).build();
    }

    /**
     * Any denial, even of one permission, still goes on to MainActivity, and requestCode is not
     * checked.
     */
    public void onPermissionsDenied(int requestCode, List<String> list) {
        showProcessing();
        goToMainActivity();
    }

    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (!this.isGrantedReceived) {
            showProcessing();
            this.isGrantedReceived = true;
            goToMainActivity();
        }
    }

    /**
     * Forwarding to EasyPermissions is what triggers onPermissionsGranted and onPermissionsDenied;
     * without it neither would run.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Swaps the scrollable form for the processing indicator.
     */
    public void showProcessing() {
        this.activity_ask_permission_scrollview.setVisibility(View.GONE);
        this.activity_ask_permission_processing.setVisibility(View.VISIBLE);
    }
}
