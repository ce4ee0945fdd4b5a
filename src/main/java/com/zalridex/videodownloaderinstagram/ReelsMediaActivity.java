/*
 * Shows the media of one highlight in a one-page pager and lets a logged-in user select items and
 * start their downloads. onCreate resets the static mode flags, reads the highlight id and title
 * from the intent, builds the toolbar, pager and buttons, then starts extraction and sets the
 * login-dependent bar. The static list and mode flags are shared with other classes through
 * EventBus. EnableSelectAndDownloadMode announces a mode change, SelectedCountChangedEvent reports
 * selection changes back, and sticky events reach the grid even if it registers later. Subscribers
 * here only receive events between onStart and onStop.
 */
package com.zalridex.videodownloaderinstagram;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalridex.videodownloaderinstagram.Events.CheckIfLoggedInEvent;
import com.zalridex.videodownloaderinstagram.Events.EnableSelectAndDownloadMode;
import com.zalridex.videodownloaderinstagram.Events.NotifyDataSetChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectedCountChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SendReelsMediaEvent;
import com.zalridex.videodownloaderinstagram.Events.SetupReelsMediaFileListEvent;
import com.zalridex.videodownloaderinstagram.Extractor.SmartReelsMediaExtractor;
import com.zalridex.videodownloaderinstagram.Fragments.UserReelsMediaFragment;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReelsMediaActivity extends AppCompatActivity {

    /**
     * Read by the start-download button and by onSelectedCountChanged but never assigned in this
     * class, so it must be filled before either runs.
     */
    public static ArrayList<UserReelsMediaPOJO> userReelsMediaPOJOArrayList;
    /**
     * Static so other classes can check the mode; onCreate resets it because statics outlive any
     * one activity instance.
     */
    public static boolean SELECT_AND_DOWNLOAD_MODE = false;
    /**
     * Only read when entering the mode, for the title; later titles are recounted from the list in
     * onSelectedCountChanged.
     */
    public static int SELECTED_COUNT = 0;
    TabLayout tabLayout;
    Button btn_activity_reels_media_select_and_download,btn_activity_reels_media_start_download;
    /**
     * SELECTED_HIGHLIGHT_ID is passed to the extractor; TITLE is the action bar title restored
     * when the mode is turned off.
     */
    private String SELECTED_HIGHLIGHT_ID = null, TITLE;
    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;
    private LinearLayout ll_activity_reels_media_select_and_download;
    private ActionBar actionBar;
    /**
     * Set in onCreateOptionsMenu and null before that, so the mode methods check it before
     * touching the close item.
     */
    private Menu menu;
    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_reels_media);

            SELECTED_COUNT=0;
            SELECT_AND_DOWNLOAD_MODE = false;

            SELECTED_HIGHLIGHT_ID = getIntent().getStringExtra("SELECTED_HIGHLIGHT_ID");

            TITLE = getIntent().getStringExtra("TITLE");

            setUpToolbar();
            setUpViewPager();

            setUpViews();

            // Load Data
            setUpReelsMediaFileList(new SetupReelsMediaFileListEvent());

            // Called directly because registration only happens in onStart; this sets the bar's
            // visibility on the first frame.
            onCheckIfLoggedIn(new CheckIfLoggedInEvent());


    }
    /**
     * Hides the Up arrow and shows the close action, so that action is the way out of the mode;
     * actionBar comes from onCreateOptionsMenu.
     */
    private void enableSelectAndDownloadMode() {
        SELECT_AND_DOWNLOAD_MODE = true;
        EventBus.getDefault().post(new EnableSelectAndDownloadMode(true));

        if (menu != null) menu.findItem(R.id.action_close).setVisible(true);
        actionBar.setTitle(SELECTED_COUNT+" Selected");
        btn_activity_reels_media_select_and_download.setVisibility(View.GONE);
        btn_activity_reels_media_start_download.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Undoes enableSelectAndDownloadMode and tells subscribers; it does not clear item selections
     * itself.
     */
    private void disableSelectAndDownloadMode() {
        SELECT_AND_DOWNLOAD_MODE = false;
        EventBus.getDefault().post(new EnableSelectAndDownloadMode(false));

        if (menu != null) menu.findItem(R.id.action_close).setVisible(false);
        actionBar.setTitle(TITLE);
        btn_activity_reels_media_select_and_download.setVisibility(View.VISIBLE);
        btn_activity_reels_media_start_download.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

            // Both are kept for the mode methods, which run later from button clicks or the close
            // item.
            this.menu = menu;
            actionBar = getSupportActionBar();

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_user_activity, menu);

            // This fixed title is replaced by TITLE only when the mode is turned off.
            actionBar.setTitle("Highlights Media");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);

            // If the menu is rebuilt while the mode is on, the close item stays visible.
            if (!SELECT_AND_DOWNLOAD_MODE) {
                menu.findItem(R.id.action_close).setVisible(false);
            }

            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_close:
                disableSelectAndDownloadMode();
                break;

        }

        // Both handled cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onCheckIfLoggedIn(CheckIfLoggedInEvent event) {

        // With no stored login flag the whole select-and-download bar is hidden, so downloads need
        // a login.
        if(!SharePrefs.getInstance(ReelsMediaActivity.this).getBoolean(SharePrefs.ISINSTALOGIN))
        {
            ll_activity_reels_media_select_and_download.setVisibility(View.GONE);
        }
        else
        {
            ll_activity_reels_media_select_and_download.setVisibility(View.VISIBLE);
        }

    }
    private void setUpViews() {

        btn_activity_reels_media_select_and_download = (Button) findViewById(R.id.btn_activity_reels_media_select_and_download);
        btn_activity_reels_media_start_download = (Button) findViewById(R.id.btn_activity_reels_media_start_download);
        ll_activity_reels_media_select_and_download = (LinearLayout) findViewById(R.id.ll_activity_reels_media_select_and_download);

        btn_activity_reels_media_select_and_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSelectAndDownloadMode();
            }
        });
        // For each selected item it clears the selection, starts its download with TITLE and the
        // selected user's name and picture, and marks it downloaded. For example, 3 of 10 selected
        // gives three downloads, a refresh event and "Started Downloading 3 Items".
        btn_activity_reels_media_start_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                DatabaseHelper databaseHelper=new DatabaseHelper();

                TST.normal(userReelsMediaPOJOArrayList.size()+"");

                int selectedCount = 0;
                for (UserReelsMediaPOJO userReelsMediaPOJO : userReelsMediaPOJOArrayList) {
                    if (userReelsMediaPOJO.isSelected()) {
                        selectedCount++;
                        int position=userReelsMediaPOJOArrayList.indexOf(userReelsMediaPOJO);

                        userReelsMediaPOJOArrayList.get(position).setSelected(false);
                        MrHelper.downloadSingleUserReelsMediaPOJO(userReelsMediaPOJO,TITLE,UserActivity.SELECTED_USER.getUserName(),UserActivity.SELECTED_USER.getProfilePicUrl());
                        userReelsMediaPOJOArrayList.get(position).setDownloaded(true);

                    }
                }

                // Sticky, carrying the fragment's class name, so the list is redrawn with the new
                // downloaded marks even if the receiver registers later.
                if(selectedCount>0)
                {
                    EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent("UserReelsMediaFragment"));
                }

                // With nothing selected the mode stays on so the user can still pick items.
                if (selectedCount==0)
                    TST.normal("Please select items to download");
                else {
                    disableSelectAndDownloadMode();
                    TST.normal("Started Downloading " + selectedCount + " Items");
                }
            }
        });

    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a double registration; onStop unregisters, so events are missed while
        // stopped unless sticky.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    /**
     * Only one page exists, so the tab strip is linked but hidden.
     */
    private void setUpViewPager()
    {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter=new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.GONE);
    }
    public class ViewPagerAdapter extends FragmentStatePagerAdapter
    {
        public ViewPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position)
        {
            // getCount is 1, so only position 0 is requested and each request builds a new
            // fragment.
            return position == 0 ? new UserReelsMediaFragment() : null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Posts" : null;
        }
        @Override
        public int getCount() {
            return 1;
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onSelectedCountChanged(SelectedCountChangedEvent event) {

        // Outside the mode, selection changes are ignored. The count comes from the list, not the
        // event: two selected items give a blue button and "2 Selected", and zero gives a grey
        // button.
        if(SELECT_AND_DOWNLOAD_MODE) {

            int selectedCount = 0;
            for (UserReelsMediaPOJO userReelsMediaPOJO : userReelsMediaPOJOArrayList) {
                if (userReelsMediaPOJO.isSelected()) {
                    selectedCount++;
                }
            }

            if(selectedCount>0)
                btn_activity_reels_media_start_download.setBackground(getResources().getDrawable(R.drawable.background_primary_button_blue));
            else
                btn_activity_reels_media_start_download.setBackground(getResources().getDrawable(R.drawable.background_grey_button));

            actionBar.setTitle(selectedCount+" Selected");
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void setUpReelsMediaFileList(SetupReelsMediaFileListEvent event) {
        // The media go out sticky, as the grid may register after they arrive; the last
        // highlight's are dropped first.
        EventBus.getDefault().removeStickyEvent(SendReelsMediaEvent.class);

        new SmartReelsMediaExtractor(SELECTED_HIGHLIGHT_ID,ReelsMediaActivity.this) {

            @Override
            protected void onExtractionComplete(ArrayList<UserReelsMediaPOJO> reelsMedia, boolean areFilesDownloaded) {

                TST.normal("ReelsMediaPOJO Size : " + reelsMedia.size());
                // The event carries no list; reelsMedia is only used here for the size toast.
                EventBus.getDefault().postSticky(new SendReelsMediaEvent());
            }

            // A failure is told in a toast; a login-required result leaves the screen unchanged.
            @Override
            protected void onExtractionFail(Exception e) {
                TST.normal("Detect failed: Instagram server is unstable, please try again later");
            }

            @Override
            protected void onLoginRequired() {}
        };
    }
}
