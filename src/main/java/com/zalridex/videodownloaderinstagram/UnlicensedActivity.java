/*
 * Shows the unlicensed notice with two ways out: the button opens this app's store page by package
 * name, and the recheck text starts SecondActivity. Both handlers call finish after starting the
 * next screen, so back does not return to the notice.
 */
package com.zalridex.videodownloaderinstagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UnlicensedActivity extends AppCompatActivity {

    Button btn_activity_unlicensed_go_to_play_store;
    TextView tv_activity_unlicensed_recheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlicensed);

        btn_activity_unlicensed_go_to_play_store = (Button)findViewById(R.id.btn_activity_unlicensed_go_to_play_store);
        tv_activity_unlicensed_recheck = (TextView)findViewById(R.id.tv_activity_unlicensed_recheck);

        btn_activity_unlicensed_go_to_play_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store URL is built from getPackageName, so it points at the installed
                // package's own listing.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id="+getPackageName()));
                startActivity(i);
                finish();
            }
        });

        tv_activity_unlicensed_recheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UnlicensedActivity.this,SecondActivity.class));
                finish();
            }
        });
    }
}
