/*
 * Shows the user's saved collection on a one-page pager and lets the user select posts and queue
 * their downloads. onCreate resets the static selection state and builds the toolbar and pager. It
 * then creates an extractor and wires the two bottom buttons. The extractor's results go out as a
 * sticky SendUserPostData event, and load-more requests come back in as
 * LoadMoreUserMyCollectionEvent. The static mode flag, counter and post list are state shared
 * through class fields, not through instance references. Select mode is entered with the select
 * button and left by Start, the close item or a completed download pass.
 */
package com.zalridex.videodownloaderinstagram;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalridex.videodownloaderinstagram.Events.EnableSelectAndDownloadMode;
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserMyCollectionEvent;
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserPostsEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectedCountChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SendUserPostData;
import com.zalridex.videodownloaderinstagram.Events.SetupStoriesFileListEvent;
import com.zalridex.videodownloaderinstagram.Extractor.SmartMyCollectionExtractor;
import com.zalridex.videodownloaderinstagram.Fragments.UserMyCollectionFragment;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCollectionActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single activity instance. onCreate resets it to false, and
     * onSelectedCountChanged only retitles the bar while it is true.
     */
    public static boolean SELECT_AND_DOWNLOAD_MODE;
    /**
     * Read to build the "N Selected" title. It is reset to 0 in onCreate and again after a
     * download pass.
     */
    public static int SELECTED_COUNT;
    private ActionBar actionBar;
    Button btn_activity_user_select_and_download;
    Button btn_activity_user_start_download;
    private Menu menu;
    private SmartMyCollectionExtractor smartMyCollectionExtractor;
    TabLayout tabLayout;
    Toolbar toolbar;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;

    /**
     * This class only reads the list. The start-download handler iterates it, so it must be
     * non-null by the time Start is tapped.
     */
    public static ArrayList<UserPostPOJO> userMyCollectionArrayList;

    /**
     * Created in onCreate before setUpViews, because the Start listener uses it.
     */
    ProgressDialog pd;

    /**
     * The static flag is assigned before posting, as the adapters read it. Needs menu and
     * actionBar, which are set only in onCreateOptionsMenu.
     */
    private void disableSelectAndDownloadMode() {
        SELECT_AND_DOWNLOAD_MODE = false;
        EventBus.getDefault().post(new EnableSelectAndDownloadMode(false));
        this.menu.findItem(R.id.action_close).setVisible(false);
        this.actionBar.setTitle("My Collection");
        this.btn_activity_user_select_and_download.setVisibility(View.VISIBLE);
        this.btn_activity_user_start_download.setVisibility(View.GONE);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Mirrors disableSelectAndDownloadMode. It shows the close item and the Start button and hides
     * the up arrow, so close becomes the way out. The title uses the current counter; with nothing
     * picked yet it reads "0 Selected".
     */
    private void enableSelectAndDownloadMode() {
        SELECT_AND_DOWNLOAD_MODE = true;
        EventBus.getDefault().post(new EnableSelectAndDownloadMode(true));
        this.menu.findItem(R.id.action_close).setVisible(true);
        this.actionBar.setTitle("" + SELECTED_COUNT + " Selected");
        this.btn_activity_user_select_and_download.setVisibility(View.GONE);
        this.btn_activity_user_start_download.setVisibility(View.VISIBLE);
        this.actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void setUpToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(this.toolbar);
    }

    /**
     * Only one page exists, so the tab strip is attached but hidden.
     */
    private void setUpViewPager() {
        this.viewPager = (ViewPager) findViewById(R.id.viewPager);
        this.viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.viewPagerAdapter);
        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setVisibility(View.GONE);
    }

    private void setUpViews() {
        this.btn_activity_user_select_and_download = (Button) findViewById(R.id.btn_activity_user_select_and_download);
        this.btn_activity_user_start_download = (Button) findViewById(R.id.btn_activity_user_start_download);
        this.btn_activity_user_select_and_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MyCollectionActivity.this.enableSelectAndDownloadMode();
            }
        });
        // Runs entirely on the main thread. The dialog is shown and dismissed within this one
        // handler. Each selected post produces one post row plus one download row linked by the
        // post row's id.
        this.btn_activity_user_start_download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                pd.setMessage("Starting download...");
                pd.show();
                DatabaseHelper databaseHelper = new DatabaseHelper();
                int selectedCount = 0;
                for (UserPostPOJO currentPost : userMyCollectionArrayList) {
                    if(currentPost.isSelected()) {
                        selectedCount++;
                        //We add the selected post to the database and then
                        //initiate its download.
                        InstaPOJO story;
                        //create a list of media in that single post
                        NodePOJO singleMedia;
                        // A video post uses its video URL as the single media node, and any other
                        // type uses its image URL. The image URL is also passed as the post image
                        // to InstaPOJO in both cases.
                        if (currentPost.getType().equals("video")) {
                            singleMedia = new NodePOJO(currentPost.getType(), currentPost.getVideoUrl());
                        } else {
                            singleMedia = new NodePOJO(currentPost.getType(), currentPost.getImageUrl());
                        }
                        ArrayList<NodePOJO> medias = new ArrayList<>();
                        medias.add(singleMedia);
                        story = new InstaPOJO(currentPost.getDescription(), "", currentPost.getImageUrl(), medias, currentPost.getUserName(), currentPost.getUserPhotoUrl());

                        // The literal "mUrl" is stored as the post URL. Only the returned row's id
                        // is used afterwards, as the link for the download row.
                        PostTable postTable = databaseHelper.createPostItem(story, "mUrl");
                        if (currentPost.getType().equals("video")) {
                            String mediaUrl = currentPost.getVideoUrl();
                            Log.e("MyCollectionActivity1", "" + mediaUrl);
                            // The type tag and extension follow the post type. Video gives
                            // "insta_video" with "mp4"; anything else gives "insta_image" with
                            // "jpg".
                            databaseHelper.createDownloadItem(postTable.getId(), "insta_video", mediaUrl, "mp4");
                        } else {
                            Log.e("MyCollectionActivity1", "Not video ");
                            String mediaUrl = currentPost.getImageUrl();
                            Log.e("MyCollectionActivity1", "" + mediaUrl);
                            databaseHelper.createDownloadItem(postTable.getId(), "insta_image", mediaUrl, "jpg");
                        }
                        // Selection is cleared and the post marked downloaded once its download
                        // starts, so the next Start does not queue it again.
                        int pos = userMyCollectionArrayList.indexOf(currentPost);
                        userMyCollectionArrayList.get(pos).setSelected(false);
                        userMyCollectionArrayList.get(pos).setDownloaded(true);
                    }
                }
                // The counter is cleared before leaving the mode, so the restored title and any
                // later selection start from zero.
                SELECTED_COUNT = 0;
                disableSelectAndDownloadMode();
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The count covers only posts that were selected. For example, three selected
                // posts out of ten give "Started Downloading 3 Items".
                TST.normal("Started Downloading " + selectedCount + " Items");

            }
        });
    }


    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Both statics may still hold values from a previous instance, so they are reset before
        // any view reads them.
        SELECTED_COUNT = 0;
        SELECT_AND_DOWNLOAD_MODE = false;
        pd = new ProgressDialog(MyCollectionActivity.this);
        setUpToolbar();
        setUpViewPager();
        // Called directly rather than through the bus, because the activity registers only in
        // onStart. This guarantees an extractor exists before any load-more event arrives.
        setUpStoriesFileList(new SetupStoriesFileListEvent());
        setUpViews();
    }

    /**
     * Sets menu and actionBar, which both mode switches dereference.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        this.actionBar = getSupportActionBar();
        getMenuInflater().inflate(R.menu.menu_user_activity, menu);
        this.actionBar.setTitle("My Collection");
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);

        // Recreating the menu keeps the close item visible only when select mode is already on.
        if (!SELECT_AND_DOWNLOAD_MODE)
            menu.findItem(R.id.action_close).setVisible(false);

        return true;
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onLoadMoreUserPostsEvent(LoadMoreUserPostsEvent loadMoreUserPostsEvent) {

    }

    /**
     * Forwards paging to whichever extractor setUpStoriesFileList created most recently.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onLoadMoreUserPostsEvent(LoadMoreUserMyCollectionEvent loadMoreUserPostsEvent) {
        this.smartMyCollectionExtractor.loadMore();
    }

    /**
     * Home goes back and close leaves select mode. Both cases still fall through to the
     * superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.action_close) {
                disableSelectAndDownloadMode();
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * The event's payload is not read; the title is rebuilt from the static counter.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onSelectedCountChanged(SelectedCountChangedEvent selectedCountChangedEvent) {
        if (SELECT_AND_DOWNLOAD_MODE) {
            this.actionBar.setTitle("" + SELECTED_COUNT + " Selected");
        }
    }

    /**
     * EventBus throws when a subscriber registers twice, so the check guards against a repeated
     * onStart.
     */
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with onStart. Events posted while the activity is stopped are missed, except sticky
     * ones delivered at the next registration.
     */
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void setUpStoriesFileList(SetupStoriesFileListEvent setupStoriesFileListEvent) {
        TST.normal("setUpStoriesFileList event received");
        // Each event replaces the previous extractor. Results go back out on the bus as
        // SendUserPostData, sticky as the list may register after it; the last screen's is dropped.
        EventBus.getDefault().removeStickyEvent(SendUserPostData.class);
        // Only success is forwarded. The failure and login-required callbacks do nothing, so no
        // data event is posted in those cases.
        this.smartMyCollectionExtractor = new SmartMyCollectionExtractor(this) {
            protected void onExtractionComplete(ArrayList<UserPostPOJO> posts, boolean isMorePostPresent) {
                EventBus.getDefault().postSticky(new SendUserPostData(posts, isMorePostPresent));
            }

            protected void onExtractionFail(Exception exception) {
            }

            protected void onLoginRequired() {
            }
        };
    }

    /**
     * getItem and getPageTitle return null for any index except 0, which the count of 1 keeps from
     * being requested.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public int getCount() {
            return 1;
        }

        public Fragment getItem(int i) {
            if (i == 0) {
                return new UserMyCollectionFragment();
            }
            return null;
        }

        public CharSequence getPageTitle(int i) {
            if (i == 0) {
                return "Posts";
            }
            return null;
        }
    }
}
