/*
 * Collects free-text feedback and, on the send button, opens a chooser of mail apps with a mailto
 * intent whose subject names the app and whose body is the typed text, then closes the screen.
 */
package com.zalridex.videodownloaderinstagram;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user write feedback and hands it to a mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Final so the click listener can read the field when the button is tapped, not when the
        // screen is created.
        final EditText et_feedback = findViewById(R.id.et_activity_feedback_text);
        findViewById(R.id.btn_activity_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI keeps the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "I have feedback for " + getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, et_feedback.getText().toString());
                startActivity(Intent.createChooser(intent, "Send email..."));
                // Runs right after the chooser starts, so the screen closes whether or not a mail
                // is sent.
                finish();
            }
        });
    }
}
