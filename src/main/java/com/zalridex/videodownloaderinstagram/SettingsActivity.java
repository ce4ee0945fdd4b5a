/*
 * Shows the settings screen: a toolbar with a back arrow, the video and picture save folders read
 * from FileManager, a switch stored through Hawk under SETTINGS_INSTANT_DOWNLOAD, and two rows
 * that open the privacy policy page and an email chooser. All wiring happens once in onCreate.
 * setUpToolbar must run before anything touches the action bar. The two link rows share one
 * lastClickTime, so a tap on either row blocks taps on both for a second.
 */
package com.zalridex.videodownloaderinstagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Utils.FileManager;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private TextView tv_activity_settings_video_download_path_description;
    private TextView tv_activity_settings_picture_download_path_description;

    private LinearLayout ll_activity_settings_video_download_path;
    private LinearLayout ll_activity_settings_picture_download_path;
    private LinearLayout ll_activity_settings_privacy_policy;
    private LinearLayout ll_activity_settings_feedback;

    private Switch sw_activity_settings_instant_download_notify;
    /**
     * Time of the last accepted tap on the privacy or feedback row, in SystemClock.elapsedRealtime
     * milliseconds. Both rows share it, so tapping privacy at 5000 and feedback at 5800 drops the
     * second tap (800 <= 1000).
     */
    private long lastClickTime = 0;
    /**
     * Window in milliseconds after an accepted tap during which further taps are ignored. The
     * check uses <=, so a tap exactly 1000 ms later is still dropped.
     */
    private static final long MIN_CLICK_INTERVAL = 1000;


    /**
     * getSupportActionBar returns the toolbar only after setSupportActionBar, so the title and up
     * arrow must be set after that call.
     */
    private void setUpToolbar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Settings");
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setUpToolbar();

        FileManager fileManager = new FileManager(this);

        tv_activity_settings_video_download_path_description = (TextView) findViewById(R.id.tv_activity_settings_video_download_path_description);
        // Removing "/storage/emulated/0" shortens the shown path, e.g.
        // "/storage/emulated/0/Movies/App" is shown as "/Movies/App". String.replace drops every
        // occurrence, not only a leading one.
        tv_activity_settings_video_download_path_description.setText(fileManager.getMoviesDirectory().replace("/storage/emulated/0",""));

        tv_activity_settings_picture_download_path_description = (TextView) findViewById(R.id.tv_activity_settings_picture_download_path_description);
        tv_activity_settings_picture_download_path_description.setText(fileManager.getPicturesDirectory().replace("/storage/emulated/0",""));


        ll_activity_settings_video_download_path = findViewById(R.id.ll_activity_settings_video_download_path);
        ll_activity_settings_video_download_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ll_activity_settings_picture_download_path = findViewById(R.id.ll_activity_settings_picture_download_path);

        sw_activity_settings_instant_download_notify = (Switch) findViewById(R.id.sw_activity_settings_instant_download_notify);
        // With nothing stored yet, Hawk returns the default true, so the switch starts on. The
        // state is set before the listener is attached, so loading it does not write it back.
        sw_activity_settings_instant_download_notify.setChecked(Hawk.get("SETTINGS_INSTANT_DOWNLOAD",true));
        sw_activity_settings_instant_download_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Hawk.put("SETTINGS_INSTANT_DOWNLOAD",isChecked);
            }
        });

        ll_activity_settings_privacy_policy = (LinearLayout) findViewById(R.id.ll_activity_settings_privacy_policy);
        ll_activity_settings_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (elapsedRealtime - lastClickTime <= MIN_CLICK_INTERVAL){
                    return;
                }
                lastClickTime = elapsedRealtime;

                // The URL comes from the privacy_policy_url string resource and goes to whatever
                // app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_policy_url)));
                startActivity(browserIntent);
            }
        });

        ll_activity_settings_feedback = (LinearLayout) findViewById(R.id.ll_activity_settings_feedback);
        ll_activity_settings_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preventing multiple clicks, using threshold of 1 second
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (elapsedRealtime - lastClickTime <= MIN_CLICK_INTERVAL){
                    return;
                }
                lastClickTime = elapsedRealtime;

                // ACTION_SENDTO with a mailto URI limits the choice to email apps, which the
                // chooser lists with a prefilled subject and an empty body.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "I have feedback for Video Downloader for Facebook");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email..."));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            // The up arrow set in setUpToolbar acts like the back button, and the call still falls
            // through to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
