/*
 * Lists every stored post newest first in a RecyclerView through DownloadsAdapter, keeps that list
 * in step with EventBus events, and deletes selected posts with their files and database rows.
 * downloadsArrayList is the shared state: the adapter receives it in setUpDownloadsFileList, and
 * both the one-second refresh loop and every event handler read or change it. onCreateView must
 * build the handler and the empty list before setUpRecyclerView runs, because that method starts
 * the refresh loop, which walks the list. Events reach the fragment only between onStart and
 * onStop, always on the main thread.
 */
package com.zalridex.videodownloaderinstagram.Fragments;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Adapters.DownloadsAdapter;
import com.zalridex.videodownloaderinstagram.DownloadActivity;
import com.zalridex.videodownloaderinstagram.Events.ClearShowDeleteMenu;
import com.zalridex.videodownloaderinstagram.Events.HidePreviewEvent;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.Events.NewPostItemAdded;
import com.zalridex.videodownloaderinstagram.Events.PerformDeleteMultipleItems;
import com.zalridex.videodownloaderinstagram.Events.PostDownloadCompleteEvent;
import com.zalridex.videodownloaderinstagram.Events.PostTableItemRemoved;
import com.zalridex.videodownloaderinstagram.Events.SelectAllToDelete;
import com.zalridex.videodownloaderinstagram.Events.StartNotifyDownloadingDataChanged;
import com.zalridex.videodownloaderinstagram.Events.StopNotifyDownloadingDataChanged;
import com.zalridex.videodownloaderinstagram.MainActivity;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.FileManager;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.WrapContentLinearLayoutManager;
import com.snatik.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.invissvenska.modalbottomsheetdialog.Item;
import nl.invissvenska.modalbottomsheetdialog.ModalBottomSheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class DownloadsFragment
        extends BaseFragment implements ModalBottomSheetDialog.Listener{

    private final String TAG = "HomeFragment";
    private boolean isVisibleToUser;
    RecyclerView recyclerView;
    DownloadsAdapter downloadsAdapter;
    /**
     * Layout manager for the downloads list, kept in a field next to the adapter it is installed
     * with.
     */
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    ArrayListHandler arrayListHandler = new ArrayListHandler();
    ArrayList<PostPOJO> downloadsArrayList;
    /**
     * Looper handler used only to delay the adapter's load-more reset.
     */
    protected Handler handler;
    MrHelper mrHelper;
    View view;
    ContextMenu contextMenu;
    private String searchString;
    public TextView tv_fragment_downloads_path;
    private boolean PAGINATION = false;
    private String NEXT_PAGE_URL = "";
    private LinearLayout adView;
    private boolean REFRESH_NOW = false;
    private boolean source_file_delete = false;

    /**
     * Number of refresh-loop runs since the last postNotifyDownloadingDataChanged call; the loop
     * uses it to keep running for the first three ticks.
     */
    private int loop = 0;
    /**
     * Main-looper handler owning the refresh loop; it is replaced on each restart, so only the
     * newest instance holds a pending runnable.
     */
    Handler timerHandler;
    private Runnable timerRunnable;

    public DownloadsFragment() {
        // Required empty public constructor
    }

    /**
     * Wires the RecyclerView to a new DownloadsAdapter and registers it for a context menu, then
     * starts the refresh loop. It needs handler to exist already.
     */
    private void setUpRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_downloads);
        registerForContextMenu(recyclerView);
        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        downloadsAdapter = new DownloadsAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(downloadsAdapter);
        downloadsAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more only waits 2 seconds and then marks loading finished, so no further
                // page is fetched.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        downloadsAdapter.setLoaded();
                    }
                }, 2000);
            }
        });
        postNotifyDownloadingDataChanged();
    }

    /**
     * Recounts the marked rows instead of adding one, so repeated or out-of-order events cannot
     * make the count drift.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void increaseDeleteSelectedCount(IncreaseDeleteSelectedCount increaseDeleteSelectedCount) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        int count = 0;
        for (PostPOJO post : downloadsArrayList) {
            if (post.isDelete()) {
                count++;
            }
        }
        // Class-wide value, so it holds the last count from whichever instance handled the event.
        DELETE_SELECTED_COUNT = count;
        // Rows rebound after leaving delete mode recount too; the title then stays "Downloads".
        if (DownloadActivity.SHOW_DELETE_MENU) {
            actionBar.setTitle(count + " Selected");
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void newDownloadItemInserted(NewPostItemAdded newPostItemAdded) {
        // Index 0 matches the newest-first order that setUpDownloadsFileList builds by reversing
        // the query.
        downloadsArrayList.add(0, newPostItemAdded.getPostTable().toPostPOJO());
        downloadsAdapter.notifyItemInserted(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_downloads, container, false);
        // The intro flag is only cleared here; once it is false, later visits skip the write.
        if (Hawk.get("SHOW_INTRO_FOR_ALL_DOWNLOADS", true)) {
            Hawk.put("SHOW_INTRO_FOR_ALL_DOWNLOADS", false);
        }
        // Created before setUpRecyclerView, whose load-more callback posts to it.
        handler = new Handler(Looper.myLooper());
        downloadsArrayList = new ArrayList<>();
        setUpRecyclerView(view);
        // Raised before the first load; the other code shown never reads it.
        REFRESH_NOW = true;
        setUpDownloadsFileList();
        // Static, so it points at the child manager of the most recently created view.
        fragmentManager = getChildFragmentManager();
        tv_fragment_downloads_path = view.findViewById(R.id.tv_fragment_downloads_path);
        FileManager fileManager = new FileManager(getActivity());
        // Strips the shared-storage prefix for display: "/storage/emulated/0/Movies/Saved" becomes
        // "Movies/Saved".
        tv_fragment_downloads_path.setText(fileManager.getDefaultPath().replace("/storage/emulated/0/", ""));
        return view;
    }

    @Override
    public void onItemSelected(String s, Item item) {
        TST.normal("Selected " + s + " " + item.getTitle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mrHelper = new MrHelper(getContext());
    }

    @Override
    public void onStart() {
        Log.d("EVENTBUS", "Register ");
        // Registering in onStart and unregistering in onStop limits delivery to the started state;
        // non-sticky events posted while stopped are never delivered here.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("EVENTBUS", "Unregister");
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The refresh loop works on this view's list; a new view starts its own loop.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }


    /**
     * Deletes each marked post's media files and thumbnails from storage, then its DownloadsTable
     * rows and PostTable row, and finally reloads the list from the database.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void performDeleteMultipleItems(PerformDeleteMultipleItems performDeleteMultipleItems) {
        for (PostPOJO f : downloadsArrayList) {
            if (f.isDelete()) {
                // A post whose URL is the one HomeFragment last previewed gets its preview hidden;
                // the event is sticky, so a subscriber that registers later still receives it.
                if (f.getUrl().equals(HomeFragment.OLD_DOWNLOAD_LINK)) {
                    HomeFragment.OLD_DOWNLOAD_LINK_DELETED = true;
                    EventBus.getDefault().postSticky(new HidePreviewEvent());
                }
                List<DownloadsTable> downloadsTables = DatabaseHelper.getMultiDownloadItems(f.getId());
                Storage storage = new Storage(getActivity());

                for (DownloadsTable downloadsTable : downloadsTables) {
                    if (downloadsTable != null) {
                        //Delete From File Manager
                        String mediaFile = downloadsTable.getPath();
                        if (storage.isFileExist(downloadsTable.getPath())) {
                            storage.deleteFile(downloadsTable.getPath());
                        }
                        // The scan broadcast for a path whose file was just removed lets the media
                        // store update its index for that path.
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanFileIntent.setData(Uri.fromFile(new File(mediaFile)));
                        getActivity().sendBroadcast(scanFileIntent);
                        if (downloadsTable.getThumbnail() != null) {
                            String thumbnail = downloadsTable.getThumbnail();
                            if (storage.isFileExist(downloadsTable.getThumbnail())) {
                                storage.deleteFile(downloadsTable.getThumbnail());
                            }
                            Intent scanThumbnailIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanThumbnailIntent.setData(Uri.fromFile(new File(thumbnail)));
                            getActivity().sendBroadcast(scanThumbnailIntent);
                        }
                        // Each child row is deleted by its own id once its files are gone.
                        LitePal.deleteAll(DownloadsTable.class, "id = ?", downloadsTable.getId() + "");
                    }
                }


                if (f.getThumbnail() != null) {
                    if (storage.isFileExist(f.getThumbnail())) {
                        storage.deleteFile(f.getThumbnail());
                    }
                }

                LitePal.deleteAll(PostTable.class, "id = ?", f.getId() + "");

                // Posted once for every deleted post, not once per batch.
                EventBus.getDefault().post(new ClearShowDeleteMenu());
            }
        }
        // Rebuilds downloadsArrayList from the database and hands it to the adapter, so rows for
        // deleted posts disappear.
        setUpDownloadsFileList();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void postDownloadCompleteEvent(PostDownloadCompleteEvent postDownloadCompleteEvent) {
        TST.log("postDownloadCompleteEvent");
        // Finds the row whose id matches the completed PostTable, copies its downloads count and
        // thumbnail, marks it completed and redraws only that row.
        for (PostPOJO f : downloadsArrayList) {
            if (f.getId() == postDownloadCompleteEvent.getPostTable().getId()) {
                downloadsArrayList.get(downloadsArrayList.indexOf(f)).setCompleted(true);
                downloadsArrayList.get(downloadsArrayList.indexOf(f)).setDownloadsCount(postDownloadCompleteEvent.getPostTable().getDownloadsCount());
                downloadsArrayList.get(downloadsArrayList.indexOf(f)).setThumbnail(postDownloadCompleteEvent.getPostTable().getThumbnail());
                int index = downloadsArrayList.indexOf(f);
                downloadsAdapter.notifyItemChanged(index);
            }
        }
    }

    public void postNotifyDownloadingDataChanged() {
        // Each call cancels the running loop, creates a new handler and runnable and resets loop
        // to 0, so unPostNotifyDownloadingDataChanged cancels the only runnable.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        timerHandler = new Handler(Looper.getMainLooper());
        loop = 0;
        // Refreshes unfinished posts every second; stops once nothing is downloading after the first few runs
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The refresh loop reads the downloadsArrayList field on every run, so it follows
                // the new list after setUpDownloadsFileList replaces it.
                int stillDownloadingInThisLoop = 0;
                loop++;
                for (PostPOJO f : downloadsArrayList) {
                    if (!f.isCompleted() && !f.isFailed()) {
                        Log.e("timeRunner", "\nDownloads Count : " + f.getDownloadsCount());
                        Log.e("timeRunner", "\nFiles Count : " + f.getFilesCount());
                        Log.e("timeRunner", "\nCompleted : " + f.isCompleted());
                        Log.e("timeRunner", "\nId : " + f.getId());
                        // Example: 2 of 3 files saved counts as still downloading and redraws the
                        // row; at 3 of 3 the row is marked completed, and later runs skip it.
                        if (f.getDownloadsCount() != f.getFilesCount()) {
                            stillDownloadingInThisLoop++;
                            downloadsAdapter.notifyItemChanged(downloadsArrayList.indexOf(f));
                        } else {
                            downloadsArrayList.get(downloadsArrayList.indexOf(f)).setCompleted(true);
                            downloadsAdapter.notifyItemChanged(downloadsArrayList.indexOf(f));
                        }
                    }
                }

                // With nothing downloading, the runs at loop 1, 2 and 3 reschedule and the fourth
                // stops, so the loop lasts about four seconds before it ends.
                if (stillDownloadingInThisLoop != 0 || loop <= 3) {
                    timerHandler.postDelayed(this, 1000);
                } else {
                    timerHandler.removeCallbacks(this);
                }

                Log.e("DOWNLOADING DATA", "\nHANDLER TOTAL : " + stillDownloadingInThisLoop);
                Log.e("DOWNLOADS FRAGMENT", "HANDLER " + loop);
                Log.e("DOWNLOADS FRAGMENT", "HANDLER " + loop);
            }
        };
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void postTableItemRemoved(PostTableItemRemoved postTableItemRemoved) {
        // Removes by the adapter's static SELECTED_POSITION, so that index must point at the
        // removed post in this list.
        downloadsArrayList.remove(DownloadsAdapter.SELECTED_POSITION);
        downloadsAdapter.notifyDataSetChanged();
    }

    /**
     * Flips the shared select-all flag and applies it only to completed posts; rows still
     * downloading keep their current mark. The selected count is not recomputed here.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void selectAllToDelete(SelectAllToDelete selectAllToDelete) {
        MainActivity.SELECT_ALL_TO_DELETE = !MainActivity.SELECT_ALL_TO_DELETE;
        int i = 0;
        for (PostPOJO f : downloadsArrayList) {
            if (f.isCompleted()) {
                i = downloadsArrayList.indexOf(f);
                downloadsArrayList.get(i).setDelete(MainActivity.SELECT_ALL_TO_DELETE);
            }
        }
        downloadsAdapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void startNotifyDownloadingDataChanged(StartNotifyDownloadingDataChanged event) {
        // Redraws every row before restarting the refresh loop, which also resets its run counter.
        downloadsAdapter.notifyDataSetChanged();
        postNotifyDownloadingDataChanged();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void stopNotifyDownloadingDataChanged(StopNotifyDownloadingDataChanged event) {
        unPostNotifyDownloadingDataChanged();
    }

    /**
     * Redraws every row once and cancels the pending run; only postNotifyDownloadingDataChanged
     * starts the loop again.
     */
    public void unPostNotifyDownloadingDataChanged() {
        downloadsAdapter.notifyDataSetChanged();
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Loads every PostTable row, reverses it so the newest comes first and gives the new list to
     * the adapter. An empty result shows the no-data view.
     */
    public void setUpDownloadsFileList() {
        List<PostTable> downloadsList = LitePal.findAll(PostTable.class);
        downloadsArrayList = new ArrayList<>();
        for (PostTable p : downloadsList) {
            downloadsArrayList.add(p.toPostPOJO());
        }
        Collections.reverse(downloadsArrayList);
        // The adapter gets the parent manager, while the static fragmentManager field holds the
        // child manager.
        downloadsAdapter.setFragmentManager(getParentFragmentManager());
        downloadsAdapter.setFeedList(downloadsArrayList, mActivity);
        downloadsAdapter.notifyDataSetChanged();
        if (downloadsArrayList.size() == 0) {
            Log.e("SHOW VIEW", "NO DATA FOUND");
            mrHelper.showView("no_data_found", view);
        }
    }


    /**
     * Scans the file first so the callback receives the media store URI, then opens a share
     * chooser with that URI as the video stream.
     */
    public void shareVideo(String title, String filePath) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/mp4");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_this_video)));
                    }
                });
    }

    /**
     * Class-wide selected count that increaseDeleteSelectedCount overwrites with each recount.
     */
    public static int DELETE_SELECTED_COUNT = 0;


    public static FragmentManager fragmentManager;


}
