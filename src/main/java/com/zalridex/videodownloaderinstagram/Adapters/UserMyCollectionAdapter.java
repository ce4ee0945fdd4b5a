/*
 * Shows a grid of collection posts and handles taps on them. Each post row loads its image with
 * Glide, and each null entry in the list shows as a progress row. A post's icon or checkbox
 * depends on its entry in MyCollectionActivity's shared userMyCollectionArrayList at the same
 * index, so that list must line up with feedList position by position. A scroll listener asks the
 * OnLoadMoreListener for more items near the end of the list, and setLoaded allows the next
 * request. Tapping a row opens the post, or in select mode toggles its checkbox, which updates the
 * shared selection flags and SELECTED_COUNT and posts a SelectedCountChangedEvent.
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
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import static com.zalridex.videodownloaderinstagram.MyCollectionActivity.SELECTED_COUNT;
import static com.zalridex.videodownloaderinstagram.MyCollectionActivity.SELECT_AND_DOWNLOAD_MODE;
import static com.zalridex.videodownloaderinstagram.MyCollectionActivity.userMyCollectionArrayList;

public class UserMyCollectionAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private LayoutInflater inflater;
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};
    private FragmentManager fragmentManager;
    private CustomDialog customDeleteDialog;
    private ArrayList<UserPostPOJO> feedList;
    /**
     * Row view types: a non-null feedList entry gets a post row and a null entry gets a progress
     * row, as chosen in getItemViewType.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Distance from the end that triggers loading; with 40 items and last visible index 35, 40 <=
     * 35 + 5 holds, so more items are requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when a load is requested and cleared only by setLoaded, so one request is made per
     * batch.
     */
    private boolean loading;
    /**
     * Makes sure repeated setFeedList calls do not stack scroll listeners.
     */
    private boolean scrollListenerAdded;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView recyclerView;
    /**
     * These statics are shared by every adapter instance; the click listeners below write
     * SELECTED_POSITION.
     */
    public static String SELECTED_PATH;
    public static int SELECTED_POSITION;
    public static int SELECTED_ID;
    private List<Integer> selectedPositions;
    private String TYPE = "";
    private long old_downloaded = 0;

    /**
     * feedList starts empty, so the grid shows nothing until setFeedList supplies data.
     */
    public UserMyCollectionAdapter(Context mContext, RecyclerView recyclerView) {

        this.feedList = new ArrayList<>();
        this.selectedPositions = new ArrayList<>();
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.recyclerView = recyclerView;
        selectedPositions = new ArrayList<>();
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
        // Ids equal positions, so a post's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        if (feedList.get(position) != null) result = VIEW_ITEM;
        else result = VIEW_PROG;
        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserPostViewHolder) {
            UserPostPOJO userPostPOJO = feedList.get(position);

            UserPostViewHolder userPostViewHolder = (UserPostViewHolder) holder;

            // The row keeps its adapter position as text, read back by the click listeners
            userPostViewHolder.tv_custom_row_user_post_item_position.setText("" + position);

            userPostViewHolder.imgv_custom_row_user_post_item_photo.setVisibility(View.VISIBLE);

            Glide
                    .with(mContext)
                    .load(userPostPOJO.getImageUrl())
                    .into(userPostViewHolder.imgv_custom_row_user_post_item_photo);

            // Three cases: a downloaded post shows the check icon, a post in select mode shows a
            // checkbox with its saved selection, and any other post shows a video or layers icon
            // for its type.
            if (!userMyCollectionArrayList.get(position).isDownloaded()) {
                if (SELECT_AND_DOWNLOAD_MODE) {
                    userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.GONE);
                    userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.VISIBLE);
                    if (userMyCollectionArrayList.get(position).isSelected()) {
                        // Row text must be set before this line, because setChecked fires the
                        // checked-change listener, and that listener reads the position from the
                        // row text.
                        userPostViewHolder.cb_custom_row_user_post_item_select_post.setChecked(true);
                    } else {
                        userPostViewHolder.cb_custom_row_user_post_item_select_post.setChecked(false);
                    }
                } else {
                    userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.VISIBLE);
                    userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.GONE);
                    // Any type other than "video" gets the layers icon.
                    if (userPostPOJO.getType().equals("video")) {
                        userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));
                    } else {
                        userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_layers));
                    }
                }
            } else {
                userPostViewHolder.imgv_custom_row_user_post_item_type.setVisibility(View.VISIBLE);
                userPostViewHolder.cb_custom_row_user_post_item_select_post.setVisibility(View.GONE);
                userPostViewHolder.imgv_custom_row_user_post_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));

            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Post rows and progress rows use different layouts and holders, so onBindViewHolder fills
        // only UserPostViewHolder rows.
        if (viewType == VIEW_ITEM) {
            View v
                    = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.custom_row_user_post_item,
                            parent,
                            false);

            vh = new UserPostViewHolder(v);
        } else {
            View v
                    = LayoutInflater.from(parent.getContext())
                    .inflate(
                            R.layout.custom_row_progressbar_item,
                            parent,
                            false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * The adapter keeps the caller's list object, not a copy. The scroll listener is added only
     * when the RecyclerView uses a GridLayoutManager, and only on the first call.
     */
    public void setFeedList(ArrayList<UserPostPOJO> feedList, Context context) {
        this.feedList = feedList;
        this.mContext = context;

        // The listener is only added when the grid manager is already set here; a later call with
        // a grid manager adds it then.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager
                    = (GridLayoutManager) recyclerView
                    .getLayoutManager();

            // Asks for more items once the last visible item comes near the end of the list
            recyclerView
                    .addOnScrollListener(
                            new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(
                                        RecyclerView recyclerView,
                                        int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    totalItemCount
                                            = gridLayoutManager.getItemCount();
                                    lastVisibleItem
                                            = gridLayoutManager
                                            .findLastVisibleItemPosition();
                                    // Checks the !loading flag first, so scrolling while a request
                                    // is still open does nothing.
                                    if (!loading
                                            && totalItemCount
                                            <= (lastVisibleItem
                                            + visibleThreshold)) {
                                        if (onLoadMoreListener != null) {
                                            onLoadMoreListener.onLoadMore();
                                        }
                                        // This flag is set even when no listener is registered, so
                                        // no more requests happen until setLoaded is called.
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
     * The caller must call this after adding a loaded batch; otherwise load-more never fires
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener
                    mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar
                    = (ProgressBar) v
                    .findViewById(R.id.progressBar1);
        }
    }

    /**
     * Inner (non-static) class so its listeners can reach feedList and mContext of the owning
     * adapter.
     */
    public class UserPostViewHolder extends RecyclerView.ViewHolder {

        TextView tv_custom_row_user_post_item_id;
        TextView tv_custom_row_user_post_item_path;
        ImageView imgv_custom_row_user_post_item_photo;
        TextView tv_custom_row_user_post_item_name;
        TextView tv_custom_row_user_post_item_percent;
        TextView tv_custom_row_user_post_item_status;
        ProgressBar pb_custom_row_user_post_item_progress_bar;
        TextView tv_custom_row_user_post_item_position;
        CheckBox cb_custom_row_user_post_item_select_post;
        ImageView imgv_custom_row_user_post_item_type;
        TextView tv_custom_row_user_post_item_url;

        public UserPostViewHolder(View view) {
            super(view);

            tv_custom_row_user_post_item_position = view.findViewById(R.id.tv_custom_row_user_post_item_position);
            tv_custom_row_user_post_item_id = view.findViewById(R.id.tv_custom_row_user_post_item_id);
            tv_custom_row_user_post_item_percent = view.findViewById(R.id.tv_custom_row_user_post_item_percent);
            tv_custom_row_user_post_item_path = view.findViewById(R.id.tv_custom_row_user_post_item_path);
            tv_custom_row_user_post_item_url = view.findViewById(R.id.tv_custom_row_user_post_item_url);
            imgv_custom_row_user_post_item_photo = view.findViewById(R.id.imgv_custom_row_user_post_item_photo);
            imgv_custom_row_user_post_item_type = view.findViewById(R.id.imgv_custom_row_user_post_item_type);
            cb_custom_row_user_post_item_select_post = view.findViewById(R.id.cb_custom_row_user_post_item_select_post);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the position stored in the row by onBindViewHolder, so it follows view
                    // recycling without an adapter lookup.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_post_item_position.getText().toString());

                    if (SELECT_AND_DOWNLOAD_MODE) {
                        // In select mode a downloaded post only shows a toast; otherwise
                        // performClick toggles the checkbox and runs its listener below.
                        if (userMyCollectionArrayList.get(SELECTED_POSITION).isDownloaded()) {
                            TST.normal("Already Downloaded");
                        } else {
                            cb_custom_row_user_post_item_select_post.performClick();
                        }
                    } else {
                        if (feedList.get(SELECTED_POSITION).getType().equals("video")) {
                            Intent videoPlayerIntent = new Intent(mContext, NewVideoPlayer2Activity.class);
                            videoPlayerIntent.putExtra("videofilename", feedList.get(SELECTED_POSITION).getVideoUrl());
                            // A post_id of -1 is passed with every video opened from this grid.
                            videoPlayerIntent.putExtra("post_id", -1);
                            mContext.startActivity(videoPlayerIntent);
                        } else {
                            Intent slideImagesIntent = new Intent(mContext, SlideImagesActivity.class);
                            slideImagesIntent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                            mContext.startActivity(slideImagesIntent);
                        }
                    }
                }
            });

            cb_custom_row_user_post_item_select_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_post_item_position.getText().toString());
                    if (b) {
                        // The count changes only when the checked state differs from the stored
                        // flag, so setChecked calls from onBindViewHolder that repeat the current
                        // state leave SELECTED_COUNT unchanged.
                        if (userMyCollectionArrayList.get(SELECTED_POSITION).isSelected()) {

                        } else {
                            userMyCollectionArrayList.get(SELECTED_POSITION).setSelected(true);
                            SELECTED_COUNT++;
                        }
                    } else {
                        if (userMyCollectionArrayList.get(SELECTED_POSITION).isSelected()) {
                            userMyCollectionArrayList.get(SELECTED_POSITION).setSelected(false);
                            SELECTED_COUNT--;
                        }
                    }
                    // Posted on every checked-state change, including ones that leave the count
                    // unchanged.
                    EventBus.getDefault().post(new SelectedCountChangedEvent());
                }
            });
        }
    }

}
