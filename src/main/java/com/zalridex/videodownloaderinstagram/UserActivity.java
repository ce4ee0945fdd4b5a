/*
 * Shows one selected user's Posts and Stories tabs and drives selection-mode downloads for them.
 * onCreate builds the toolbar, pager and buttons, starts the stories and highlights extractors,
 * and sets the bottom bar from the login flag. The menu and action bar are stored only in
 * onCreateOptionsMenu, and the later mode and count handlers depend on them. The user and the post
 * and story lists sit in static fields that the download and counting loops read, while results
 * reach the tabs as sticky EventBus events between onStart and onStop.
 */
package com.zalridex.videodownloaderinstagram;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserPostsEvent;
import com.zalridex.videodownloaderinstagram.Events.NotifyDataSetChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectedCountChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SendHighlightsEvent;
import com.zalridex.videodownloaderinstagram.Events.SendUserPostData;
import com.zalridex.videodownloaderinstagram.Events.SetupStoriesFileListEvent;
import com.zalridex.videodownloaderinstagram.Extractor.SmartHighlightsExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartInstagramExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartStoriesExtractor;
import com.zalridex.videodownloaderinstagram.Fragments.UserPostFragment;
import com.zalridex.videodownloaderinstagram.Fragments.UserStoriesFragment;
import com.zalridex.videodownloaderinstagram.Models.UserTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserHighlightPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserActivity extends AppCompatActivity {

    ProgressDialog pd;

    /**
     * Static user shown by this screen. A null value makes onCreateOptionsMenu send the app back
     * to SecondActivity and makes setUpStoriesFileList do nothing.
     */
    public static UserTable SELECTED_USER;
    /**
     * Static post and story lists iterated by the download and count loops, so they must be
     * non-null whenever those run. The loops clear each item's selected flag and set its
     * downloaded flag.
     */
    public static ArrayList<UserPostPOJO> userPostPOJOArrayList;
    public static ArrayList<UserHighlightPOJO> userHighlightPOJOArrayList;
    public static ArrayList<UserStoryPOJO> userStoryPOJOArrayList;

    /**
     * Static mode flag, reset in onCreate because static fields outlive one activity instance.
     * onSelectedCountChanged does nothing while it is false.
     */
    public static boolean SELECT_AND_DOWNLOAD_MODE = false;
    /**
     * Used only for the first title when selection mode starts. onCreate resets it to 0, and
     * onSelectedCountChanged then replaces that title with the real count.
     */
    public static int SELECTED_COUNT = 0;

    /**
     * nextPageId values already posted, used to drop repeated pages from the stories extractor.
     */
    public ArrayList<String> userPostPageIdsArrayList = new ArrayList<String>();

    Toolbar toolbar;
    LinearLayout ll_activity_user_select_and_download;
    Button btn_activity_user_select_and_download, btn_activity_user_start_download;
    TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private Menu menu;
    private ActionBar actionBar;

    private void setUpViews(){
        btn_activity_user_select_and_download = (Button) findViewById(R.id.btn_activity_user_select_and_download);
        btn_activity_user_start_download = (Button) findViewById(R.id.btn_activity_user_start_download);

        ll_activity_user_select_and_download = (LinearLayout) findViewById(R.id.ll_activity_user_select_and_download);

        btn_activity_user_select_and_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableSelectAndDownloadMode();

                // Called directly so the title and button colour show the real count at once
                // instead of the SELECTED_COUNT placeholder.
                onSelectedCountChanged(new SelectedCountChangedEvent());
            }
        });

        btn_activity_user_start_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts selected posts, including carousels whose download waits on extraction,
                // so the toast below already includes them.
                int selectedCount = 0;
                for (final UserPostPOJO userPostPOJO : userPostPOJOArrayList){
                    if (userPostPOJO.isSelected()){

                        selectedCount++;

                        boolean canDownloadNow = false;

                        // A carousel whose child nodes are not loaded yet is fetched in full
                        // first. The download then happens in the completion callback. If
                        // extraction fails, a toast says so, the post stays selected and nothing
                        // is downloaded for it.
                        if (userPostPOJO.getProductType().equals("carousel_container")&&userPostPOJO.getNodePOJOArrayList().size()==0){
                            canDownloadNow = false;

                            // Captured now because the callback reads the list by this index, not
                            // through userPostPOJO.
                            final int position = userPostPOJOArrayList.indexOf(userPostPOJO);

                            // The extractor gets the post URL with the extra query, while the
                            // download uses the plain post URL.
                            String constructedUrl = "https://www.instagram.com/p/" + userPostPOJO.getCode() + "/?__a=1";

                            new SmartInstagramExtractor(constructedUrl, UserActivity.this){
                                @Override
                                protected void onExtractionComplete(InstaPOJO instaPOJO) {
                                    // The carousel is deselected and flagged only here, after its
                                    // nodes are filled, so downloadSingleUserPostPOJO receives its
                                    // children.
                                    userPostPOJOArrayList.get(position).setSelected(false);
                                    userPostPOJOArrayList.get(position).setNodePOJOArrayList(instaPOJO.getNodePOJOS());
                                    userPostPOJOArrayList.get(position).setDownloaded(true);

                                    String userPostUrl = "https://www.instagram.com/p/" + userPostPOJO.getCode() + "/";

                                    MrHelper.downloadSingleUserPostPOJO(userPostPOJOArrayList.get(position),userPostUrl, UserActivity.this);
                                    // A separate sticky refresh makes the Posts tab show the flags
                                    // set in this callback.
                                    EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent("UserPostFragment"));
                                }
                                @Override
                                protected void onExtractionFail(Exception e) {
                                    TST.normal("Detect failed: Instagram server is unstable, please try again later");
                                }
                                @Override
                                protected void onLoginRequired() {
                                }
                            };
                        }else {
                            canDownloadNow = true;
                        }

                        if (canDownloadNow){
                            String userPostUrl = "https://www.instagram.com/p/" + userPostPOJO.getCode() + "/";

                            // indexOf returns the first element equal to this post, and that
                            // element is the one updated.
                            int position = userPostPOJOArrayList.indexOf(userPostPOJO);

                            userPostPOJOArrayList.get(position).setSelected(false);
                            MrHelper.downloadSingleUserPostPOJO(userPostPOJO,userPostUrl, UserActivity.this);
                            userPostPOJOArrayList.get(position).setDownloaded(true);
                        }
                    }
                }

                // Stories need no fetch step: each selected story is deselected, downloaded and
                // flagged in the same pass.
                int userStoryPOJOArrayListSelectedCount = 0;
                for (UserStoryPOJO userStoryPOJO : userStoryPOJOArrayList){
                    if (userStoryPOJO.isSelected()){
                        userStoryPOJOArrayListSelectedCount++;

                        int position = userStoryPOJOArrayList.indexOf(userStoryPOJO);

                        userStoryPOJOArrayList.get(position).setSelected(false);
                        MrHelper.downloadSingleUserStoryPOJO(userStoryPOJO);
                        userStoryPOJOArrayList.get(position).setDownloaded(true);
                    }
                }

                // Each non-zero count refreshes its own tab, leaves selection mode and shows its
                // own toast. For example, 3 posts and 1 story show "Started Downloading 3 Items"
                // and then "Started Downloading 1 Items".
                if (selectedCount>0){
                    EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent("UserPostFragment"));
                    disableSelectAndDownloadMode();
                    TST.normal("Started Downloading "+selectedCount+" Items");
                }

                if (userStoryPOJOArrayListSelectedCount>0){
                    EventBus.getDefault().postSticky(new NotifyDataSetChangedEvent("UserStoriesFragment"));
                    disableSelectAndDownloadMode();
                    TST.normal("Started Downloading "+userStoryPOJOArrayListSelectedCount+" Items");
                }

                // With nothing selected, only this toast appears and selection mode stays on.
                if (selectedCount+userStoryPOJOArrayListSelectedCount==0){
                    TST.normal("Please select items to download");
                }
            }
        });
    }

    /**
     * Hides the select-and-download bar unless the ISINSTALOGIN flag is set. onCreate calls it
     * directly, after setUpViews has assigned that bar.
     */
    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    public void onCheckIfLoggedIn(CheckIfLoggedInEvent checkIfLoggedInEvent){
        if (!SharePrefs.getInstance(this).getBoolean(SharePrefs.ISINSTALOGIN)){
            ll_activity_user_select_and_download.setVisibility(View.GONE);
        }else {
            ll_activity_user_select_and_download.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        SELECTED_COUNT = 0;
        SELECT_AND_DOWNLOAD_MODE = false;

        pd = new ProgressDialog(UserActivity.this);

        setUpToolbar();
        setUpViewPager();
        // Called directly with a fresh event so the first load starts without waiting for a posted
        // one.
        setUpStoriesFileList(new SetupStoriesFileListEvent());
        // Must run before onCheckIfLoggedIn, which uses the bar found here.
        setUpViews();
        onCheckIfLoggedIn(new CheckIfLoggedInEvent());
        initializeFBAds();

    }

    private void setUpToolbar() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
    }

    private void setUpViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist. Each
        // custom_tab view replaces the tab's plain label.
        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabOne.setText("Posts");
        tabLayout.getTabAt(0).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText("Stories");
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    public void onSelectedCountChanged(SelectedCountChangedEvent selectedCountChangedEvent){
        // Recounts selected posts and stories from scratch. For example, 2 posts and 1 story give
        // the title "3 Selected" and the blue button, while zero gives the grey one. The handler
        // needs actionBar from onCreateOptionsMenu.
        if (SELECT_AND_DOWNLOAD_MODE){
            int selectedCount = 0;
            for (UserPostPOJO userPostPOJO : userPostPOJOArrayList){
                if (userPostPOJO.isSelected()){
                    selectedCount++;
                }
            }
            for (UserStoryPOJO userStoryPOJO : userStoryPOJOArrayList){
                if (userStoryPOJO.isSelected()){
                    selectedCount++;
                }
            }

            if (selectedCount>0){
                btn_activity_user_start_download.setBackground(getResources().getDrawable(R.drawable.background_primary_button_blue));
            }else {
                btn_activity_user_start_download.setBackground(getResources().getDrawable(R.drawable.background_grey_button));
            }
            actionBar.setTitle(selectedCount+" Selected");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu and actionBar are kept for the mode toggles and count updates, which use them
        // outside this callback.
        this.menu = menu;
        actionBar = getSupportActionBar();
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_user_activity,menu);

        // With no user, the app restarts at SecondActivity and finishAffinity closes this task's
        // activities. Returning false keeps the menu from showing.
        if (SELECTED_USER==null){
            startActivity(new Intent(this,SecondActivity.class));
            finishAffinity();
            return false;
        }
        actionBar.setTitle(SELECTED_USER.getUserName());
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        // The close item is visible only in selection mode, so a menu rebuilt during the mode
        // keeps it.
        if (!SELECT_AND_DOWNLOAD_MODE){
            menu.findItem(R.id.action_close).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_close:
                disableSelectAndDownloadMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Enters selection mode. The flag goes out as a non-sticky event, so only subscribers
     * registered now get it. The close item and start button appear, and the up arrow is hidden so
     * close is the way out.
     */
    private void enableSelectAndDownloadMode(){
        SELECT_AND_DOWNLOAD_MODE = true;

        EventBus.getDefault().post(new EnableSelectAndDownloadMode(SELECT_AND_DOWNLOAD_MODE));

        menu.findItem(R.id.action_close).setVisible(true);
        actionBar.setTitle(SELECTED_COUNT+" Selected");

        btn_activity_user_select_and_download.setVisibility(View.GONE);
        btn_activity_user_start_download.setVisibility(View.VISIBLE);
        btn_activity_user_start_download.setBackground(getResources().getDrawable(R.drawable.background_grey_button));
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Reverses enableSelectAndDownloadMode and restores the username title, so SELECTED_USER must
     * be non-null here.
     */
    private void disableSelectAndDownloadMode(){
        SELECT_AND_DOWNLOAD_MODE = false;

        EventBus.getDefault().post(new EnableSelectAndDownloadMode(SELECT_AND_DOWNLOAD_MODE));

        menu.findItem(R.id.action_close).setVisible(false);
        actionBar.setTitle(SELECTED_USER.getUserName());

        btn_activity_user_select_and_download.setVisibility(View.VISIBLE);
        btn_activity_user_start_download.setVisibility(View.GONE);
        btn_activity_user_start_download.setBackground(getResources().getDrawable(R.drawable.background_grey_button));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }



    @Override
    public void onStart() {
        super.onStart();

        // Register for event bus
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Unregister for event bus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

   @Override
    protected void onResume() {
        super.onResume();
    }



    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    public void setUpStoriesFileList(final SetupStoriesFileListEvent setupStoriesFileListEvent){

       TST.log("setUpStoriesFileList event received");
        if (SELECTED_USER==null){
            return;
        }

        final String userIdOrUserName;
        String userName = SELECTED_USER.getUserName();

        // A username containing "." is looked up by the user id instead
        if (userName.contains(".")){
            userIdOrUserName = SELECTED_USER.getId();
        }else {
            userIdOrUserName = userName;
        }

        // The lists go out sticky, as the tabs may register after they arrive; the last screen's
        // are dropped first.
        EventBus.getDefault().removeStickyEvent(SendUserPostData.class);
        // Kept in a field so load-more events ask the same extractor for the next page.
        smartStoriesExtractor = new SmartStoriesExtractor(userIdOrUserName, this){
            @Override
            protected void onExtractionComplete(ArrayList<UserPostPOJO> userPostPOJOArrayList, ArrayList<UserStoryPOJO> userStoryPOJOArrayList, boolean hasNext, String nextPageId) {
                // A page is posted only if its nextPageId is new. For example, ids "A" then "B"
                // are both posted, while a second "A" is dropped. A null id is stored like any
                // other, so it passes only once.
                if (!userPostPageIdsArrayList.contains(nextPageId)){
                    userPostPageIdsArrayList.add(nextPageId);
                    EventBus.getDefault().postSticky(new SendUserPostData(userPostPOJOArrayList,userStoryPOJOArrayList,hasNext));
                }
            }
            @Override
            protected void onExtractionFail(Exception e) {
            }
            @Override
            protected void onLoginRequired() {
            }
        };

        // Highlights are always looked up by user id, and completion posts a sticky
        // SendHighlightsEvent that carries no data.
        new SmartHighlightsExtractor(SELECTED_USER.getId(), this){
            @Override
            protected void onExtractionComplete(ArrayList<UserHighlightPOJO> userHighlightPOJOArrayList, boolean hasNext) {
                EventBus.getDefault().postSticky(new SendHighlightsEvent());
            }
            @Override
            protected void onExtractionFail(Exception e) {
            }
            @Override
            protected void onLoginRequired() {
            }
        };
    }

    /**
     * Assigned only when setUpStoriesFileList finds a selected user, and onLoadMoreUserPostsEvent
     * relies on that.
     */
    private SmartStoriesExtractor smartStoriesExtractor;

    @Subscribe(sticky = false,threadMode = ThreadMode.MAIN)
    public void onLoadMoreUserPostsEvent(LoadMoreUserPostsEvent loadMoreUserPostsEvent){
        smartStoriesExtractor.loadMore();
    }

    /**
     * Two fixed pages. getCount returns 2, so the pager asks only for positions 0 and 1 and the
     * null branches are not reached.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if(position==0)
                return new UserPostFragment();
            else if(position==1)
                return new UserStoriesFragment();
            else
                return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0)
                return "Posts";
            else if(position==1)
                return "Stories";
            else
                return null;
        }
    }

    private void initializeFBAds(){

    }
}
