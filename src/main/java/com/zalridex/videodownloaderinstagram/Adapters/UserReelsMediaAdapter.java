/*
 * Feeds a grid RecyclerView with reels media items, turning each null entry in the list into a
 * progress row and each real entry into a thumbnail cell loaded with Glide. Cells show a video,
 * image or check icon, or a selection checkbox when ReelsMediaActivity is in select-and-download
 * mode. Download state, selection flags and the selected count are read from and written to
 * ReelsMediaActivity's static list at the same position as feedList, so both lists must stay
 * aligned. Infinite scrolling works through a scroll listener that setFeedList attaches once; it
 * calls the load-more listener and then blocks further calls until setLoaded is invoked. Tapping a
 * cell either toggles its checkbox or opens a player or image screen for that item.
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
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.UserReelsMediaPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.ReelsMediaActivity;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserReelsMediaAdapter extends RecyclerView.Adapter {

    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};
    /**
     * View type for a non-null list entry, inflated as a media cell.
     */
    private final int VIEW_ITEM = 1;
    /**
     * View type for a null list entry, inflated as a progress row shown while more items load.
     */
    private final int VIEW_PROG = 0;
    private CustomDialog customDeleteDialog;
    private FragmentManager fragmentManager;
    /**
     * May hold null entries that act as progress placeholders; setFeedList replaces the reference
     * rather than copying the items.
     */
    private ArrayList<UserReelsMediaPOJO> feedList = new ArrayList<>();
    private List<Integer> selectedPositions = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private String TYPE = "";
    private long old_downloaded = 0;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set true when the scroll listener asks for more items and cleared only by setLoaded, so one
     * scroll burst cannot trigger several loads.
     */
    private boolean loading;
    private boolean scrollListenerAdded;
    /**
     * Number of items from the end at which loading starts: with 30 items, reaching last visible
     * position 25 satisfies 30 <= 25 + 5.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;

    public UserReelsMediaAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        selectedPositions = new ArrayList<>();
    }

    /**
     * Static, so the values are shared by every adapter instance; SELECTED_POSITION is overwritten
     * on each cell click and checkbox change.
     */
    public static String SELECTED_PATH;
    public static int SELECTED_ID;
    public static int SELECTED_POSITION;

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    @Override
    public int getItemCount() {
        return feedList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it changes whenever items shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes a progress row, e.g. a null appended at the end while the next page
        // loads.
        int result = feedList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress rows need no binding, so only media cells are filled.
        if (holder instanceof UserReelsMediaViewHolder) {
            UserReelsMediaPOJO feed = feedList.get(position);
            UserReelsMediaViewHolder userReelsMediaViewHolder = (UserReelsMediaViewHolder) holder;
            // The bound position is written into this TextView; the click and checked-change
            // listeners parse it back to find their item, so it must be set before setChecked
            // below fires the listener.
            userReelsMediaViewHolder.tv_custom_row_user_reels_media_item_position.setText(position + "");
            userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_photo.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(feed.getImageUrl())
                    .into(userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_photo);
            // Download and selection state come from ReelsMediaActivity's list at this position,
            // not from feedList.
            if (!ReelsMediaActivity.userReelsMediaPOJOArrayList.get(position).isDownloaded()) {
                // In select mode the checkbox takes the place of the type icon.
                if (ReelsMediaActivity.SELECT_AND_DOWNLOAD_MODE) {
                    // Hiding Visible Button
                    userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setVisibility(View.GONE);
                    userReelsMediaViewHolder.cb_custom_row_user_reels_media_item_select_post.setVisibility(View.VISIBLE);
                    // setChecked fires onCheckedChanged, but that listener only changes the flag
                    // and count when they differ, so rebinding a cell does not count it twice.
                    if (ReelsMediaActivity.userReelsMediaPOJOArrayList.get(position).isSelected()) {
                        userReelsMediaViewHolder.cb_custom_row_user_reels_media_item_select_post.setChecked(true);
                    } else {
                        userReelsMediaViewHolder.cb_custom_row_user_reels_media_item_select_post.setChecked(false);
                    }
                } else {
                    // Visible Button
                    userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setVisibility(View.VISIBLE);
                    userReelsMediaViewHolder.cb_custom_row_user_reels_media_item_select_post.setVisibility(View.GONE);
                    // The type string picks the badge; any value other than "video" gets the image
                    // icon.
                    if (feed.getType().equals("video")) {
                        userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));

                    } else {
                        userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image));

                    }
                }
            } else {
                // Downloaded items always show the check icon and no checkbox, in either mode, so
                // they cannot be selected.
                userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setVisibility(View.VISIBLE);
                userReelsMediaViewHolder.cb_custom_row_user_reels_media_item_select_post.setVisibility(View.GONE);
                userReelsMediaViewHolder.imgv_custom_row_user_reels_media_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // The layout follows getItemViewType: media cell for items, progress row for nulls.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_row_user_reels_media_item, viewGroup, false);
            vh = new UserReelsMediaViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_row_progressbar_item, viewGroup, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    /**
     * Replaces the feed and context. Only the first call adds the scroll listener to the
     * RecyclerView.
     */
    public void setFeedList(ArrayList<UserReelsMediaPOJO> feedList, Context mContext) {
        this.feedList = feedList;
        this.mContext = mContext;
        // The listener is attached only if a GridLayoutManager is already set; otherwise a later
        // call can still attach it, since the flag stays false.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and last visible position 15, 20 <= 15 + 5 holds, so a load
                    // starts unless one is already running.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, which blocks further triggers
                        // until setLoaded is called.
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
     * Must be called after a requested page has been added, or the scroll listener will never
     * request another one.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holds the spinner shown for null entries.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Inner class so its listeners can reach feedList and mContext; views are looked up once and
     * reused across bindings.
     */
    public class UserReelsMediaViewHolder extends RecyclerView.ViewHolder {
        TextView tv_custom_row_user_reels_media_item_position;
        TextView tv_custom_row_user_reels_media_item_id;
        TextView tv_custom_row_user_reels_media_item_status;
        TextView tv_custom_row_user_reels_media_item_percent;
        TextView tv_custom_row_user_reels_media_item_path;
        TextView tv_custom_row_user_reels_media_item_url;
        TextView tv_custom_row_user_reels_media_item_name;
        ImageView imgv_custom_row_user_reels_media_item_photo;
        ProgressBar pb_custom_row_user_reels_media_item_progress_bar;
        ImageView imgv_custom_row_user_reels_media_item_type;
        CheckBox cb_custom_row_user_reels_media_item_select_post;

        public UserReelsMediaViewHolder(View itemView) {
            super(itemView);
            tv_custom_row_user_reels_media_item_position = itemView.findViewById(R.id.tv_custom_row_user_reels_media_item_position);
            tv_custom_row_user_reels_media_item_id = itemView.findViewById(R.id.tv_custom_row_user_reels_media_item_id);
            tv_custom_row_user_reels_media_item_percent = itemView.findViewById(R.id.tv_custom_row_user_reels_media_item_percent);
            tv_custom_row_user_reels_media_item_path = itemView.findViewById(R.id.tv_custom_row_user_reels_media_item_path);
            tv_custom_row_user_reels_media_item_url = itemView.findViewById(R.id.tv_custom_row_user_reels_media_item_url);
            imgv_custom_row_user_reels_media_item_photo = itemView.findViewById(R.id.imgv_custom_row_user_reels_media_item_photo);
            imgv_custom_row_user_reels_media_item_type = itemView.findViewById(R.id.imgv_custom_row_user_reels_media_item_type);
            cb_custom_row_user_reels_media_item_select_post = itemView.findViewById(R.id.cb_custom_row_user_reels_media_item_select_post);
            // Clicks resolve the item through the position text set during binding, not through
            // the holder's adapter position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_reels_media_item_position.getText().toString());
                    // In select mode a tap stands in for tapping the checkbox, except on
                    // downloaded items, which only show a toast.
                    if (ReelsMediaActivity.SELECT_AND_DOWNLOAD_MODE) {
                        if (ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION).isDownloaded()) {
                            TST.normal("Already Downloaded");
                        } else {
                            // performClick toggles the checkbox first, which fires
                            // onCheckedChanged and updates the count, and then runs its click
                            // listener, which posts the event.
                            cb_custom_row_user_reels_media_item_select_post.performClick();
                        }
                    } else {
                        // A video opens in the player only if the download record for its video
                        // URL exists and is completed; otherwise it falls through to the image
                        // screen with play and download buttons.
                        if (feedList.get(SELECTED_POSITION).getType().equals("video")) {
                            DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(feedList.get(SELECTED_POSITION).getVideoUrl());
                            boolean load_image = true;
                            if (downloadsTable != null) {
                                if (downloadsTable.isCompleted()) {
                                    load_image = false;
                                    Intent intent = new Intent(mContext, NewVideoPlayer2Activity.class);
                                    intent.putExtra("videofilename", downloadsTable.getPath());
                                    // -1 is passed as the post id, the same value used for the
                                    // image screens below.
                                    intent.putExtra("post_id", -1);
                                    mContext.startActivity(intent);
                                }
                            }
                            if (load_image) {
                                Intent intent = new Intent(mContext, SlideImagesActivity.class);
                                intent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                                intent.putExtra("post_id", -1);
                                intent.putExtra("CONTENT_TYPE", "USER_REELS_MEDIA");
                                intent.putExtra("SHOW_VIDEO_PLAY_BUTTON", true);
                                intent.putExtra("SHOW_DOWNLOAD_BUTTON", true);
                                // The selected item is handed over through a static field of
                                // SlideImagesActivity rather than in the intent, and is set just
                                // before the activity starts.
                                SlideImagesActivity.userReelsMediaPOJO = ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION);
                                mContext.startActivity(intent);
                            }
                        } else {
                            // Non-video items open the image screen with only the download button
                            // flag set.
                            Intent intent = new Intent(mContext, SlideImagesActivity.class);
                            intent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                            intent.putExtra("SHOW_DOWNLOAD_BUTTON", true);
                            intent.putExtra("CONTENT_TYPE", "USER_REELS_MEDIA");
                            SlideImagesActivity.userReelsMediaPOJO = ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            // Posts after the checkbox has already toggled, so subscribers see the updated
            // SELECTED_COUNT; setChecked during binding does not fire this listener.
            cb_custom_row_user_reels_media_item_select_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new SelectedCountChangedEvent());
                }
            });

            // Keeps the item's selected flag and SELECTED_COUNT in step: count 2 plus a newly
            // checked item gives 3, while a setChecked(true) on an item already selected leaves it
            // at 3.
            cb_custom_row_user_reels_media_item_select_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_reels_media_item_position.getText().toString());
                    if (b) {
                        if (!ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION).isSelected()) {
                            ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION).setSelected(true);
                            ReelsMediaActivity.SELECTED_COUNT = ReelsMediaActivity.SELECTED_COUNT + 1;
                        }
                    } else {
                        if (ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION).isSelected()) {
                            ReelsMediaActivity.userReelsMediaPOJOArrayList.get(SELECTED_POSITION).setSelected(false);
                            ReelsMediaActivity.SELECTED_COUNT = ReelsMediaActivity.SELECTED_COUNT - 1;
                        }
                    }
                }
            });
        }
    }
}
