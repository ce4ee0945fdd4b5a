/*
 * Shows a how-to screen that closes through the toolbar's close-icon up button or its "got it"
 * button.
 */
package com.zalridex.videodownloaderinstagram;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HowActivity extends AppCompatActivity {
   private Toolbar toolbar;

   /**
    * setSupportActionBar must run before getSupportActionBar, or there is no action bar to
    * configure.
    */
   private void setUpToolbar() {
      this.toolbar = (Toolbar)this.findViewById(R.id.toolbar_default);
      this.setSupportActionBar(this.toolbar);
      ActionBar actionBar = this.getSupportActionBar();
      actionBar.setTitle("How to download");
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white);
   }

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_how);
      this.setUpToolbar();
      // finish returns the user to whichever screen opened this one.
      this.findViewById(R.id.btn_activity_how_got_it).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            HowActivity.this.finish();
         }
      });
   }

   /**
    * The home item is handled by onBackPressed, yet the method still falls through to the
    * superclass result.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
      }

      return super.onOptionsItemSelected(item);
   }
}
