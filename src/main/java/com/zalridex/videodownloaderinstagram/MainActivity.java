/*
 * Drives the app's main screen: a one-page pager, a side drawer, a toolbar menu with a delete
 * mode, and two slide-in panels, one of which offers SD/HD download and Watch for a video handed
 * in through setSlidingViewData. On creation it prepares the download folder, the database and
 * background services, then builds the views in a fixed order that later calls depend on. Shared
 * state lives in static fields and in the panel's URL text views, which the panel buttons read
 * back when tapped. Coordination with other screens runs over EventBus, with registration done in
 * onCreate/onStart and removed in onStop. A download goes from a panel button through
 * startDownloading, which records a DownloadsTable row and hands it to MrPRDownloader.
 */
package com.zalridex.videodownloaderinstagram;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.liulishuo.filedownloader.FileDownloader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Events.ClearShowDeleteMenu;
import com.zalridex.videodownloaderinstagram.Events.PasteCopiedLink;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.Events.PerformDeleteMultipleItems;
import com.zalridex.videodownloaderinstagram.Events.RefreshListEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectAllToDelete;
import com.zalridex.videodownloaderinstagram.Events.ShowDeleteOptionMenu;
import com.zalridex.videodownloaderinstagram.Events.ShowIntroForAllDownloads;
import com.zalridex.videodownloaderinstagram.Events.StartNotifyDownloadingDataChanged;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Fragments.PostFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Services.ClipboardMonitorService;
import com.zalridex.videodownloaderinstagram.Services.ShowDownloadingNotificationService;
import com.zalridex.videodownloaderinstagram.Utils.AppHistory;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.FileManager;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.MrPRDownloader;
import com.zalridex.videodownloaderinstagram.Utils.MyApplication;
import com.zalridex.videodownloaderinstagram.Utils.MyRatingBar;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.snatik.storage.Storage;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import pub.devrel.easypermissions.EasyPermissions;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class MainActivity extends AppCompatActivity implements RatingDialogListener, EasyPermissions.PermissionCallbacks {

    /**
     * Static, so other classes can read and write them without a reference to this activity; of
     * these, this class writes EXTERNAL_SHARED_TEXT and SHOW_DELETE_MENU, and reads COPIED_TEXT
     * only as an intent extra key of the same name.
     */
    public static String COPIED_TEXT = "";
    public static String EXTERNAL_SHARED_TEXT = "";
    public static String LAST_DOWNLOADED_LINK = "";
    public static boolean SELECT_ALL_TO_DELETE = false;
    /**
     * True while delete mode is on: showDeleteOptionMenu flips it, clearShowDeleteMenu resets it,
     * and both the page-scroll listener and onBackPressed check it before doing anything else.
     */
    public static boolean SHOW_DELETE_MENU = false;
    /**
     * Written by setSlidingViewData and read by MyTask when it runs in the background, so a newer
     * call can replace them before an older task reads them.
     */
    static String sd_url = null;
    static String hd_url = null;
    Drawer drawer;
    ProgressDialog pd;
    TabLayout tabLayout;
    Toolbar toolbar;
    LinearLayout sliding_view;
    FrameLayout simpleFrameLayout;
    TextView tv_sliding_view_hd_video_size;
    TextView tv_sliding_view_sd_video_size;
    ImageView imgv_sliding_view_close;
    LinearLayout ll_sliding_view_blur_area;
    LinearLayout ll_sliding_view_sd_download;
    LinearLayout ll_sliding_view_hd_download;
    LinearLayout ll_sliding_view_watch;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private LinearLayout sliding_view2;
    private LinearLayout ll_sliding_view2_one_click;
    private LinearLayout ll_sliding_view2_blur_area;
    /**
     * Video title from the last setSlidingViewData call, copied into the panel's name text view on
     * the UI thread.
     */
    private String name;
    private TextView tv_sliding_view_video_name;
    /**
     * Set by the SD/HD panel buttons just before the no-argument startDownloading reads them;
     * nothing else sets them.
     */
    private String download_url;
    private String download_name;
    private TextView tv_sliding_view_sd_video_url;
    private TextView tv_sliding_view_hd_video_url;
    private Menu menu;
    /**
     * Created on the first multi-delete confirmation and reused afterwards, so its button handler
     * is bound once.
     */
    private CustomDialog deleteCustomDialog;

    /**
     * Uses the focused view's window token to close the soft keyboard; with no focused view it
     * does nothing.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initializeAdmobAds() {
    }

    private void onSharedIntent(Intent receivedIntent) {
        String receivedAction = receivedIntent.getAction();
        String receivedType = receivedIntent.getType();
        // A launcher start usually has no type, so this return is the common path; it also keeps
        // the log calls below from getting null.
        if (receivedAction == null || receivedType == null) return;
        Log.e("RECEIVED_ACTION", receivedAction);
        Log.e("RECEIVED_TYPE", receivedType);

        if (receivedAction.equals(Intent.ACTION_SEND)) {
            // check mime type
            Bundle results = null;
            // The Bundle only carries the text to the next block; "EXTERNAL" is put into it but
            // never read here.
            if (receivedType.startsWith("text/")) {
                String receivedText = receivedIntent.getStringExtra(Intent.EXTRA_TEXT);
                if (receivedText != null) {
                    results = new Bundle();
                    results.putString("TEXT", receivedText);
                    results.putBoolean("EXTERNAL", true);
                }
            }
            if (results != null) {
                String text = results.getString("TEXT");
                if (text != null) {
                    EXTERNAL_SHARED_TEXT = text;
                }
            }
        }
    }

    private void openDownloadsActivity() {
        startActivity(new Intent(MainActivity.this, DownloadActivity.class));
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity, which is the case that shows the toast.
     */
    private void openInstagramApp() {
        PackageManager manager = getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage("com.instagram.android");
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            TST.normal("Please install Instagram first!");
        }
    }

    /**
     * Each item carries a string tag, and the click listener switches on that tag rather than on
     * the position, so reordering items in addDrawerItems does not change their actions.
     */
    private void setUpDrawer() {
        PrimaryDrawerItem item0 = new PrimaryDrawerItem().withTag("DOWNLOADS").withIcon(R.drawable.ic_tray_arrow_down_dark).withName("All Downloads");
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withTag("OPEN_INSTAGRAM").withIcon(R.drawable.ic_instagram_dark).withName("Open Instagram");
        PrimaryDrawerItem item2 = new PrimaryDrawerItem().withTag("HOW_TO_DOWNLOAD").withIcon(R.drawable.ic_help_circle).withName("How to download");
        PrimaryDrawerItem item3 = new PrimaryDrawerItem().withTag("RATE_THIS_APP").withIcon(R.drawable.ic_star).withName("Rate the App");
        PrimaryDrawerItem item4 = new PrimaryDrawerItem().withTag("SHARE_THIS_APP").withIcon(R.drawable.ic_share_variant_outline).withName("Share This App");
        PrimaryDrawerItem item5 = new PrimaryDrawerItem().withTag("MORE_APPS").withName("More Apps");
        PrimaryDrawerItem item6 = new PrimaryDrawerItem().withTag("SETTINGS").withIcon(R.drawable.ic_cog).withName("Settings");

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withHeader(R.layout.drawer_header)
                .addDrawerItems(
                        item0, item1,
                        item2, item3,
                        item4, item6,
                        new DividerDrawerItem()
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Tags are strings set with withTag above, so toString gives back the
                        // exact switch key.
                        String tag = drawerItem.getTag().toString();

                        // Built for every click, but only the MORE_APPS case uses it.
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        switch (tag) {
                            case "DOWNLOADS":
                                // Cases that leave this screen close the drawer first so it is
                                // shut when the user returns.
                                drawer.closeDrawer();
                                openDownloadsActivity();
                                break;
                            case "OPEN_INSTAGRAM":
                                drawer.closeDrawer();
                                openInstagramApp();
                                break;
                            case "HOW_TO_DOWNLOAD":
                                drawer.closeDrawer();
                                startActivity(new Intent(MainActivity.this, HowActivity.class));
                                break;
                            case "RATE_THIS_APP":
                                drawer.closeDrawer();
                                MyRatingBar.forceShow(MainActivity.this, false);
                                break;
                            case "SHARE_THIS_APP":
                                drawer.closeDrawer();
                                Intent i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_SUBJECT, "Download Pro Video Downloader for Instagram - Fastest Instagram Video Downloader");
                                String sAux = "Download Pro Video Downloader for Instagram to download Instagram Videos by clicking " + getString(R.string.market_link);
                                i.putExtra(Intent.EXTRA_TEXT, sAux);
                                startActivity(Intent.createChooser(i, "Choose one"));
                                break;
                            case "MORE_APPS":
                                intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
                                startActivity(intent);
                                break;
                            // Unlike the other cases, this one opens its activity without closing
                            // the drawer.
                            case "SETTINGS":
                                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                break;
                        }

                        // Returning true marks the click as handled, so the library does not close
                        // the drawer by itself; that is why each case calls closeDrawer on its
                        // own.
                        return true;
                    }
                })
                .build();
    }

    /**
     * Binds the first panel's views; setSlidingViewData, showSlidingView and hideSlidingView use
     * these fields, so this must run in onCreate before any of them. The URL text views hold the
     * links that the download and watch buttons read back when tapped.
     */
    private void setUpSlidingView() {
        sliding_view = (LinearLayout) findViewById(R.id.slideView);
        imgv_sliding_view_close = (ImageView) sliding_view.findViewById(R.id.btn_sliding_view_close);
        ll_sliding_view_sd_download = (LinearLayout) sliding_view.findViewById(R.id.ll_sliding_view_sd_download);
        ll_sliding_view_hd_download = (LinearLayout) sliding_view.findViewById(R.id.ll_sliding_view_hd_download);
        ll_sliding_view_watch = (LinearLayout) sliding_view.findViewById(R.id.ll_sliding_view_watch);
        ll_sliding_view_blur_area = (LinearLayout) sliding_view.findViewById(R.id.ll_sliding_view_blur_area);
        tv_sliding_view_hd_video_size = (TextView) sliding_view.findViewById(R.id.tv_sliding_view_hd_video_size);
        tv_sliding_view_sd_video_size = (TextView) sliding_view.findViewById(R.id.tv_sliding_view_sd_video_size);
        tv_sliding_view_hd_video_url = (TextView) sliding_view.findViewById(R.id.tv_sliding_view_hd_video_url);
        tv_sliding_view_sd_video_url = (TextView) sliding_view.findViewById(R.id.tv_sliding_view_sd_video_url);
        tv_sliding_view_video_name = (TextView) sliding_view.findViewById(R.id.tv_sliding_view_video_name);

        // The close button and the blurred area around the panel both just hide it.
        imgv_sliding_view_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSlidingView();

            }
        });

        ll_sliding_view_blur_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSlidingView();
            }
        });

        // Records the SD URL and title in download_url and download_name, which the no-argument
        // startDownloading() reads, starts that download, then closes the panel.
        ll_sliding_view_sd_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download_url = tv_sliding_view_sd_video_url.getText().toString();
                download_name = tv_sliding_view_video_name.getText().toString();
                startDownloading();

                hideSlidingView();

            }
        });

        // Same flow as the SD button, but with the HD URL.
        ll_sliding_view_hd_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download_url = tv_sliding_view_hd_video_url.getText().toString();
                download_name = tv_sliding_view_video_name.getText().toString();
                startDownloading();

                hideSlidingView();
            }
        });

        ll_sliding_view_watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefers the HD link and falls back to SD when the HD text is empty, which
                // setSlidingViewData arranges when no HD URL was given.
                String URI = tv_sliding_view_hd_video_url.getText().toString();
                if (URI.length() == 0) {
                    URI = tv_sliding_view_sd_video_url.getText().toString();
                }
                Intent in = new Intent(MainActivity.this, NewVideoPlayer2Activity.class);
                in.putExtra("videofilename", URI);
                startActivity(in);

                hideSlidingView();
            }
        });
    }

    /**
     * Binds the second panel, which showSlidingView2 reveals; its one-click row hides the panel
     * and asks the pager for position 1, and its close button only hides it.
     */
    private void setUpSlidingView2() {
        sliding_view2 = (LinearLayout) findViewById(R.id.slideView2);
        ImageView imgv_sliding_view2_close = (ImageView) sliding_view2.findViewById(R.id.btn_sliding_view2_close);

        ll_sliding_view2_one_click = (LinearLayout) sliding_view2.findViewById(R.id.ll_sliding_view2_one_click);
        ll_sliding_view2_blur_area = (LinearLayout) sliding_view2.findViewById(R.id.ll_sliding_view2_blur_area);

        ll_sliding_view2_one_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliding_view2.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
            }
        });

        imgv_sliding_view2_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliding_view2.setVisibility(View.GONE);
            }
        });
    }

    private void setUpToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_default);
        setSupportActionBar(toolbar);
    }

    /**
     * setupWithViewPager builds tabs from the adapter, so tab 0 exists when its custom view is
     * set. onPageScrolled fires repeatedly during any swipe, and each call hides the keyboard and
     * either leaves delete mode or rebuilds the menu.
     */
    private void setUpViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(viewPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        TextView tab1 = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tab1.setText("Home");
        tabLayout.getTabAt(0).setCustomView(tab1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                hideKeyboard();

                // clearShowDeleteMenu already calls invalidateOptionsMenu, so only the else branch
                // needs to call it.
                if (SHOW_DELETE_MENU) {
                    clearShowDeleteMenu(new ClearShowDeleteMenu());
                } else {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Always downloads as "mp4", using the fields the tapped panel button has just set.
     */
    private void startDownloading() {
        startDownloading(download_name, download_url, "mp4");
    }

    /**
     * Reached both from EventBus on the main thread and from direct calls in this class. After it
     * resets the flag and rebuilds the menu, it posts RefreshListEvent with false, the counterpart
     * of the true that showDeleteOptionMenu posts when the mode is switched on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearShowDeleteMenu(ClearShowDeleteMenu event) {
        TST.normal("clearShowDeleteMenu");
        SHOW_DELETE_MENU = false;
        invalidateOptionsMenu();
        EventBus.getDefault().post(new StartNotifyDownloadingDataChanged());
        EventBus.getDefault().post(new RefreshListEvent(false));
    }

    /**
     * Each step that applies consumes the back press: first close the drawer, then go back to page
     * 0, then leave delete mode, and only then ask whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return;
        }
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            return;
        }
        if (SHOW_DELETE_MENU) {
            clearShowDeleteMenu(new ClearShowDeleteMenu());
            return;
        }

        Drawable drawable = getResources().getDrawable(R.drawable.ic_exit);

        // Exit finishes this activity; No only dismisses the dialog. setCancelable(false) stops
        // back and outside taps from closing it, so one of the two buttons has to be used.
        CustomDialog d = new CustomDialog(this, "Are you sure to exit this app?", "Exit", "No", drawable) {
            @Override
            protected void onButtonClickListener(View view) {
                if (view.getId() == R.id.btn_cd_yes) {
                    dismiss();
                    MainActivity.this.finish();
                } else if (view.getId() == R.id.btn_cd_no) {
                    dismiss();
                }
            }
        };
        d.setCancelable(false);
        d.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // createNewFile returns false when img.jpg already exists, so the logged value is true
        // only on the run that created the empty file.
        FileManager fm = new FileManager(this);
        File f = new File(fm.getPicturesDirectory() + File.separator + "img.jpg");
        try {
            TST.log("File created : " + f.createNewFile());
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Binds the FileDownloader service when the screen is created.
        FileDownloader.getImpl().bindService();
        FileDownloader.getImpl().bindService();
        FileDownloader.getImpl().bindService();
        FileDownloader.getImpl().isServiceConnected();


        // EventBus throws if the same subscriber registers twice, so the check is needed. onStart
        // repeats this check, and since onStart runs after onCreate it skips registering on this
        // first start.
        if (EventBus.getDefault().isRegistered(this)) {
            TST.log("MainActivity Registered");
        } else {
            EventBus.getDefault().register(this);
            TST.log("MainActivity Not Registered");
        }

        AppHistory.getSession(true);

        pd = new ProgressDialog(this);


        // The download folder defaults to the app's download_directory string under
        // /storage/emulated/0, and a saved SETTINGS_DOWNLOAD_PATH takes its place. The first run
        // stores the default, so later runs read the same value until settings change it.
        // Whichever path results is created if it is missing.
        Storage storage = new Storage(MyApplication.getAppContext());
        String externalPath = "/storage/emulated/0/" + getResources().getString(R.string.download_directory);
        if (Hawk.contains("SETTINGS_DOWNLOAD_PATH")) {
            externalPath = Hawk.get("SETTINGS_DOWNLOAD_PATH", externalPath);
        } else {
            Hawk.put("SETTINGS_DOWNLOAD_PATH", externalPath);
        }
        if (!storage.isDirectoryExists(externalPath)) {
            storage.createDirectory(externalPath);
        }

        // Opens the LitePal database so it exists before startDownloading saves DownloadsTable
        // rows.
        LitePal.getDatabase();

        startService(new Intent(this, ClipboardMonitorService.class));
        startService(new Intent(this, ShowDownloadingNotificationService.class));

        // Order matters: the toolbar must be the support action bar before onCreateOptionsMenu
        // runs, and the sliding views must be bound before setSlidingViewData or any show/hide
        // call.
        initializeAdmobAds();
        setUpViewPager();
        setUpToolbar();
        setUpDrawer();
        setUpSlidingView();
        setUpSlidingView2();
        hideKeyboard();

        // Handles the launching intent here; later intents arrive through onNewIntent.
        onSharedIntent(getIntent());

        MyRatingBar.show(this, false);


        // The flag is stored before the help screen starts, so the help screen appears on first
        // launch only, even if the start is interrupted.
        boolean howShown = Hawk.get("HOW_TO_SHOWN", false);
        if (!howShown) {
            Hawk.put("HOW_TO_SHOWN", true);
            startActivity(new Intent(this, HowActivity.class));
        }

    }

    /**
     * Runs again after each invalidateOptionsMenu call. The home button is turned into the drawer
     * icon, and onOptionsItemSelected maps android.R.id.home to opening the drawer.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        ActionBar actionBar = getSupportActionBar();
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        actionBar.setTitle(R.string.app_name);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        return true;
    }

    @Override
    public void onNegativeButtonClicked() {
        TST.log("Negative");
    }

    @Override
    public void onNeutralButtonClicked() {
        TST.log("Neutral");
    }

    /**
     * setIntent makes getIntent in the following onResume return this new intent, so a COPIED_TEXT
     * extra carried by it gets posted.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onSharedIntent(intent);
    }

    /**
     * All branches end by returning false, including the early return when nothing is selected for
     * deletion.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_instagram) {
            drawer.closeDrawer();
            openInstagramApp();

        } else if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer();
        } else if (item.getItemId() == R.id.action_help) {
            openDownloadsActivity();
        } else if (item.getItemId() == R.id.action_delete) {
            // Toggles delete mode first and then posts both events, so subscribers see the updated
            // SHOW_DELETE_MENU.
            showDeleteOptionMenu(new ShowDeleteOptionMenu());
            EventBus.getDefault().post(new StartNotifyDownloadingDataChanged());
            EventBus.getDefault().post(new IncreaseDeleteSelectedCount());
        } else if (item.getItemId() == R.id.action_back) {
            clearShowDeleteMenu(new ClearShowDeleteMenu());
        } else if (item.getItemId() == R.id.action_select_all) {
            EventBus.getDefault().post(new SelectAllToDelete());
        } else if (item.getItemId() == R.id.action_delete_multiple) {
            // PostFragment.DELETE_SELECTED_COUNT is a static count kept elsewhere; at zero only a
            // toast is shown and no dialog opens.
            if (PostFragment.DELETE_SELECTED_COUNT == 0) {
                TST.normal("Please select items to delete!");
                return false;
            }

            if (deleteCustomDialog == null) {
                Drawable drawable = getResources().getDrawable(R.drawable.ic_delete);

                deleteCustomDialog = new CustomDialog(this, "Are you sure to delete?", "Delete", "Cancel", drawable) {
                    @Override
                    protected void onButtonClickListener(View view) {
                        // Confirming posts PerformDeleteMultipleItems; subscribers of that event
                        // do the actual deletion.
                        if (view.getId() == R.id.btn_cd_yes) {
                            EventBus.getDefault().post(new PerformDeleteMultipleItems());
                            dismiss();
                        } else if (view.getId() == R.id.btn_cd_no) {
                            dismiss();
                        }
                    }
                };
                deleteCustomDialog.setCancelable(false);
                deleteCustomDialog.show();
            } else {
                deleteCustomDialog.show();
            }

        }

        return false;
    }

    /**
     * EasyPermissions calls this through onRequestPermissionsResult; any denial closes the
     * activity.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        TST.normal("Permission Denied");
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPositiveButtonClicked(int rate, String comment) {
        TST.log("Positive " + rate);
        // A rating of 5 opens the store page and records AH_CAN_SHOW_RATING_BAR as false. Every
        // other rating opens the feedback screen.
        if (rate == 5) {
            Hawk.put("AH_CAN_SHOW_RATING_BAR", false);
            Uri uri = Uri.parse("market://details?id=com.zalridex.videodownloaderinstagram");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.zalridex.videodownloaderinstagram")));
            }
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes results on to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A tap on the copied-link notification brings the link as COPIED_TEXT: download it now.
        // Sticky, as the ViewPager adds HomeFragment only at its first layout, after onResume.
        String copiedText = getIntent().getStringExtra("COPIED_TEXT");
        if (copiedText != null) {
            // Removing the extra stops a later onResume, such as after returning from another
            // screen, from posting the same link again.
            getIntent().removeExtra("COPIED_TEXT");
            EventBus.getDefault().postSticky(new PasteCopiedLink(copiedText));
        }
    }

    /**
     * Registration follows visibility: subscribers here get events only between onStart and
     * onStop. Sticky events posted while stopped are delivered on the next registration.
     */
    @Override
    public void onStart() {
        super.onStart();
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
     * May be called from any thread. The URLs and name are stored first and all view work is
     * posted to the UI thread. A null URL hides that quality's download row and empties its URL
     * text view, so Watch does not play the previous video's link.
     */
    public void setSlidingViewData(String name, String sd_url, String hd_url) {
        MainActivity.sd_url = sd_url;
        MainActivity.hd_url = hd_url;
        this.name = name;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                tv_sliding_view_video_name.setText(MainActivity.this.name);

                if (MainActivity.sd_url != null) {
                    ll_sliding_view_sd_download.setVisibility(View.VISIBLE);
                    tv_sliding_view_sd_video_url.setText(MainActivity.sd_url);
                } else {
                    ll_sliding_view_sd_download.setVisibility(View.GONE);
                    tv_sliding_view_sd_video_url.setText("");
                }
                if (MainActivity.hd_url != null) {
                    ll_sliding_view_hd_download.setVisibility(View.VISIBLE);
                    tv_sliding_view_hd_video_url.setText(MainActivity.hd_url);
                } else {
                    ll_sliding_view_hd_download.setVisibility(View.GONE);
                    tv_sliding_view_hd_video_url.setText("");
                }
                showSlidingView();

                // Started after the panel is shown. The size text views keep their earlier text
                // until the task finishes, and keep it afterwards if a size stays -1.
                new MyTask().execute();
            }
        });
    }

    /**
     * A toggle, not a setter, so two calls in a row end with delete mode off. It is called both
     * from EventBus and directly from the delete menu item.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void showDeleteOptionMenu(ShowDeleteOptionMenu event) {
        SHOW_DELETE_MENU = !SHOW_DELETE_MENU;
        TST.log("SHOW_DELETE_MENU " + SHOW_DELETE_MENU);
        invalidateOptionsMenu();
        EventBus.getDefault().post(new RefreshListEvent(true));
    }

    /**
     * Because it is sticky, it also receives a ShowIntroForAllDownloads posted before this
     * activity registered. EventBus keeps that event until someone removes it, and this method
     * does not remove it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showIntroForAllDownloads(ShowIntroForAllDownloads event) {

        // Targets the action_help menu item, so the toolbar menu must be inflated when this runs.
        new MaterialTapTargetPrompt.Builder(MainActivity.this)
                .setTarget(R.id.action_help)
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour(getResources().getColor(R.color.primary))
                .setBackgroundColour(getResources().getColor(R.color.primary_light))
                .setSecondaryTextColour(getResources().getColor(R.color.white))
                .setPrimaryText("All Downloads")
                .setSecondaryText("Tap to check all downloaded videos")
                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                    @Override
                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                        // Only STATE_FOCAL_PRESSED clears the SHOW_INTRO_FOR_ALL_DOWNLOADS flag.
                        // Other states leave it as it is.
                        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
                            Hawk.put("SHOW_INTRO_FOR_ALL_DOWNLOADS", false);
                        }
                    }
                })
                .show();
    }

    public void showSlidingView() {
        sliding_view.setVisibility(View.VISIBLE);
    }

    /**
     * The close button, the blurred area and each panel action all close the panel through this
     * method.
     */
    public void hideSlidingView() {
        sliding_view.setVisibility(View.GONE);
    }

    public void showSlidingView2() {
        sliding_view2.setVisibility(View.VISIBLE);
    }

    /**
     * Cleans the name, saves a DownloadsTable row with its unique name, path, URL and type, and
     * then passes that row to MrPRDownloader. Type is "video" only when extention equals "mp4",
     * otherwise "image".
     */
    public void startDownloading(String name, String url, String extention) {
        TST.normal("downloading started");

        // Deletes every lowercase "x", so name must not be null. For example, "my box" becomes "my
        // bo".
        name = name.replace("x", "");

        // A name with '#' or without any ASCII letter becomes "Video". For example, "Clip #fun"
        // and "123" both become "Video", while "Cat 1" stays as it is.
        if (name.contains("#")) {
            name = "Video";
        } else if (!name.matches(".*[a-zA-Z]+.*")) {
            name = "Video";
        }

        FileManager fileManager = new FileManager(this);
        MrHelper mrHelper = new MrHelper(this);
        DownloadsTable downloadsTable = new DownloadsTable();

        // new_name comes from MrHelper.getUniqueName given the folder, the cleaned name and the
        // extension, and it is used for both the stored name and output_path.
        String new_name = mrHelper.getUniqueName(fileManager.getDefaultPath(), name, extention);
        String output_path = fileManager.getDefaultPath() + "/" + new_name;

        Log.e("MainActivity", url);
        downloadsTable.setName(new_name);
        downloadsTable.setPath(output_path);
        downloadsTable.setUrl(url);
        downloadsTable.setType(extention.equals("mp4") ? "video" : "image");
        // Saved before the download starts, so the row already exists in the database when the
        // downloader receives it.
        downloadsTable.save();

        MrPRDownloader downloader = new MrPRDownloader(this);

        if (extention.contains("mp4")) {
            downloader.download(downloadsTable);
        } else {
            downloader.download(downloadsTable);
        }
    }


    /**
     * getCount returns 1, so the pager only asks getItem and getPageTitle for position 0, the Home
     * page. FragmentStatePagerAdapter may destroy and recreate that fragment through getItem.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return new HomeFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Home";
            } else if (position == 1) {
                return "Downloads";
            }
            return null;
        }
    }

    private class MyTask extends AsyncTask<Void, Void, Void> {
        /**
         * -1 means unknown. A size stays -1 when its URL is null or the request fails, and
         * getContentLength also returns -1 when the server sends no length.
         */
        int sd_file_size = -1, hd_file_size = -1;

        /**
         * Runs off the main thread. It opens one connection per non-null URL just to read the
         * content length, and then closes it. sd_url and hd_url are read from the static fields
         * when this runs, not when the task was created.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (sd_url != null) {
                try {
                    URL url = new URL(sd_url);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    sd_file_size = urlConnection.getContentLength();
                    // Disconnecting releases the HTTP connection once the length has been read; no
                    // body is read.
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                    Log.e("SIZE", "SD FileSize : " + sd_file_size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (hd_url != null) {

                try {
                    URL url = new URL(hd_url);
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    hd_file_size = urlConnection.getContentLength();
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                    Log.e("SIZE", "HD FileSize : " + hd_file_size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Runs on the main thread, so it can update the size text views; only sizes that are not
         * -1 are written, formatted by MrHelper.getFileSizeString.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (sd_file_size != -1) {
                tv_sliding_view_sd_video_size.setText(MrHelper.getFileSizeString(sd_file_size) + "");
            }
            if (hd_file_size != -1) {
                tv_sliding_view_hd_video_size.setText(MrHelper.getFileSizeString(hd_file_size) + "");
            }
            super.onPostExecute(aVoid);
        }
    }

}
