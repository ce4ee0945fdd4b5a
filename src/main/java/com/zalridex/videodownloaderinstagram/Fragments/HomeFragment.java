/*
 * Turns an Instagram post link into a stored download and shows its live progress on the home
 * screen. Links arrive from the paste button, the clipboard on resume, text shared into
 * MainActivity, or a sticky PasteCopiedLink event. They all pass through the static copyListener
 * LiveData, whose observer fills et_url and, with instant download on, calls
 * downloadButtonClicked. That method rejects offline, already stored and non-Instagram links.
 * callDownload then asks SmartInstagramExtractor for the post, stores it with one download row per
 * media node, and polls the database each second to update a preview card. The fragment also fills
 * grids of frequently visited users and, when logged in, the user's collection.
 */
package com.zalridex.videodownloaderinstagram.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Adapters.MyCollectionGridViewAdapter;
import com.zalridex.videodownloaderinstagram.Adapters.UserGridViewAdapter;
import com.zalridex.videodownloaderinstagram.Database.UserHelper;
import com.zalridex.videodownloaderinstagram.Events.HidePreviewEvent;
import com.zalridex.videodownloaderinstagram.Events.NewPostItemAdded;
import com.zalridex.videodownloaderinstagram.Events.PasteCopiedLink;
import com.zalridex.videodownloaderinstagram.Events.PostTableItemRemoved;
import com.zalridex.videodownloaderinstagram.Events.ShowAdBeforeDownloading;
import com.zalridex.videodownloaderinstagram.Events.ShowIntroForAllDownloads;
import com.zalridex.videodownloaderinstagram.Events.ToggleUrlDownloadHelpImage;
import com.zalridex.videodownloaderinstagram.Extractor.SmartInstagramExtractor;
import com.zalridex.videodownloaderinstagram.Extractor.SmartMyCollectionExtractor;
import com.zalridex.videodownloaderinstagram.LoginActivity;
import com.zalridex.videodownloaderinstagram.MainActivity;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.Models.UserTable;
import com.zalridex.videodownloaderinstagram.MyCollectionActivity;
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.InstaPOJO;
import com.zalridex.videodownloaderinstagram.POJO.NodePOJO;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.PreviewPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.FileManager;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.MyRatingBar;
import com.zalridex.videodownloaderinstagram.Utils.NetworkState;
import com.zalridex.videodownloaderinstagram.Utils.ScrollableGridView;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment {
    /**
     * Last link the instant-download observer started. The observer skips a new link equal to it,
     * so pasting or resuming with the same clipboard text does not start a second download. Being
     * static, it outlives any one fragment instance.
     */
    public static String OLD_DOWNLOAD_LINK = null;
    /**
     * While this is true and no old link is held, the observer declines to auto-download. Each
     * auto-download it starts resets it to false.
     */
    public static boolean OLD_DOWNLOAD_LINK_DELETED = false;
    /**
     * Shared channel for incoming links. setUpCopyListener observes it, and every setValue on the
     * main thread reaches that observer while the activity is active. It is static and replaced in
     * each constructor, so the most recently constructed fragment owns it.
     */
    public static MutableLiveData<String> copyListener;
    Button btn_download;
    Button btn_paste_link;
    Button btn_open_facebook;
    EditText et_url;
    Activity activity;
    ProgressDialog pd;
    TextView tv_fragment_home_all_downloads;
    View view;
    ArrayList<UserTable> userTableArrayList;
    private String TAG = "HomeFragment";
    /**
     * Describes the post shown in the preview card. Its post id is what the card's click, share
     * and polling handlers look up in the database. callDownload replaces it with a fresh object
     * at each start, before the post id is known.
     */
    private PreviewPOJO previewPOJO = new PreviewPOJO();
    /**
     * PREVIEW Things
     */
    LinearLayout preview_ll;
    TextView preview_tv_fragment_home_description;
    TextView preview_tv_fragment_home_percent;
    ImageView preview_imgv_fragment_home_image;
    ImageView preview_imgv_fragment_home_share;
    CircleImageView preview_imgv_fragment_home_user_photo;
    ImageView preview_imgv_fragment_home_play;
    ProgressBar preview_pb_fragment_home_progress_bar;
    private LinearLayout adView;
    private Context mActivity;
    /**
     * Created only by postNotifyDownloadingDataChanged, so it is null until a first download has
     * been extracted and stored; onDestroy checks that before unposting.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    private int loop;
    private ImageView preview_imgv_fragment_home_batch_download;
    private ClipboardManager clipboard;
    private UserGridViewAdapter userGridViewAdapter;
    ScrollableGridView gv_fragment_home_users;
    ScrollableGridView gv_fragment_home_my_collection;
    CardView cv_fragment_home_frequently_visited;
    CardView cv_fragment_home_my_collection;
    ImageView imgv_fragment_home_clear;

    public HomeFragment() {
        // Each new instance starts the channel at "", which the observer ignores because it is not
        // a valid URL.
        copyListener = new MutableLiveData<>();
        copyListener.setValue("");
        if (getActivity() != null && clipboard != null && et_url != null) {
            if (clipboard.hasPrimaryClip()) {
                copyListener.setValue("" + clipboard.getPrimaryClip().getItemAt(0).getText());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the view fields must be bound by setUpPreview and setUpViews before the
        // help-image toggle, the observer (which writes et_url) and the users grid (whose card
        // view it shows) use them.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        mActivity = getActivity();
        setUpPreview();
        setUpViews();
        // Hawk defaults the flag to true, so only the very first creation flips it and swaps the
        // ad area for the help image by calling the subscriber directly with a new event.
        if (Hawk.get("FIRST_TIME_APP_OPENED", true)) {
            Hawk.put("FIRST_TIME_APP_OPENED", false);
            toggleUrlDownloadHelpImage(new ToggleUrlDownloadHelpImage());
        }
        setUpCopyListener();
        setUpFrequentlyVisitedUsers();
        setUpMyCollection();
        initializeFBAds();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView, so the activity, the reusable progress dialog and the
        // clipboard service are ready when the views and listeners are built.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = getActivity();
        // One dialog serves every download; pasteCopiedLink checks isShowing on it to avoid
        // starting the same link twice.
        pd = new ProgressDialog(getActivity());
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Stops the preview's polling, so it no longer touches this fragment's views.
        if (timerHandler != null) {
            unPostNotifyDownloadingDataChanged();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Text shared into MainActivity wins and is consumed by clearing the static field, so the
        // next resume falls back to the clipboard. Otherwise the clipboard is re-read one second
        // after every resume; an unchanged link is not downloaded again because the observer
        // compares it with OLD_DOWNLOAD_LINK.
        if (MainActivity.EXTERNAL_SHARED_TEXT.equals("")) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pasteButtonClicked();
                }
            }, 1000);
        } else {
            copyListener.setValue(MainActivity.EXTERNAL_SHARED_TEXT);
            MainActivity.EXTERNAL_SHARED_TEXT = "";


        }

    }

    @Override
    public void onStart() {
        Log.d("EVENTBUS", "Register ");
        // Subscribed only between onStart and onStop; sticky events posted while stopped are
        // delivered again when the fragment registers here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("EVENTBUS", "unRegister ");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1234) {
                downloadButtonClicked();
            }
        } else {
            if (requestCode == 1234) {
                TST.normal("Not Logged In");
            }
        }


    }

    private void initializeFBAds() {

    }

    /**
     * Reads the first clip item into the channel. A clip item with no text becomes the string
     * "null", which passes the emptiness check here but is dropped by the observer as an invalid
     * URL.
     */
    private void pasteButtonClicked() {
        if (clipboard != null && et_url != null) {
            if (clipboard.hasPrimaryClip()) {
                String pasteData = "" + clipboard.getPrimaryClip().getItemAt(0).getText();
                if (pasteData.trim().length() != 0) {
                    copyListener.setValue(pasteData);
                } else {
                    TST.normal("No Link copied");
                }
            }

        }

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void pasteCopiedLink(PasteCopiedLink copiedLink) {
        // Removing the sticky event means each pasted link is handled once, not again on the next
        // onStart.
        EventBus.getDefault().removeStickyEvent(copiedLink);
        // A non-null link must be a valid URL; it is then downloaded right away, once, whatever
        // the instant-download setting says. A null link falls back to reading the clipboard.
        if (copiedLink.getUrl() != null)

        {
            if (URLUtil.isValidUrl(copiedLink.getUrl())) {
                copyListener.setValue(copiedLink.getUrl());
                // LiveData.setValue delivers to active observers synchronously. The observer
                // writes et_url before downloadButtonClicked reads the field below. With instant
                // download on, the observer may already have started this download, whose dialog
                // then shows.
                if (!pd.isShowing()) {
                    downloadButtonClicked();
                }
            }

        } else {
            if (clipboard != null && et_url != null) {
                pasteButtonClicked();
            }
        }
    }

    /**
     * Binds the home views and wires their click handlers; must run before setUpCopyListener,
     * whose observer writes et_url.
     */
    private void setUpViews() {
        et_url = view.findViewById(R.id.et_fragment_home_url);
        btn_download = view.findViewById(R.id.btn_fragment_home_download);
        btn_paste_link = view.findViewById(R.id.btn_fragment_home_paste_link);
        btn_open_facebook = view.findViewById(R.id.btn_fragment_home_open_facebook);
        tv_fragment_home_all_downloads = view.findViewById(R.id.tv_fragment_home_all_downloads);
        gv_fragment_home_users = view.findViewById(R.id.gv_fragment_home_users);
        gv_fragment_home_my_collection = view.findViewById(R.id.gv_fragment_home_my_collection);
        cv_fragment_home_frequently_visited = view.findViewById(R.id.cv_fragment_home_frequently_visited);
        cv_fragment_home_my_collection = view.findViewById(R.id.cv_fragment_home_my_collection);

        // The all-downloads intro text stays visible until the Hawk flag is stored as false
        // elsewhere; it defaults to shown.
        if (Hawk.get("SHOW_INTRO_FOR_ALL_DOWNLOADS", true)) {
            tv_fragment_home_all_downloads.setVisibility(View.VISIBLE);
        } else {
            tv_fragment_home_all_downloads.setVisibility(View.GONE);
        }
        tv_fragment_home_all_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ShowIntroForAllDownloads());
            }
        });
        imgv_fragment_home_clear = view.findViewById(R.id.imgv_fragment_home_clear);
        imgv_fragment_home_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "" value is ignored by the observer, and OLD_DOWNLOAD_LINK is left as it
                // was, so pasting the same link right after clearing does not auto-download it
                // again.
                copyListener.setValue("");
                et_url.setText("");

            }
        });

        /** Open Facebook App*/
        btn_open_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // getLaunchIntentForPackage returns null when no such app is installed, which
                // leads to the toast branch.
                Intent LaunchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.facebook.katana");
                if (LaunchIntent != null) {
                    LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(LaunchIntent);
                } else {
                    TST.normal("Please install Instagram first!");
                }
            }
        });

        btn_paste_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pasteButtonClicked();
            }
        });
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadButtonClicked();
            }
        });

        // Puts the cursor after any existing text.
        et_url.setSelection(et_url.getText().length());


        /** Support Button */

        LinearLayout ll_fragment_home_support = view.findViewById(R.id.ll_fragment_home_support);
        ll_fragment_home_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MyRatingBar.forceShow((AppCompatActivity) getActivity(), false);

            }
        });
    }


    private void setUpPreview() {
        preview_ll = view.findViewById(R.id.ll_preview);
        preview_tv_fragment_home_description = view.findViewById(R.id.preview_tv_fragment_home_description);
        preview_tv_fragment_home_percent = view.findViewById(R.id.preview_tv_fragment_home_percent);
        preview_imgv_fragment_home_image = view.findViewById(R.id.preview_imgv_fragment_home_image);
        preview_imgv_fragment_home_share = view.findViewById(R.id.preview_imgv_fragment_home_share);
        preview_imgv_fragment_home_user_photo = view.findViewById(R.id.preview_imgv_fragment_home_user_photo);
        preview_imgv_fragment_home_play = view.findViewById(R.id.preview_imgv_fragment_home_play);
        preview_pb_fragment_home_progress_bar = view.findViewById(R.id.preview_pb_fragment_home_progress_bar);
        preview_imgv_fragment_home_batch_download = view.findViewById(R.id.preview_imgv_fragment_home_batch_download);

        // A completed single-file post opens in the video player or the image slider depending on
        // its stored type; a post with several files always opens in the slider.
        preview_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostTable postTable = DatabaseHelper.getSinglePostItem(previewPOJO.getPostId());
                PostPOJO postPOJO = new PostPOJO();
                if (postTable != null) {
                    postPOJO = postTable.toPostPOJO();
                    if (postPOJO.isCompleted()) {
                        if (postPOJO.getFilesCount() == 1) {
                            DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());


                            FileManager fileManager = new FileManager(getActivity());

                            // The stored row can outlive the file on disk, so the path is checked
                            // before anything is opened.
                            if (fileManager.isFileExists(downloadsTable.getPath())) {
                                if (downloadsTable.getType().equals("video")) {
                                    Intent intent = new Intent(getActivity(), NewVideoPlayer2Activity.class);
                                    intent.putExtra("videofilename", downloadsTable.getPath());
                                    intent.putExtra("post_id", postPOJO.getId());

                                    getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(), SlideImagesActivity.class);
                                    intent.putExtra("post_id", postPOJO.getId());
                                    getActivity().startActivity(intent);
                                }


                            } else {
                                TST.normal2("File is deleted or moved to another location");
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), SlideImagesActivity.class);
                            intent.putExtra("post_id", postPOJO.getId());
                            getActivity().startActivity(intent);
                        }


                    } else {
                        TST.normal("Downloading not completed.");
                    }
                } else {

                    TST.normal("File is deleted");
                }


            }
        });


        // Copies the caption to the clipboard, then sends the file through a FileProvider content
        // URI. The authority is the package name plus ".provider" and must match the provider
        // declared for the app. Without Instagram installed, the handler opens its store page
        // instead.
        preview_imgv_fragment_home_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostTable postTable = DatabaseHelper.getSinglePostItem(previewPOJO.getPostId());
                if (postTable == null) {
                    TST.normal("File is deleted");
                    return;
                }
                PostPOJO postPOJO = (postTable.toPostPOJO());
                if (!postPOJO.isCompleted()) {
                    TST.normal("Downloading not completed.");
                    return;
                }

                DownloadsTable downloadItem = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());
                if (downloadItem == null) {
                    TST.normal("Something went wrong");
                    return;
                }
                String filePathString = downloadItem.getPath();

                Intent LaunchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage("com.instagram.android");

                if (LaunchIntent != null) {

                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText("Caption Copied", postPOJO.getDescription());

                    clipboard.setPrimaryClip(clip);
                    TST.normal("Caption Copied");
                    File file = new File(filePathString);
                    // FileProvider throws IllegalArgumentException if the file lies outside the
                    // paths configured for that provider.
                    final Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
                    Intent share = new Intent(Intent.ACTION_SEND);

                    if (downloadItem.getType().equals("video")) {
                        share.setType("video/*");
                    } else {
                        share.setType("image/*");
                    }

                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    startActivity(share);
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_VIEW);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
                    startActivity(shareIntent);
                }
            }
        });
        // Opens the user screen for the preview's user name. SELECTED_USER is a static handoff, so
        // it is set before the activity starts.
        preview_imgv_fragment_home_batch_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UserTable userTable = UserHelper.find(previewPOJO.getUserName());
                if (userTable != null) {
                    UserActivity.SELECTED_USER = userTable;
                    startActivity(new Intent(getActivity(), UserActivity.class));
                } else {
                    TST.normal("No Username");
                }
            }
        });

    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    private boolean showAdBeforeDownload(ShowAdBeforeDownloading showAdBeforeDownloading) {
        return false;
    }

    private void downloadButtonClicked() {
        if (!NetworkState.isOnline()) {
            TST.normal("No internet connection");
            return;
        }
        String url = et_url.getText().toString();

        //Check if post exists
        PostTable postTable = DatabaseHelper.getSinglePostItemByUrlwp(MrHelper.getUrlWithoutParameters(url));
        // The lookups use, in turn, the URL without parameters, the exact URL and the code
        // MrHelper extracts from it, all against stored posts; the last one checks for a download
        // row with this URL.
        if (postTable != null) {
            TST.normal("Already Downloaded");
            return;
        }
        //Check if post exists with Exact url
        PostTable postTable1 = DatabaseHelper.getSinglePostItem(url);
        if (postTable1 != null) {
            TST.normal("Already Downloaded");
            return;
        }
        PostTable postTable2 = DatabaseHelper.getSinglePostItemByCode(MrHelper.extractCodeFromUrl(url));
        if (postTable2 != null) {
            TST.normal("Already Downloaded");
            return;
        }

        DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(url);
        if (downloadsTable != null) {
            TST.normal("Already Downloaded");
            return;
        }

        // URLUtil.isValidUrl only checks for a known scheme prefix, so the extra "instagram." test
        // is what limits links to that site. Red text marks a rejected link.
        if (URLUtil.isValidUrl(url) && url.contains("instagram.")) {
            et_url.setTextColor(Color.BLACK);
        } else {
            et_url.setTextColor(Color.RED);
            TST.normal("Provide valid Instagram Link");
            return;
        }


        if (url.trim().length() == 0) return;
        // A link that does not parse (such as one with a space) has no address to ask;
        // getUrlWithoutParameters has said so.
        if (getUrlWithoutParameters(url).length() == 0) return;

        callDownload(url);
    }

    private void callDownload(final String mUrl) {

        previewPOJO = new PreviewPOJO();
        pd.setMessage("Starting Download...");
        pd.setCancelable(false);
        pd.show();

        String NewUrl = getUrlWithoutParameters(mUrl) + "?__a=1";

        new SmartInstagramExtractor(NewUrl, getActivity()) {
            @Override
            protected void onExtractionComplete(InstaPOJO instaPOJO) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                // The preview starts with post id -1, because the post row does not exist yet; the
                // real id is set once the post has been stored.
                previewPOJO = new PreviewPOJO(instaPOJO.getUserName(), instaPOJO.getDescription(),
                        instaPOJO.getImageUrl(), instaPOJO.getUserPhotoUrl(), mUrl, -1);
                TST.normal(instaPOJO.getUserName());
                previewPOJO.setUserName(instaPOJO.getUserName());
                Log.e(TAG, previewPOJO.getDescription() + " PREVIEW_DESCRIPTION");
                showPreview();
                String url;
                DatabaseHelper databaseHelper = new DatabaseHelper();
                // Stores the post under the link as entered, then one download row per media node.
                // "GraphVideo" nodes become mp4 video rows and every other type becomes a jpg
                // image row, so a three-item carousel yields three rows and a files count of three
                // for the progress math.
                PostTable postTable = databaseHelper.createPostItem(instaPOJO, mUrl);
                ArrayList<NodePOJO> nodePOJOS = instaPOJO.getNodePOJOS();
                for (int i = 0; i < nodePOJOS.size(); i++) {
                    if (nodePOJOS.get(i).getType().equals("GraphVideo")) {

                        url = nodePOJOS.get(i).getUrl();
                        Log.e(TAG, "VideoUrl : " + url);
                        databaseHelper.createDownloadItem(postTable.getId(), "insta_video", url, "mp4");
                    } else {
                        Log.e(TAG, "Not video ");
                        url = nodePOJOS.get(i).getUrl();
                        Log.e(TAG, "" + url);
                        databaseHelper.createDownloadItem(postTable.getId(), "insta_image", url, "jpg");
                    }
                }
                // The post id must be set before polling starts, since every tick looks the post
                // up by this id. The event lets other subscribers add the new post.
                previewPOJO.setPostId(postTable.getId());
                postNotifyDownloadingDataChanged();
                EventBus.getDefault().post(new NewPostItemAdded(postTable));

            }

            @Override
            protected void onExtractionFail(Exception e) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                // Shown on the fragment's root view.
                Snackbar.make(view, "Detect failed: Instagram server is unstable, please try again later", Snackbar.LENGTH_LONG).show();
            }

            @Override
            protected void onLoginRequired() {
                if (pd.isShowing()) {
                    pd.cancel();
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                LayoutInflater inflater = getActivity().getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.custom_view_login, null);
                dialogBuilder.setView(dialogView);
                final Button btnLogin = dialogView.findViewById(R.id.btn_custom_view_login_login);
                final ImageView iv_close = dialogView.findViewById(R.id.iv_custom_view_login_close);


                // Built before the listeners so the close handler can capture it as a final local.
                final AlertDialog alertDialog = dialogBuilder.create();
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_close.performClick();
                        TST.normal("Processing...");
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1234);

                    }
                });
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        };

    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void postTableItemRemoved(PostTableItemRemoved postTableItemRemoved) {
        if (previewPOJO.getPostId() == postTableItemRemoved.getPostId()) {
            preview_ll.setVisibility(View.GONE);
            timerHandler.removeCallbacks(timerRunnable);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void hidePreview(HidePreviewEvent hidePreviewEvent) {
        preview_ll.setVisibility(View.GONE);
    }

    /**
     * Resets the card to its in-progress state at 0%, with the play icon hidden until polling sees
     * the post finish. A title, when present, is shown instead of the description. It also
     * refreshes the users grid.
     */
    private void showPreview() {
        updateUsersList();
        preview_ll.setVisibility(View.VISIBLE);
        preview_pb_fragment_home_progress_bar.setVisibility(View.VISIBLE);
        preview_tv_fragment_home_percent.setVisibility(View.VISIBLE);
        preview_imgv_fragment_home_play.setVisibility(View.GONE);
        preview_tv_fragment_home_description.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(previewPOJO.getImageUrl()).into(preview_imgv_fragment_home_image);
        Glide.with(getActivity()).load(previewPOJO.getUserPhotoUrl()).into(preview_imgv_fragment_home_user_photo);
        if (previewPOJO.getTitle() != null) {
            preview_tv_fragment_home_description.setText(previewPOJO.getTitle());
        } else {
            preview_tv_fragment_home_description.setText(previewPOJO.getDescription());
        }
        preview_tv_fragment_home_percent.setText("0%");
        preview_pb_fragment_home_progress_bar.setProgress(0);

    }

    /**
     * Shows users in the reverse of UserHelper.all order. The card is only made visible when the
     * list is non-empty and is never hidden here. updateUsersList later reuses the adapter created
     * here.
     */
    private void setUpFrequentlyVisitedUsers() {
        userTableArrayList = UserHelper.all();
        Collections.reverse(userTableArrayList);

        userGridViewAdapter = new UserGridViewAdapter(getActivity().getApplicationContext(), userTableArrayList);
        gv_fragment_home_users.setAdapter(userGridViewAdapter);
        gv_fragment_home_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list the adapter shows; updateUsersList replaces both together,
                // so positions stay aligned.
                UserActivity.SELECTED_USER = (userTableArrayList.get(position));
                startActivity(new Intent(getActivity(), UserActivity.class));
            }
        });
        if (userTableArrayList.size() > 0) {
            cv_fragment_home_frequently_visited.setVisibility(View.VISIBLE);
        }
    }

    private void setUpMyCollection() {

        // The collection card and extractor only run when the stored login flag is true; otherwise
        // the card keeps its layout visibility.
        boolean isLogin = SharePrefs.getInstance(activity).getBoolean(SharePrefs.ISINSTALOGIN);
        SharePrefs.getInstance(activity).getString(SharePrefs.USERID);
        if (isLogin) {
            cv_fragment_home_my_collection.setVisibility(View.VISIBLE);
            new SmartMyCollectionExtractor(getActivity()) {
                @Override
                protected void onExtractionComplete(ArrayList<UserPostPOJO> userPostPOJOS, boolean state) {
                    // A fresh adapter is built for each result, and any item click opens the full
                    // collection screen rather than the tapped item.
                    MyCollectionGridViewAdapter myCollectionGridViewAdapter1 =new MyCollectionGridViewAdapter(getActivity(), userPostPOJOS);
                    gv_fragment_home_my_collection.setAdapter(myCollectionGridViewAdapter1);
                    myCollectionGridViewAdapter1.notifyDataSetChanged();
                    gv_fragment_home_my_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            startActivity(new Intent(getActivity(), MyCollectionActivity.class));
                        }
                    });
                }

                @Override
                protected void onLoginRequired() {

                }

                @Override
                protected void onExtractionFail(Exception e) {

                }
            };
        }
    }

    /**
     * Observes with the activity as lifecycle owner, so the observer follows the activity rather
     * than this fragment's view. Invalid URLs, including "", are dropped. Valid non-Instagram
     * links are shown in red and stop here. With instant download on (the default), a trimmed link
     * starts a download only if it differs from OLD_DOWNLOAD_LINK. For example: with no old link,
     * pasting L downloads L; pasting L again does nothing; pasting M downloads M.
     */
    private void setUpCopyListener() {
        copyListener.observe(getActivity(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String newString) {
                if (URLUtil.isValidUrl(newString)) {
                    et_url.setText(newString);
                    if (newString.contains("instagram.")) {
                        et_url.setTextColor(Color.BLACK);
                    } else if (newString.trim().length() != 0) {
                        et_url.setTextColor(Color.RED);
                        TST.normal("Provide valid Instagram Link");
                        return;
                    }
                    if (Hawk.get("SETTINGS_INSTANT_DOWNLOAD", true)) {
                        // A blank stored link is turned back to null so it counts as no previous
                        // link.
                        if (OLD_DOWNLOAD_LINK != null) {
                            OLD_DOWNLOAD_LINK = OLD_DOWNLOAD_LINK.trim();
                            if (OLD_DOWNLOAD_LINK.length() == 0) {
                                OLD_DOWNLOAD_LINK = null;
                            }
                        }
                        if (newString != null) {
                            newString = newString.trim();
                            if (newString.length() == 0) {
                                return;
                            }
                        }
                        TST.log("S : " + newString);

                        TST.log("OLD_DOWNLOAD_LINK : " + OLD_DOWNLOAD_LINK);
                        TST.log("OLD_DOWNLOAD_LINK_DELETED : " + OLD_DOWNLOAD_LINK_DELETED);

                        // With no previous link, the deleted flag decides: false starts the
                        // download, true ignores the link.
                        if (OLD_DOWNLOAD_LINK == null) {
                            if (!OLD_DOWNLOAD_LINK_DELETED) {
                                // The link is remembered before the download checks run, so one
                                // rejected for being offline or already stored is not retried
                                // automatically; the download button still retries it.
                                OLD_DOWNLOAD_LINK = newString;
                                OLD_DOWNLOAD_LINK_DELETED = false;
                                downloadButtonClicked();
                                TST.log("null");
                            } else {
                                return;
                            }
                        } else {

                            if (!OLD_DOWNLOAD_LINK.equals(newString)) {
                                TST.log("not null : " + OLD_DOWNLOAD_LINK_DELETED);
                                OLD_DOWNLOAD_LINK = newString;
                                OLD_DOWNLOAD_LINK_DELETED = false;
                                downloadButtonClicked();
                            }

                        }
                    }
                }

            }
        });
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void toggleUrlDownloadHelpImage(ToggleUrlDownloadHelpImage toggleUrlDownloadHelpImage) {
        toggleUrlDownloadHelpImage.isShow();
        if (view.findViewById(R.id.ll_fragment_home_ad_wrapper).getVisibility() == View.VISIBLE) {
            view.findViewById(R.id.ll_fragment_home_ad_wrapper).setVisibility(View.GONE);
            view.findViewById(R.id.ll_fragment_home_help_image_wrapper).setVisibility(View.VISIBLE);

            Hawk.get("FIRST_TIME_APP_OPENED", false);
        } else {
            view.findViewById(R.id.ll_fragment_home_ad_wrapper).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_fragment_home_help_image_wrapper).setVisibility(View.GONE);

        }
    }

    /**
     * Reloads users in reversed order into the existing adapter. It needs
     * setUpFrequentlyVisitedUsers to have run, and it shows the card once any user exists.
     */
    public void updateUsersList() {
        userTableArrayList = UserHelper.all();
        if (userTableArrayList.size() > 0) {
            cv_fragment_home_frequently_visited.setVisibility(View.VISIBLE);
        }
        Collections.reverse(userTableArrayList);

        userGridViewAdapter.setFeedList(userTableArrayList);
        userGridViewAdapter.notifyDataSetChanged();

    }

    private String getUrlWithoutParameters(String url) {
        try {
            URI uri = new URI(url);
            return new URI(uri.getScheme(),
                    uri.getAuthority(),
                    uri.getPath(),
                    null, // Ignore the query part of the input url
                    uri.getFragment()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.setToast(activity, getResources().getString(R.string.enter_valid_url));
        }
        return "";
    }

    /**
     * Starts one-second polling of the previewed post. Each tick reloads the post by id and stops
     * when the row is gone, completed or failed. On completion or failure it swaps the progress
     * bar and percent for the play icon; otherwise it updates the percentage and schedules itself
     * again.
     */
    public void postNotifyDownloadingDataChanged() {

        timerHandler = new Handler(Looper.getMainLooper());
        loop = 0;
        timerRunnable = new Runnable() {
            @Override
            public void run() {

                loop++;
                Log.e("PREVIEW", "Post ID " + previewPOJO.getPostId());
                PostTable postTable = DatabaseHelper.getSinglePostItem(previewPOJO.getPostId());
                if (postTable == null) {

                    timerHandler.removeCallbacks(timerRunnable);
                    return;
                }
                PostPOJO postPOJO = postTable.toPostPOJO();
                if (postPOJO.isCompleted() || postPOJO.isFailed()) {
                    preview_pb_fragment_home_progress_bar.setVisibility(View.GONE);
                    preview_tv_fragment_home_percent.setVisibility(View.GONE);
                    preview_imgv_fragment_home_play.setVisibility(View.VISIBLE);
                    timerHandler.removeCallbacks(this);
                } else {
                    if (postPOJO.getFilesCount() > 1) {
                        // Multi-file posts count whole files with integer division: 2 of 3 files
                        // done gives 2*100/3 = 66%.
                        int progress = ((postPOJO.getDownloadsCount()) * 100 / postPOJO.getFilesCount());
                        preview_pb_fragment_home_progress_bar.setProgress(progress);
                        preview_tv_fragment_home_percent.setText(progress + "%");
                    } else {
                        DownloadsTable downloadItem = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());
                        if (downloadItem.isCompleted()) {
                            preview_pb_fragment_home_progress_bar.setProgress(100);
                            preview_tv_fragment_home_percent.setText(100 + "%");

                        } else {
                            // For a single file the percent is current bytes over one hundredth of
                            // the total. For example, 1,250,000 of 5,000,000 bytes gives 50,000
                            // bytes per percent and 25%. A total under 100 bytes gives 0 per
                            // percent, so the guard keeps it at 0% rather than dividing by zero.
                            long progressLong = downloadItem.getCurrentBytes();
                            long bytesPerPercent = downloadItem.getTotalBytes() / 100;
                            long percent = 0;
                            if (bytesPerPercent != 0) {
                                percent = progressLong / bytesPerPercent;
                            }
                            preview_pb_fragment_home_progress_bar.setProgress((int) percent);
                            preview_tv_fragment_home_percent.setText(percent + "%");
                        }

                    }

                    // Rescheduling only happens while unfinished, so the loop ends by itself once
                    // the post completes or fails.
                    timerHandler.postDelayed(this, 1000);
                }

            }
        };

        // The first tick runs one second after the post was stored.
        timerHandler.postDelayed(timerRunnable, 1000);

    }

    /**
     * Assumes timerHandler exists; onDestroy checks that before calling.
     */
    public void unPostNotifyDownloadingDataChanged() {
        timerHandler.removeCallbacks(timerRunnable);
    }


}
