/*
 * Binds a list of posts that are downloading or downloaded into a RecyclerView, shows null entries
 * as a loading footer, and handles each row's actions. onBindViewHolder combines the post object
 * with its download record from the database to show progress, a type icon and a missing-file
 * banner, and writes the row's position and id into text views. The click, long-click and checkbox
 * listeners parse those texts back into the shared static SELECTED_* fields, then act on feedList
 * and the database. setFeedList swaps in the list and, on its first call, adds a scroll listener
 * that requests more items near the end; setLoaded must be called after each batch before the next
 * request can fire. Deletion, cancellation and re-download are reported to other screens through
 * EventBus events.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.BottomSheetMenuDialogFragment;
import com.liulishuo.filedownloader.FileDownloader;
import com.zalridex.videodownloaderinstagram.DownloadActivity;
import com.zalridex.videodownloaderinstagram.Events.HidePreviewEvent;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.Events.PostTableItemRemoved;
import com.zalridex.videodownloaderinstagram.Events.StartNotifyDownloadingDataChanged;
import com.zalridex.videodownloaderinstagram.Fragments.DownloadsFragment;
import com.zalridex.videodownloaderinstagram.Fragments.HomeFragment;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.MrPRDownloader;
import com.zalridex.videodownloaderinstagram.Utils.MyApplication;
import com.zalridex.videodownloaderinstagram.Utils.ObjectUtil;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.WrapContentLinearLayoutManager;
import com.snatik.storage.Storage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class DownloadsAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one value is shared by every row and every adapter instance; each checkbox or
     * context-menu event overwrites these from the row's text views before anything reads them.
     */
    public static int SELECTED_ID, SELECTED_POSITION;
    /**
     * Taken from the path text view, which onBindViewHolder never sets, so it holds whatever text
     * that view already has.
     */
    public static String SELECTED_PATH;

    /**
     * Projection for the thumbnail query in getThumbnailPathForLocalFile: only the file-path
     * column is read back.
     */
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    /**
     * Projection for getFileId: only the media row id is needed.
     */
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};

    /**
     * A non-null list entry uses the full download row layout.
     */
    private final int VIEW_ITEM = 1;
    /**
     * A null list entry is a placeholder that shows the spinner footer while more items load.
     */
    private final int VIEW_PROG = 0;

    /**
     * Called by the scroll listener when the user nears the end of the list; may be null, in which
     * case nothing is requested but loading still turns true.
     */
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Holds the caller's list by reference after setFeedList, so removals made here are visible to
     * the caller and the reverse.
     */
    private ArrayList<PostPOJO> feedList;
    private LayoutInflater inflater;
    private Context mContext;

    private RecyclerView recyclerView;

    /**
     * Refreshed on every scroll event and compared with visibleThreshold to decide when to load
     * more.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load-more request fires and cleared only by setLoaded, so requests cannot repeat
     * while one batch is pending.
     */
    private boolean loading;
    /**
     * Guards against adding a second scroll listener when setFeedList is called again.
     */
    private boolean scrollListenerAdded;
    /**
     * Number of rows from the end at which the next batch is requested.
     */
    private int visibleThreshold = 5;

    private FragmentManager fragmentManager;
    private CustomDialog customDeleteDialog;

    private String TYPE = "";

    private long old_downloaded = 0;

    /**
     * Used during binding to check whether a downloaded file still exists on disk.
     */
    Storage storage;

    /**
     * Holder for the null-entry footer row, which only shows a spinner.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until setFeedList supplies data; the
     * RecyclerView is kept so setFeedList can attach the scroll listener later.
     */
    public DownloadsAdapter(Context mContext, RecyclerView recyclerView) {
        feedList = new ArrayList<>();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.recyclerView = recyclerView;

        storage = new Storage(this.mContext);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries mark the loading footer, so callers append null to show the spinner and
        // remove it when the batch arrives.
        int result = feedList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // The view type decides the holder class, and onBindViewHolder relies on this by binding
        // data only into DownloadsViewHolder instances.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_download_item, parent, false);

            vh = new DownloadsViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_progressbar_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Footer holders need no binding, so only download rows are filled in.
        if (holder instanceof DownloadsViewHolder) {
            PostPOJO downloadItem = feedList.get(position);

            Log.d("TEST", "position : "+position +downloadItem.getHashTags());
            DownloadsViewHolder newHolder = (DownloadsViewHolder) holder;
            // The position and id are written into the row so the listeners can parse them back
            // later; they must be set before setChecked below, which can trigger the checkbox
            // listener that reads them.
            newHolder.tv_custom_row_download_item_position.setText("" + position);
            newHolder.tv_custom_row_download_item_id.setText("" + downloadItem.getId());
            newHolder.tv_custom_row_download_item_url.setText(downloadItem.getUrl());
            newHolder.tv_custom_row_download_item_name.setText(downloadItem.getName());
            newHolder.tv_custom_row_download_item_status.setText(downloadItem.getDescription());
            newHolder.ll_custom_row_download_item_no_file.setVisibility(View.GONE);

            if (downloadItem.getHashTags() != null)
                Log.e("HASH_TAGS", downloadItem.getHashTags());

            // Restores the checkbox from the item's delete flag, because recycled views keep the
            // state of the row they showed before.
            if(downloadItem.isDelete()) {
                newHolder.cb_custom_row_download_select.setChecked(true);
            } else {
                newHolder.cb_custom_row_download_select.setChecked(false);
            }

            // Delete-selection mode swaps the context-menu icon for a checkbox; the unfinished
            // branch below overrides this again.
            if(DownloadActivity.SHOW_DELETE_MENU) {
                newHolder.cb_custom_row_download_select.setVisibility(View.VISIBLE);
                newHolder.imgv_custom_row_download_context_menu.setVisibility(View.GONE);
            } else {
                newHolder.cb_custom_row_download_select.setVisibility(View.GONE);
                newHolder.imgv_custom_row_download_context_menu.setVisibility(View.VISIBLE);
            }

            // An unfinished download shows progress and a close icon in place of the menu;
            // clicking that icon cancels the download instead of opening the sheet.
            if (!downloadItem.isCompleted()) {

                newHolder.imgv_custom_row_download_item_progress_bar.setVisibility(View.VISIBLE);
                newHolder.pb_custom_row_download_item_progress_bar.setVisibility(View.VISIBLE);
                newHolder.imgv_custom_row_download_context_menu.setBackgroundResource(R.drawable.ic_close_grey);
                newHolder.cb_custom_row_download_select.setVisibility(View.GONE);
                newHolder.imgv_custom_row_download_context_menu.setVisibility(View.VISIBLE);
                newHolder.tv_custom_row_download_item_percent.setVisibility(View.VISIBLE);

                // Example: 3 of 4 files finished gives 3*100/4 = 75, so the bar and label show
                // 75%. Multiplying before dividing keeps the integer result from rounding down to
                // 0.
                if (downloadItem.getFilesCount() > 1) {
                    // Multi-file post: progress is the share of finished files
                    int posProg = (downloadItem.getDownloadsCount() * 100) / downloadItem.getFilesCount();
                    newHolder.pb_custom_row_download_item_progress_bar.setProgress(posProg);
                    newHolder.tv_custom_row_download_item_percent.setText(posProg + "%");

                    newHolder.imgv_custom_row_download_item_type_video.setVisibility(View.GONE);
                    newHolder.imgv_custom_row_download_item_type_image.setVisibility(View.VISIBLE);
                } else {

                    // Single-file posts take their progress from the byte counts of the download
                    // record found by the post id.
                    DownloadsTable downloadTable = DatabaseHelper.getSingleDownloadItem(downloadItem.getId());
                    try {
                        Log.e("JJJJJJ", ObjectUtil.serializeObjectToString(downloadTable));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    long progress;

                    // A completed record shows 100% even when the post itself is not yet marked
                    // completed.
                    if (downloadTable.isCompleted()) {
                        progress = 100;
                        newHolder.pb_custom_row_download_item_progress_bar.setProgress((int) progress);
                        newHolder.tv_custom_row_download_item_percent.setText(progress + "%");

                    } else {
                        int downloadId = downloadTable.getId();
                        long currentBytes = downloadTable.getCurrentBytes();
                        long totalBytes = downloadTable.getTotalBytes();
                        String downloadStatus = downloadTable.getCustomStatus();

                        // Example: totalBytes 2,000,000 gives onePercentBytes 20,000, and
                        // currentBytes 500,000 then gives 25%. When totalBytes is under 100 the
                        // division yields 0, and the check below shows 0% instead of dividing by
                        // zero.
                        long onePercentBytes = totalBytes / 100;

                        if (onePercentBytes != 0) {
                            progress = currentBytes / onePercentBytes;
                        } else
                            progress = 0;

                        newHolder.pb_custom_row_download_item_progress_bar.setProgress((int) progress);
                        newHolder.tv_custom_row_download_item_percent.setText(progress + "%");
                    }

                    if (downloadTable.getType().equals("video")) {
                        newHolder.imgv_custom_row_download_item_type_video.setVisibility(View.VISIBLE);
                        newHolder.imgv_custom_row_download_item_type_image.setVisibility(View.GONE);
                    } else {
                        newHolder.imgv_custom_row_download_item_type_video.setVisibility(View.GONE);
                        newHolder.imgv_custom_row_download_item_type_image.setVisibility(View.VISIBLE);

                        if (downloadItem.getFilesCount() > 1)
                            newHolder.imgv_custom_row_download_item_type_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_layers));
                        else
                            newHolder.imgv_custom_row_download_item_type_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image));
                    }
                }

                // A failed download gets the normal menu or checkbox back, so it can be selected
                // or deleted like a finished one.
                if (downloadItem.isFailed()) {
                    if(DownloadActivity.SHOW_DELETE_MENU) {
                        newHolder.cb_custom_row_download_select.setVisibility(View.VISIBLE);
                        newHolder.imgv_custom_row_download_context_menu.setVisibility(View.GONE);
                    } else {
                        newHolder.cb_custom_row_download_select.setVisibility(View.GONE);
                        newHolder.imgv_custom_row_download_context_menu.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Finished rows hide all progress views and use the three-dot icon, which opens
                // the bottom sheet.
                newHolder.imgv_custom_row_download_item_progress_bar.setVisibility(View.GONE);
                newHolder.imgv_custom_row_download_context_menu.setBackgroundResource(R.drawable.ic_dots_vertical);

                DownloadsTable downloadTable = DatabaseHelper.getSingleDownloadItem(downloadItem.getId());

                // With no type stored, neither icon nor missing-file banner is updated, so the row
                // keeps what the earlier steps set.
                if (downloadTable.getType() != null) {
                    if (downloadTable.getType().equals("video")) {
                        newHolder.imgv_custom_row_download_item_type_video.setVisibility(View.VISIBLE);
                        newHolder.imgv_custom_row_download_item_type_image.setVisibility(View.GONE);

                        // Only videos and single images are checked on disk; multi-file posts
                        // never show the missing-file banner.
                        if (!storage.isFileExist(downloadTable.getPath()))
                            newHolder.ll_custom_row_download_item_no_file.setVisibility(View.VISIBLE);

                    } else {
                        newHolder.imgv_custom_row_download_item_type_video.setVisibility(View.GONE);
                        newHolder.imgv_custom_row_download_item_type_image.setVisibility(View.VISIBLE);

                        if (downloadItem.getFilesCount() > 1)
                            newHolder.imgv_custom_row_download_item_type_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_layers));
                        else {
                            newHolder.imgv_custom_row_download_item_type_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image));
                            if (!storage.isFileExist(downloadTable.getPath()))
                                newHolder.ll_custom_row_download_item_no_file.setVisibility(View.VISIBLE);
                        }
                    }
                }

                newHolder.pb_custom_row_download_item_progress_bar.setVisibility(View.GONE);
                newHolder.tv_custom_row_download_item_percent.setVisibility(View.GONE);

            }

            // Skipping both the memory and the disk cache makes every bind read the thumbnail
            // again, so a file rewritten at the same path shows its new content.
            if (downloadItem.getThumbnail() != null) {

                Glide.with(mContext)
                        .load(downloadItem.getThumbnail())
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                newHolder.imgv_custom_row_download_item_photo.setImageDrawable(resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

                // The tag records which thumbnail this view was given.
                newHolder.imgv_custom_row_download_item_photo.setTag(downloadItem.getThumbnail());
                newHolder.ll_custom_row_download_item_photo_downloading.setVisibility(View.GONE);
                newHolder.ll_custom_row_download_item_photo_downloaded.setVisibility(View.VISIBLE);
            } else {
                // With no thumbnail yet, the launcher icon and the downloading layout stand in for
                // the photo.
                newHolder.imgv_custom_row_download_item_photo.setImageResource(R.drawable.ic_launcher);
                newHolder.ll_custom_row_download_item_photo_downloading.setVisibility(View.VISIBLE);
                newHolder.ll_custom_row_download_item_photo_downloaded.setVisibility(View.GONE);
            }

            if (downloadItem.getUserPhotoUrl() != null)
                Glide.with(mContext).load(downloadItem.getUserPhotoUrl()).into(newHolder.imgv_custom_row_download_item_user_photo);

            else {
                // A default avatar replaces whatever image a recycled view still shows.
                newHolder.imgv_custom_row_download_item_user_photo.setImageResource(R.drawable.ic_user);
            }
        }
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for an item whenever earlier items are
        // removed.
        return position;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Only the first call registers the scroll listener on the RecyclerView, and the list is
     * replaced by reference, not copied.
     */
    public void setFeedList(ArrayList<PostPOJO> feedList, Context mContext) {
        this.feedList = feedList;
        this.mContext = mContext;

        // The listener is added only when the layout manager is WrapContentLinearLayoutManager,
        // since the cast below needs that type; with any other manager, load-more never fires.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible at index 15, 20 <= 15 + 5 holds,
                    // so the next batch is requested once and loading blocks repeats until
                    // setLoaded.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null)
                            onLoadMoreListener.onLoadMore();
                        loading = true;
                    }
                }
            });
            scrollListenerAdded = true;
        }

        // The new list may differ in size, so the whole data set is reported changed.
        notifyDataSetChanged();
    }

    /**
     * Inner (non-static) class, so its listeners reach feedList, mContext and the adapter's notify
     * methods directly.
     */
    public class DownloadsViewHolder extends RecyclerView.ViewHolder {

        TextView tv_custom_row_download_item_position, tv_custom_row_download_item_id, tv_custom_row_download_item_percent, tv_custom_row_download_item_path, tv_custom_row_download_item_url, tv_custom_row_download_item_name, tv_custom_row_download_item_status;
        ProgressBar pb_custom_row_download_item_progress_bar;
        ImageView imgv_custom_row_download_context_menu, imgv_custom_row_download_item_photo, imgv_custom_row_download_item_type_video, imgv_custom_row_download_item_type_image, imgv_custom_row_download_item_progress_bar;
        CircleImageView imgv_custom_row_download_item_user_photo;
        LinearLayout ll_custom_row_download_item_photo_downloaded, ll_custom_row_download_item_photo_downloading, ll_custom_row_download_item_one_third, ll_custom_row_download_item_no_file;
        CheckBox cb_custom_row_download_select;

        public DownloadsViewHolder(View itemView) {
            super(itemView);

            ll_custom_row_download_item_no_file = itemView.findViewById(R.id.ll_custom_row_download_item_no_file);

            imgv_custom_row_download_item_progress_bar = itemView.findViewById(R.id.imgv_custom_row_download_item_progress_bar);

            tv_custom_row_download_item_position = itemView.findViewById(R.id.tv_custom_row_download_item_position);
            tv_custom_row_download_item_id = itemView.findViewById(R.id.tv_custom_row_download_item_id);
            tv_custom_row_download_item_percent = itemView.findViewById(R.id.tv_custom_row_download_item_percent);
            tv_custom_row_download_item_path = itemView.findViewById(R.id.tv_custom_row_download_item_path);
            tv_custom_row_download_item_url = itemView.findViewById(R.id.tv_custom_row_download_item_url);
            tv_custom_row_download_item_name = itemView.findViewById(R.id.tv_custom_row_download_item_name);
            tv_custom_row_download_item_status = itemView.findViewById(R.id.tv_custom_row_download_item_status);

            pb_custom_row_download_item_progress_bar = itemView.findViewById(R.id.pb_custom_row_download_item_progress_bar);
            imgv_custom_row_download_context_menu = itemView.findViewById(R.id.imgv_custom_row_download_context_menu);
            imgv_custom_row_download_item_photo = itemView.findViewById(R.id.imgv_custom_row_download_item_photo);
            imgv_custom_row_download_item_type_video = itemView.findViewById(R.id.imgv_custom_row_download_item_type_video);
            imgv_custom_row_download_item_type_image = itemView.findViewById(R.id.imgv_custom_row_download_item_type_image);

            cb_custom_row_download_select = itemView.findViewById(R.id.cb_custom_row_download_select);

            ll_custom_row_download_item_photo_downloaded = itemView.findViewById(R.id.ll_custom_row_download_item_photo_downloaded);
            ll_custom_row_download_item_photo_downloading = itemView.findViewById(R.id.ll_custom_row_download_item_photo_downloading);
            ll_custom_row_download_item_one_third = itemView.findViewById(R.id.ll_custom_row_download_item_one_third);
            imgv_custom_row_download_item_user_photo = itemView.findViewById(R.id.imgv_custom_row_download_item_user_photo);

            // Uses the adapter's current context, so setFeedList must set mContext before new
            // holders are created if the context changes.
            final Drawable drawable = mContext.getDrawable(R.drawable.circular);

            // The secondary progress at 100 fills the whole track behind the main progress, and
            // the max of 100 lets percent values go in directly.
            pb_custom_row_download_item_progress_bar.setProgress(0);   // Main Progress
            pb_custom_row_download_item_progress_bar.setSecondaryProgress(100); // Secondary Progress
            pb_custom_row_download_item_progress_bar.setMax(100); // Maximum Progress
            pb_custom_row_download_item_progress_bar.setProgressDrawable(drawable);

            cb_custom_row_download_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs for user taps and also for setChecked calls during binding when the
                    // recycled state differs; it finds the item through the position text, marks
                    // it for deletion and notifies listeners so the selected count is updated.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_download_item_position.getText().toString());
                    SELECTED_ID = Integer.parseInt(tv_custom_row_download_item_id.getText().toString());
                    SELECTED_PATH = tv_custom_row_download_item_path.getText().toString();

                    PostPOJO downloadItem = feedList.get(SELECTED_POSITION);
                    downloadItem.setDelete(isChecked);

                    EventBus.getDefault().post(new IncreaseDeleteSelectedCount());

                }
            });

            // Returning true consumes the gesture, so the row's click listener does not also run
            // when the finger lifts.
            ll_custom_row_download_item_one_third.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(!DownloadActivity.SHOW_DELETE_MENU)
                        imgv_custom_row_download_context_menu.performClick();
                    else
                        cb_custom_row_download_select.performClick();

                    return true;
                }
            });

            // Branches on the item's state: finished or failed posts open the action sheet, while
            // unfinished ones are cancelled at once with no confirmation.
            imgv_custom_row_download_context_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_download_item_position.getText().toString());
                    SELECTED_ID = Integer.parseInt(tv_custom_row_download_item_id.getText().toString());
                    SELECTED_PATH = tv_custom_row_download_item_path.getText().toString();

                    // Reads the item at the parsed position, so the position text must match the
                    // current feedList index; notifyDataSetChanged after each removal rebinds rows
                    // to keep them in step.
                    if (feedList.get(SELECTED_POSITION).isCompleted() || feedList.get(SELECTED_POSITION).isFailed()) {
                        CharSequence[] items = {"Open Page", "Copy Hashtags", "Copy Caption", "Share", "Repost", "Delete"};

                        BottomSheetListener listener = new BottomSheetListener() {
                            @Override
                            public void onSheetShown(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @androidx.annotation.Nullable Object o) {
                            }

                            @Override
                            public void onSheetItemSelected(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, MenuItem item, @androidx.annotation.Nullable Object o) {
                                // SELECTED_ID is read when the item is chosen, not when the sheet
                                // opens, so it holds the value from the most recent row
                                // interaction.
                                switch (item.getItemId()) {
                                    case R.id.action_open_page:

                                        PostTable downloadItem = DatabaseHelper.getSinglePostItem(SELECTED_ID);

                                        Uri uri = Uri.parse(downloadItem.getUrl());
                                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                                        // Targets the app package first; if no activity there
                                        // handles the link, the catch below retries without a
                                        // package so any handler of the URL opens it.
                                        likeIng.setPackage("com.instagram.android");

                                        try {
                                            mContext.startActivity(likeIng);
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(downloadItem.getUrl())));
                                        }

                                        break;
                                    case R.id.action_delete:
                                        Drawable drawable_delete = mContext.getResources().getDrawable(R.drawable.ic_delete);

                                        // Create custom dialog object
                                        customDeleteDialog = new CustomDialog((AppCompatActivity) mContext, "Are you sure to delete?", "Yes", "No", drawable_delete) {
                                            // Register button click listeners here
                                            @Override
                                            protected void onButtonClickListener(View v) {
                                                int id = v.getId();

                                                if (id == R.id.btn_cd_yes) {

                                                    PostTable downloadItem = DatabaseHelper.getSinglePostItem(SELECTED_ID);

                                                    // Deleting the post whose link the home screen last
                                                    // used sets its flag and posts a sticky event, so a
                                                    // subscriber that registers later still receives the
                                                    // request to hide the preview.
                                                    if (downloadItem.getUrl().equals(HomeFragment.OLD_DOWNLOAD_LINK)) {
                                                        HomeFragment.OLD_DOWNLOAD_LINK_DELETED = true;

                                                        EventBus.getDefault().postSticky(new HidePreviewEvent());
                                                    }

                                                    // All download records belonging to the post are
                                                    // removed one by one, each with its file, its
                                                    // thumbnail and its database row.
                                                    List<DownloadsTable> downloadTable_list = DatabaseHelper.getMultiDownloadItems(downloadItem.getId());

                                                    Storage storage = new Storage(mContext);

                                                    for (DownloadsTable downloadTable : downloadTable_list) {

                                                        if(downloadTable != null) {
                                                            String path = downloadTable.getPath();

                                                            if (storage.isFileExist(downloadTable.getPath()))
                                                                storage.deleteFile(downloadTable.getPath());

                                                            // Asks the media scanner to rescan the path so
                                                            // gallery apps drop the deleted file; the broadcast
                                                            // is sent even when the file was already missing.
                                                            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                            intent2.setData(Uri.fromFile(new File(path)));
                                                            mContext.sendBroadcast(intent2);

                                                            if (downloadTable.getThumbnail() != null) {
                                                                String thumbnail_path = downloadTable.getThumbnail();

                                                                if (storage.isFileExist(downloadTable.getThumbnail()))
                                                                    storage.deleteFile(downloadTable.getThumbnail());

                                                                Intent intent3 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                intent3.setData(Uri.fromFile(new File(thumbnail_path)));
                                                                mContext.sendBroadcast(intent3);
                                                            }


                                                            // Removes only this record's row; the post row
                                                            // itself is not deleted in this branch.
                                                            LitePal.deleteAll(DownloadsTable.class, "id = ?",
                                                                    "" + downloadTable.getId());
                                                        }
                                                    }

                                                    // The post keeps its own thumbnail path apart from
                                                    // the per-file ones, so it is deleted separately.
                                                    if (downloadItem.getThumbnail() != null) {

                                                        if (storage.isFileExist(downloadItem.getThumbnail()))
                                                            storage.deleteFile(downloadItem.getThumbnail());
                                                    }

                                                    // Removes the post id from the list ArrayListHandler
                                                    // keeps, so it matches the database and feedList.
                                                    new ArrayListHandler().remove(downloadItem.getId());

                                                    // Removes by index from the shared list, then
                                                    // rebinds every row so their position texts shift to
                                                    // the new indices.
                                                    feedList.remove(SELECTED_POSITION);
                                                    notifyDataSetChanged();

                                                    if (customDeleteDialog != null) {
                                                        customDeleteDialog.dismiss();
                                                   }
                                                } else {

                                                    if (customDeleteDialog != null) {
                                                        customDeleteDialog.dismiss();
                                                   }
                                                }
                                            }
                                        };

                                        // Not cancelable, so only the Yes or No button closes the
                                        // dialog.
                                        customDeleteDialog.setCancelable(false);
                                        customDeleteDialog.show();
                                        break;

                                    case R.id.action_share:

                                        File file_share;
                                        Intent i;
                                        DownloadsTable downloadTable;

                                        {
                                            // The download record is looked up with SELECTED_ID,
                                            // the id parsed from the row.
                                            downloadTable = DatabaseHelper.getSingleDownloadItem(SELECTED_ID);

                                            PackageManager pm = mContext.getPackageManager();
                                            // A launch intent exists only when that app package is
                                            // installed, so its absence sends the user to the
                                            // store page instead.
                                            Intent launchIntent = pm.getLaunchIntentForPackage("com.instagram.android");

                                            if (launchIntent != null) {

                                                file_share = new File(downloadTable.getPath());
                                                // The authority is the app package plus ".provider"
                                                // and must match a FileProvider declared in the
                                                // manifest, or getUriForFile throws.
                                                Uri myUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file_share);

                                                i = new Intent(Intent.ACTION_SEND);

                                                if (downloadTable.getType().equals("video")) {
                                                    i.setType("video/*");
                                                } else {
                                                    i.setType("image/*");
                                                }

                                                // NEW_TASK lets the intent start even when mContext
                                                // is not an activity.
                                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                i.putExtra(Intent.EXTRA_STREAM, myUri);

                                                mContext.startActivity(i);
                                            } else {
                                                Intent browse = new Intent(Intent.ACTION_VIEW);
                                                browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                                browse.setData(Uri.parse("market://details?id=com.instagram.android"));

                                                mContext.startActivity(browse);
                                            }
                                        }
                                        break;

                                    case R.id.action_repost:
                                        // Works like Share, except that setPackage below sends the
                                        // intent straight to that app instead of letting the
                                        // system pick a handler.
                                        downloadTable = DatabaseHelper.getSingleDownloadItem(SELECTED_ID);

                                        PackageManager pm2 = mContext.getPackageManager();
                                        Intent launchIntent2 = pm2.getLaunchIntentForPackage("com.instagram.android");

                                        if (launchIntent2 != null) {

                                            file_share = new File(downloadTable.getPath());
                                            Uri myUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file_share);


                                            Intent i2 = new Intent(Intent.ACTION_SEND);

                                            if (downloadTable.getType().equals("video")) {
                                                i2.setType("video/*");
                                            } else {
                                                i2.setType("image/*");
                                            }

                                            i2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i2.putExtra(Intent.EXTRA_STREAM, myUri);
                                            i2.setPackage("com.instagram.android");

                                            mContext.startActivity(i2);
                                        } else {
                                            Intent browse = new Intent(Intent.ACTION_VIEW);
                                            browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                            browse.setData(Uri.parse("market://details?id=com.instagram.android"));

                                            mContext.startActivity(browse);
                                        }
                                        break;

                                    case R.id.action_copy_hashtags:

                                        PostTable postItem = DatabaseHelper.getSinglePostItem(SELECTED_ID);

                                        // Null and whitespace-only hashtags are both treated as
                                        // absent and only show a toast; nothing is copied.
                                        if (postItem.getHashTags() != null) {
                                            if (postItem.getHashTags().trim().length() != 0) {
                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("Hashtags Copied", postItem.getHashTags());
                                                clipboard.setPrimaryClip(clip);

                                                TST.normal("Hashtags Copied");
                                            } else {
                                                TST.normal("No Hashtags available");
                                            }
                                        } else {
                                            TST.normal("No Hashtags available");
                                        }

                                        break;

                                    case R.id.action_copy_caption:

                                        postItem = DatabaseHelper.getSinglePostItem(SELECTED_ID);

                                        // Same rule as the hashtags: a null or blank description
                                        // copies nothing.
                                        if (postItem.getDescription() != null) {
                                            if (postItem.getDescription().trim().length() != 0) {
                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("Caption Copied", postItem.getDescription());
                                                clipboard.setPrimaryClip(clip);

                                                TST.normal("Caption Copied");
                                            } else {
                                                TST.normal("No caption available");
                                            }
                                        } else {
                                            TST.normal("No caption available");
                                        }
                                }

                            }

                            @Override
                            public void onSheetDismissed(@NonNull BottomSheetMenuDialogFragment bottomSheetMenuDialogFragment, @androidx.annotation.Nullable Object o, int i) {

                            }
                        };


                        // Shown through the fragment manager held statically by DownloadsFragment,
                        // not the adapter's own fragmentManager field, so that static must be set
                        // before a row is clicked.
                        new BottomSheetMenuDialogFragment.Builder(mContext, R.style.MyBottomSheetMenuStyle)
                                .setSheet(R.menu.menu_downloads_fragment)
                                .setListener(listener)
                                .show(DownloadsFragment.fragmentManager);


                    } else {
                        // Unfinished download: cancel it and drop its records
                        PostPOJO downloadItem = feedList.get(SELECTED_POSITION);

                        // Clears each of the post's download tasks in the download library by
                        // download id and file path before the database rows go.
                        for (DownloadsTable downloadTable : DatabaseHelper.getMultiDownloadItems(downloadItem.getId())) {
                            FileDownloader.getImpl().clear(downloadTable.getDownloadId(), downloadTable.getPath());
                        }

                        // Deletes every download row whose postId matches, then the post row, so
                        // neither table keeps leftovers.
                        LitePal.deleteAll(DownloadsTable.class, "postId = ?", "" + downloadItem.getId());

                        LitePal.deleteAll(PostTable.class, "id = ?", "" + downloadItem.getId());

                        // feedList is not changed here; the sticky event carries the removed post
                        // id, and a subscriber registered after it was posted still receives it.
                        PostTableItemRemoved postTableItemRemoved = new PostTableItemRemoved();
                        postTableItemRemoved.setPostId(SELECTED_ID);
                        EventBus.getDefault().postSticky(postTableItemRemoved);

                    }
                }

            });

            ll_custom_row_download_item_one_third.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In selection mode a tap toggles the checkbox, which runs its listener,
                    // instead of opening the item.
                    if(DownloadActivity.SHOW_DELETE_MENU) {
                        cb_custom_row_download_select.performClick();
                    } else {

                        int itemPosition = Integer.parseInt(tv_custom_row_download_item_position.getText().toString());
                        PostPOJO downloadItem = feedList.get(itemPosition);

                        if (downloadItem.isFailed()) {
                            TST.normal("Failed");
                        } else {

                            if (!downloadItem.isCompleted()) {
                                TST.normal("Downloading...");
                            } else {

                                // Only single-file posts are checked for a missing file;
                                // multi-file posts always open the image slider.
                                if (downloadItem.getFilesCount() == 1) {

                                    DownloadsTable downloadTable = DatabaseHelper.getSingleDownloadItem(downloadItem.getId());

                                    // When the file is gone, the post and download records are
                                    // reset to zero progress and the download starts again, rather
                                    // than opening a missing file.
                                    if (!new Storage(mContext).isFileExist(downloadTable.getPath())) {
                                        // File is gone: reset the records and download it again
                                        PostTable postItem = DatabaseHelper.getSinglePostItem(downloadItem.getId());

                                        postItem.setCompleted(false);
                                        postItem.setDownloadsCount(0);
                                        postItem.save();

                                        // The in-memory item is reset too, so the next bind shows
                                        // it as downloading without reloading from the database.
                                        feedList.get(itemPosition).setCompleted(false);
                                        feedList.get(itemPosition).setDownloadsCount(0);

                                        downloadTable.setCompleted(false);
                                        downloadTable.setCurrentBytes(0);
                                        downloadTable.save();

                                        // The updated record, already saved with zero bytes, is
                                        // handed to the downloader, which runs on the application
                                        // context and so is not tied to this screen.
                                        new MrPRDownloader(MyApplication.getAppContext())
                                                .download(downloadTable);

                                        // Tells listeners that downloading data changed so the
                                        // list can refresh its progress.
                                        EventBus.getDefault().post(new StartNotifyDownloadingDataChanged());

                                    } else {

                                        // Videos open in the player with the file path and post
                                        // id; any other type opens the slider, which loads by post
                                        // id.
                                        if (downloadTable.getType().equals("video")) {
                                            Intent intent = new Intent(mContext, NewVideoPlayer2Activity.class);
                                            intent.putExtra("videofilename", downloadTable.getPath());
                                            intent.putExtra("post_id", downloadItem.getId());
                                            mContext.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                            intent.putExtra("post_id", downloadItem.getId());
                                            mContext.startActivity(intent);
                                        }
                                    }
                                } else {

                                    Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                    intent.putExtra("post_id", downloadItem.getId());
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                    }

                }
            });

        }

        /**
         * Shows a progress dialog, has the media scanner index the file so a content URI is
         * available, then sends that URI through a share chooser.
         */
        public void shareVideo(final String title, String uri_link) {

            final ProgressDialog progress = new ProgressDialog(mContext);
            progress.setMessage("Share...");
            progress.show();

            MediaScannerConnection.scanFile(mContext, new String[]{uri_link}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        // The URI passed in comes from the scanner; the dialog is dismissed just
                        // before the chooser opens.
                        public void onScanCompleted(String path, Uri uri) {

                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("video/mp4");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_SUBJECT, title);
                            shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                            progress.dismiss();
                            mContext.startActivity(Intent.createChooser(
                                    shareIntent, mContext.getString(R.string.share_this_video)));
                        }
                    });

        }
    }

    /**
     * Returns whatever setFragmentManager stored, or null if it was never called; the sheet above
     * uses DownloadsFragment's manager instead.
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Must be called after each batch finishes loading, or the scroll listener never requests
     * more.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Queries the content URI for its media row id. Returns 0 when the query yields no rows, which
     * callers cannot tell apart from a real id of 0.
     */
    public static long getFileId(Activity act, Uri contentUri) {

        Cursor cursor = act.getContentResolver().query(contentUri, mediaColumns, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int id = cursor.getInt(columnIndex);
            // The cursor is closed on both paths before returning.
            cursor.close();
            return id;
        }
        cursor.close();
        return 0;
    }

    /**
     * Looks up the media id, asks MediaStore for a micro thumbnail so one exists, then queries the
     * thumbnail table for its file path; returns null when no row matches.
     */
    public static String getThumbnailPathForLocalFile(Activity act, Uri fileUri) {

        long fileId = getFileId(act, fileUri);

        // The returned bitmap is ignored; the call is made so the thumbnail row and file exist for
        // the query below.
        MediaStore.Video.Thumbnails.getThumbnail(act.getContentResolver(),
                fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);

        // managedQuery ties the cursor's lifecycle to the activity, which is why it is not closed
        // here.
        Cursor thumbCursor = act.managedQuery(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId, null, null);

        if (thumbCursor.moveToFirst()) {
            String thumbPath = thumbCursor.getString(thumbCursor
                    .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
            return thumbPath;
        }
        return null;
    }
}
