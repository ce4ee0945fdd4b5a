/*
 * Hosts the downloads list in a one-page ViewPager and runs a select-to-delete mode coordinated
 * through EventBus. The static SHOW_DELETE_MENU flag decides which menu onCreateOptionsMenu
 * inflates. Changing the flag and calling invalidateOptionsMenu rebuilds the menu, and posted
 * events such as RefreshListEvent tell the list to redraw. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy. A multi-delete is allowed only when
 * DownloadsFragment.DELETE_SELECTED_COUNT is nonzero, and it posts PerformDeleteMultipleItems once
 * confirmed.
 */
package com.zalridex.videodownloaderinstagram;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalridex.videodownloaderinstagram.Events.ClearShowDeleteMenu;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.Events.PerformDeleteMultipleItems;
import com.zalridex.videodownloaderinstagram.Events.RefreshListEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectAllToDelete;
import com.zalridex.videodownloaderinstagram.Events.ShowDeleteOptionMenu;
import com.zalridex.videodownloaderinstagram.Events.StartNotifyDownloadingDataChanged;
import com.zalridex.videodownloaderinstagram.Fragments.DownloadsFragment;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Being static, the value persists across activity instances, which is why onBackPressed and
     * clearShowDeleteMenu set it back to false.
     */
    public static boolean SHOW_DELETE_MENU = false;
    /**
     * Created on the first confirmed multi-delete request and reused for later ones.
     */
    private CustomDialog deleteCustomDialog;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Leaves delete mode: rebuilds the menu in normal mode and posts a refresh with false, so the
     * list drops its selection state. DownloadsFragment posts ClearShowDeleteMenu after a delete.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void clearShowDeleteMenu(ClearShowDeleteMenu event) {
        SHOW_DELETE_MENU = false;
        invalidateOptionsMenu();
        getSupportActionBar().setTitle("Downloads");
        EventBus.getDefault().post(new StartNotifyDownloadingDataChanged());
        EventBus.getDefault().post(new RefreshListEvent(false));
    }

    /**
     * Only one page is added, so the tab strip shows the single title "Downloads".
     */
    private void setUpViewPager(ViewPager viewPager) {
        MyFragmentPagerAdapter mDownloadsFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // Appends a page and its title.
        mDownloadsFragmentPagerAdapter.addFragment(new DownloadsFragment(), "Downloads");
        viewPager.setAdapter(mDownloadsFragmentPagerAdapter);
    }

    /**
     * Flips the mode rather than setting it, so each call toggles. The delete menu item calls it
     * directly. The true flag in RefreshListEvent is the counterpart of the false sent when
     * leaving the mode.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    private void showDeleteOptionMenu(ShowDeleteOptionMenu event) {
        SHOW_DELETE_MENU = !SHOW_DELETE_MENU;
        TST.log("SHOW_DELETE_MENU " + SHOW_DELETE_MENU);
        invalidateOptionsMenu();
        EventBus.getDefault().post(new RefreshListEvent(true));
    }

    /**
     * Resets the static flag so the next opening starts in normal mode.
     */
    public void onBackPressed() {
        super.onBackPressed();
        SHOW_DELETE_MENU = false;
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // Registration pairs with the unregister in onDestroy, so the subscriber methods receive
        // events only while this instance exists.
        EventBus.getDefault().register(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        toolbar.setTitle("Downloads");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Downloads");
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            this.viewPager = (ViewPager) findViewById(R.id.viewpager);
            setUpViewPager(this.viewPager);
            this.tabLayout = (TabLayout) findViewById(R.id.tabs);
            this.tabLayout.setupWithViewPager(this.viewPager);
            return;
        }
        throw new AssertionError();
    }

    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Normal mode inflates menu_delete_activity with a back-arrow up button. Delete mode inflates
     * menu_delete_main_activity, titles the bar "0 Selected" and hides the up button, so the
     * menu's action_back is the way out.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        if (!SHOW_DELETE_MENU) {
            getMenuInflater().inflate(R.menu.menu_delete_activity, menu);
            actionBar.setTitle("Downloads");
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_left);
        } else {
            getMenuInflater().inflate(R.menu.menu_delete_main_activity, menu);
            actionBar.setTitle("0 Selected");
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            // Entering delete mode toggles the flag first, then posts events so the list and the
            // selected-count display update.
            if (item.getItemId() == R.id.action_delete) {
                showDeleteOptionMenu(new ShowDeleteOptionMenu());
                EventBus.getDefault().post(new StartNotifyDownloadingDataChanged());
                EventBus.getDefault().post(new IncreaseDeleteSelectedCount());
            } else if (item.getItemId() == R.id.action_back) {
                // Passing null is fine here because clearShowDeleteMenu never reads its parameter.
                clearShowDeleteMenu(null);
            } else if (item.getItemId() == R.id.action_select_all) {
                EventBus.getDefault().post(new SelectAllToDelete());
            } else if (item.getItemId() == R.id.action_delete_multiple) {
                // With nothing selected, it shows a message and no confirmation dialog.
                if (DownloadsFragment.DELETE_SELECTED_COUNT == 0) {
                    TST.normal("Please select items to delete!");
                    return false;
                }
                if (this.deleteCustomDialog == null) {
                    // On Delete the dialog posts PerformDeleteMultipleItems and closes; Cancel
                    // only closes it.
                    this.deleteCustomDialog = new CustomDialog(this, "Are you sure to delete?", "Delete", "Cancel", getResources().getDrawable(R.drawable.ic_delete)) {
                        protected void onButtonClickListener(View v) {
                            if (v.getId() == R.id.btn_cd_yes) {
                                EventBus.getDefault().post(new PerformDeleteMultipleItems());
                                dismiss();
                            } else if (v.getId() == R.id.btn_cd_no) {
                                dismiss();
                            }
                        }
                    };
                    // Not cancelable, so only the two buttons can close the dialog.
                    this.deleteCustomDialog.setCancelable(false);
                    this.deleteCustomDialog.show();
                } else {
                    this.deleteCustomDialog.show();
                }
            }
        }
        return false;
    }

    /**
     * Keeps pages and titles in two parallel lists indexed by position. addFragment adds to both
     * so a position always maps to a matching page and title.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentArrayList = new ArrayList<>();
        private final List<String> titleArrayList = new ArrayList<>();

        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragmentArrayList.add(fragment);
            this.titleArrayList.add(title);
        }

        public int getCount() {
            return this.fragmentArrayList.size();
        }

        public Fragment getItem(int position) {
            return this.fragmentArrayList.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return this.titleArrayList.get(position);
        }
    }
}
