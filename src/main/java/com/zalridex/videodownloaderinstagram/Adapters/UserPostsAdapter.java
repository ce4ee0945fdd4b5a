/*
 * Shows a grid of a user's posts, where each row has a thumbnail and either a type badge or a
 * selection checkbox, and null entries in the list become progress rows. Data arrives through
 * setFeedList, which also adds a scroll listener to the grid; that listener asks the load-more
 * listener for the next batch once per batch, until setLoaded clears the flag again. Binding and
 * clicks also read static state in UserActivity (its post list, select-and-download mode and
 * selected count), so that list and feedList must hold the same posts at the same positions.
 * Tapping a row either toggles its checkbox in select mode or opens a player or slider, chosen
 * from database records. Checkbox changes keep each post's selected flag and
 * UserActivity.SELECTED_COUNT in step and post a SelectedCountChangedEvent.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.Events.SelectedCountChangedEvent;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.FileManager;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserPostsAdapter extends RecyclerView.Adapter {

    /**
     * Backing list of posts. A null element stands for a progress row, not a post. setFeedList
     * replaces the reference, so the caller's list is used directly.
     */
    private ArrayList<UserPostPOJO> feedList = new ArrayList<>();

    private Context mContext;
    /**
     * getItemViewType returns VIEW_ITEM for non-null entries and VIEW_PROG for null ones, and
     * onCreateViewHolder picks the layout from these two values.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private long old_downloaded = 0;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    /**
     * How close, in items, the last visible position must get to the end before load-more fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when load-more fires and cleared only by setLoaded, so one scroll near the end asks
     * for one batch, not one per scroll event.
     */
    private boolean loading;
    private boolean scrollListenerAdded;
    private CustomDialog customDeleteDialog;
    private List<Integer> selectedPositions = new ArrayList<>();
    private String TYPE = "";
    /**
     * These static fields are shared by every instance. The row listeners write SELECTED_POSITION
     * with the position of the row last tapped or toggled.
     */
    public static String SELECTED_PATH;
    public static int SELECTED_POSITION = 0;
    public static int SELECTED_ID = 0;
    public static String[] thumbColumns = {
            MediaStore.Video.Media.DATA
    };

    public static String[] mediaColumns = {
            MediaStore.Video.Media._ID
    };

    /**
     * The RecyclerView is kept so setFeedList can reach its layout manager. The context is used
     * for Glide loads and for starting activities.
     */
    public UserPostsAdapter(Context context, RecyclerView recyclerView) {
        selectedPositions = new ArrayList<Integer>();
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        selectedPositions = new ArrayList<Integer>();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id follows its place in the list rather than the post it
        // shows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry renders as a progress row, for example one appended to the list while a
        // batch is loading.
        int result = (feedList.get(position) != null) ? VIEW_ITEM : VIEW_PROG;

        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int itemtype) {

        // Post rows get the post layout. Any other type gets the progress layout, wrapped in
        // DownloadsAdapter's ProgressViewHolder.
        if (itemtype == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_user_post_item, parent, false);
            return new UserPostViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_progressbar_item, parent, false);
            return new DownloadsAdapter.ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no binding. Only post rows are filled.
        if (holder instanceof UserPostViewHolder) {

            final UserPostPOJO userPostPOJO = feedList.get(position);
            final UserPostViewHolder userPostViewHolder = (UserPostViewHolder) holder;
            // The position is kept in a hidden text view so the click listeners can read it back
            userPostViewHolder.tv_custom_row_user_post_item_position.setText(position + "");
            userPostViewHolder.imgv_custom_row_user_post_item_photo.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(userPostPOJO.getImageUrl()).into(userPostViewHolder.imgv_custom_row_user_post_item_photo);

            // Downloaded and selected state come from UserActivity.userPostPOJOArrayList at this
            // position, while the image and type come from feedList. Three outcomes follow: a
            // downloaded post shows a check badge and no checkbox; in select mode an undownloaded
            // post shows a checkbox; otherwise it shows a type badge.
            if (!UserActivity.userPostPOJOArrayList.get(position).isDownloaded()) {
                if (UserActivity.SELECT_AND_DOWNLOAD_MODE) {
                    userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.GONE);
                    userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.VISIBLE);
                    // On a recycled row, setChecked can fire the checked-change listener. The
                    // position text has already been updated above, so the listener looks up this
                    // post, and because its stored flag already matches, SELECTED_COUNT does not
                    // change.
                    if (UserActivity.userPostPOJOArrayList.get(position).isSelected()) {
                        userPostViewHolder.cb_custom_row_user_post_item_select_post.setChecked(true);
                    } else {
                        userPostViewHolder.cb_custom_row_user_post_item_select_post.setChecked(false);
                    }
                } else {
                    userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.VISIBLE);
                    userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.GONE);
                    // Videos get the video icon. Other posts with product type carousel_container
                    // get the layers icon, and the rest get the image icon. equals is called on
                    // getType and getProductType, so both must be non-null.
                    if (userPostPOJO.getType().equals("video")) {
                        userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));
                    } else {
                        if (userPostPOJO.getProductType().equals("carousel_container")) {
                            userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_layers));
                        } else {
                            userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image));
                        }
                    }
                }
            } else {
                userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.VISIBLE);
                userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.GONE);
                userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
            }

        }
    }

    /**
     * Only the first call adds the scroll listener, so repeated calls do not stack listeners.
     */
    public void setFeedList(final ArrayList<UserPostPOJO> feedList, Context mContext) {
        this.feedList = feedList;
        this.mContext = mContext;
        // The listener is added only for a GridLayoutManager. With any other layout manager no
        // listener is added and the flag stays false, so a later call tries again.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Both counts are read fresh on every scroll event, in either direction.
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // Example: with 30 items and the last visible position at 25, 30 <= 25 + 5
                    // holds, so load-more fires. At position 24 (30 <= 29 is false) it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // The flag is set even when no listener is registered, so without one,
                        // further triggers stay blocked until setLoaded.
                        loading = true;
                    }
                }
            });
            scrollListenerAdded = true;
        }
        // The new list may differ in size, so the whole data set is reported changed.
        notifyDataSetChanged();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Call this once a requested batch has been added, so a later scroll near the end can request
     * the next one.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holds the spinner of a progress row, found by the id progressBar1.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The holder is an inner class so its listeners can read the adapter's feedList and mContext.
     * The listeners are attached once per holder and find their post through the position text,
     * which each bind rewrites.
     */
    public class UserPostViewHolder extends RecyclerView.ViewHolder {
        TextView tv_custom_row_user_post_item_id, tv_custom_row_user_post_item_status, tv_custom_row_user_post_item_position, tv_custom_row_user_post_item_percent;
        TextView tv_custom_row_user_post_item_name, tv_custom_row_user_post_item_path, tv_custom_row_user_post_item_url;
        ImageView imgv_custom_row_user_post_item_photo, imgv_custom_row_user_post_item_type;
        ProgressBar pb_custom_row_user_post_item_progress_bar;
        CheckBox cb_custom_row_user_post_item_select_post;

        public UserPostViewHolder(View itemView) {
            super(itemView);
            tv_custom_row_user_post_item_position = (TextView) itemView.findViewById(R.id.tv_custom_row_user_post_item_position);
            tv_custom_row_user_post_item_id = (TextView) itemView.findViewById(R.id.tv_custom_row_user_post_item_id);
            tv_custom_row_user_post_item_percent = (TextView) itemView.findViewById(R.id.tv_custom_row_user_post_item_percent);
            tv_custom_row_user_post_item_path = (TextView) itemView.findViewById(R.id.tv_custom_row_user_post_item_path);
            tv_custom_row_user_post_item_url = (TextView) itemView.findViewById(R.id.tv_custom_row_user_post_item_url);
            imgv_custom_row_user_post_item_photo = (ImageView) itemView.findViewById(R.id.imgv_custom_row_user_post_item_photo);
            imgv_custom_row_user_post_item_type = (ImageView) itemView.findViewById(R.id.imgv_custom_row_user_post_item_type);
            cb_custom_row_user_post_item_select_post = (CheckBox) itemView.findViewById(R.id.cb_custom_row_user_post_item_select_post);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is written by onBindViewHolder, so after any bind it parses as the
                    // row's position.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_post_item_position.getText().toString());

                    // In select mode a downloaded post only shows a toast. For any other post,
                    // performClick toggles the checkbox; CompoundButton toggles before it calls
                    // the click listener, so the selected flag and count update before the event
                    // is posted.
                    if (UserActivity.SELECT_AND_DOWNLOAD_MODE) {
                        if (UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION).isDownloaded()) {
                            TST.normal("Already Downloaded");
                        } else {
                            cb_custom_row_user_post_item_select_post.performClick();
                        }
                    } else {
                        // For a downloaded post, the saved post record is found by its code. No
                        // record gives "File is deleted" and an unfinished download gives a toast.
                        // A single-file post first checks that its file still exists and then
                        // opens the video player or the slider; a post with several files opens
                        // the slider by post id.
                        if (feedList.get(SELECTED_POSITION).isDownloaded() == true) {
                            PostTable postTable = DatabaseHelper.getSinglePostItemByCode(feedList.get(SELECTED_POSITION).getCode());
                            PostPOJO postPOJO = new PostPOJO();
                            if (postTable != null) {
                                postPOJO = postTable.toPostPOJO();
                                if (postPOJO.isCompleted()) {
                                    if (postPOJO.getFilesCount() == 1) {
                                        DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());
                                        FileManager fm = new FileManager(mContext);
                                        if (fm.isFileExists(downloadsTable.getPath()) == false) {
                                            TST.normal2("File is deleted or moved to another location");
                                        } else {
                                            if (downloadsTable.getType().equals("video")) {
                                                Intent intent = new Intent(mContext, NewVideoPlayer2Activity.class);
                                                intent.putExtra("videofilename", downloadsTable.getPath());
                                                intent.putExtra("post_id", postPOJO.getId());
                                                mContext.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                                intent.putExtra("post_id", postPOJO.getId());
                                                mContext.startActivity(intent);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                        intent.putExtra("post_id", postPOJO.getId());
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    TST.normal("Downloading not completed.");
                                }
                            } else {
                                TST.normal("File is deleted");
                            }
                        } else {
                            // For a video that is not marked downloaded, a completed download
                            // record keyed by its video URL plays the local file with post_id -1.
                            // If there is no such record, or it is not complete, load_image stays
                            // true and the slider opens a preview with a play button.
                            if (feedList.get(SELECTED_POSITION).getType().equals("video")) {
                                DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(feedList.get(SELECTED_POSITION).getVideoUrl());
                                boolean load_image = true;
                                if (downloadsTable != null) {
                                    if (downloadsTable.isCompleted()) {
                                        load_image = false;
                                        Intent intent = new Intent(mContext, NewVideoPlayer2Activity.class);
                                        intent.putExtra("videofilename", downloadsTable.getPath());
                                        intent.putExtra("post_id", -1);
                                        mContext.startActivity(intent);
                                    }
                                }
                                if (load_image) {
                                    Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                    intent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                                    intent.putExtra("post_id", -1);
                                    intent.putExtra("CONTENT_TYPE", "USER_POST");
                                    intent.putExtra("SHOW_VIDEO_PLAY_BUTTON", true);
                                    // In this branch isDownloaded is false, so the download button
                                    // is always requested.
                                    intent.putExtra("SHOW_DOWNLOAD_BUTTON", !feedList.get(SELECTED_POSITION).isDownloaded());
                                    // The post is passed through a static field of
                                    // SlideImagesActivity, set before startActivity so the new
                                    // activity can read it.
                                    SlideImagesActivity.userPostPOJO = UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION);
                                    mContext.startActivity(intent);
                                }
                            } else {
                                // Non-video posts that are not downloaded open the slider on their
                                // image URL, with the download button shown.
                                Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                intent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                                intent.putExtra("SHOW_DOWNLOAD_BUTTON", !feedList.get(SELECTED_POSITION).isDownloaded());
                                intent.putExtra("CONTENT_TYPE", "USER_POST");
                                SlideImagesActivity.userPostPOJO = UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                }
            });

            cb_custom_row_user_post_item_select_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This listener only announces the change. The flag and count were already
                    // updated in the checked-change listener, which runs during the toggle, before
                    // this click callback.
                    EventBus.getDefault().post(new SelectedCountChangedEvent());
                }
            });

            cb_custom_row_user_post_item_select_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The position is read again here because this listener also fires from
                    // setChecked during binding, not only from user clicks.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_post_item_position.getText().toString());
                    if (b) {
                        // The count changes only on a real transition of the stored flag. Checking
                        // a post that is already selected, as happens when a row is rebound,
                        // leaves SELECTED_COUNT as it was; for example, with 3 selected it stays
                        // 3.
                        if (UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION).isSelected() == false) {
                            UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION).setSelected(true);
                            UserActivity.SELECTED_COUNT++;
                        }
                    } else {
                        // Unchecking mirrors checking: the count drops only if the post was marked
                        // selected, so repeated unchecks cannot push it below the number of
                        // selected posts.
                        if (UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION).isSelected()) {
                            UserActivity.userPostPOJOArrayList.get(SELECTED_POSITION).setSelected(false);
                            UserActivity.SELECTED_COUNT--;
                        }
                    }
                }
            });

        }
    }
}
