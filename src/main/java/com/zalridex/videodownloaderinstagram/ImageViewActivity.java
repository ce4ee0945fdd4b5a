/*
 * Displays one image. The caller must pass its location as the string extra PATH, which is parsed
 * as a Uri and set on the ImageView.
 */
package com.zalridex.videodownloaderinstagram;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ImageViewActivity extends AppCompatActivity {

    ImageView imageView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        String imagePath = getIntent().getExtras().getString("PATH");
        this.imageView = (ImageView) findViewById(R.id.iv_activity_image_view_image);
        this.imageView.setImageURI(Uri.parse(imagePath));
    }
}
