/*
 * Shows a user's story items in a grid RecyclerView, one cell per item, with a progress-spinner
 * cell for each null entry in the list. Rendering reads the image URL and type from the adapter's
 * own feedList, but the downloaded and selected flags from the static
 * UserActivity.userStoryPOJOArrayList, so both lists must hold the same items at the same
 * positions. Paging runs through a scroll listener that calls onLoadMore once, then stays quiet
 * until setLoaded is called. Taps either toggle selection, which updates the shared
 * UserActivity.SELECTED_COUNT, or open a viewer activity, depending on
 * UserActivity.SELECT_AND_DOWNLOAD_MODE.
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
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.TST;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UserStoriesAdapter extends RecyclerView.Adapter {

    /**
     * Static, so the last tapped or toggled position is shared by every instance of this adapter;
     * the click and check listeners overwrite it with the position parsed from the row's position
     * label.
     */
    public static int SELECTED_POSITION = 0;
    public static int SELECTED_ID = 0;
    public static String SELECTED_PATH;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than VIEW_ITEM inflates the progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};
    private OnLoadMoreListener onLoadMoreListener;
    private FragmentManager fragmentManager;

    /**
     * Number of items before the end at which the next page is requested; see the example in
     * onScrolled.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment onLoadMore is fired until the owner calls setLoaded, which keeps one
     * scroll gesture from firing several page requests.
     */
    private boolean loading;
    /**
     * Keeps repeated setFeedList calls from stacking extra scroll listeners on the same
     * RecyclerView.
     */
    private boolean scrollListenerAdded;
    private Context mContext;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * Replaced by reference in setFeedList, so later changes the caller makes to that list are
     * seen here once a notify call is made.
     */
    private ArrayList<UserStoryPOJO> feedList = new ArrayList<>();
    private List<Integer> selectedPositions = new ArrayList<>();

    private CustomDialog customDeleteDialog;

    private long old_downloaded = 0;
    private String TYPE = "";


    public UserStoriesAdapter(Context context, RecyclerView recyclerView) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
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
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder for a page that is loading, and it becomes a spinner row
        // instead of a story cell.
        int result = feedList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Progress rows have nothing to bind, so only story cells are filled in.
        if (holder instanceof UserStoryViewHolder) {
            UserStoryPOJO userStoryPOJO = feedList.get(position);
            final UserStoryViewHolder userStoryViewHolder = (UserStoryViewHolder) holder;

            // The row's own position is written into a label that the click and check listeners
            // parse back. It must be set before setChecked below, because setChecked can fire
            // onCheckedChanged at once, and that listener reads this label.
            userStoryViewHolder.tv_custom_row_user_story_item_position.setText("" + position);

            userStoryViewHolder.imgv_custom_row_user_story_item_photo.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(userStoryPOJO.getImageUrl())
                    .into(userStoryViewHolder.imgv_custom_row_user_story_item_photo);

            // An item already downloaded always shows the check icon and never the checkbox,
            // whatever the mode.
            if (!UserActivity.userStoryPOJOArrayList.get(position).isDownloaded()) {
                if (UserActivity.SELECT_AND_DOWNLOAD_MODE) {
                    userStoryViewHolder.imgv_custom_row_user_story_item_type.setVisibility(View.GONE);
                    userStoryViewHolder.cb_custom_row_user_story_item_select_post.setVisibility(View.VISIBLE);

                    // Restores the checkbox from the model because views are recycled. The
                    // resulting onCheckedChanged call leaves SELECTED_COUNT unchanged, since the
                    // model already matches the new state.
                    if (UserActivity.userStoryPOJOArrayList.get(position).isSelected()) {
                        userStoryViewHolder.cb_custom_row_user_story_item_select_post.setChecked(true);
                    } else {
                        userStoryViewHolder.cb_custom_row_user_story_item_select_post.setChecked(false);
                    }
                } else {
                    userStoryViewHolder.imgv_custom_row_user_story_item_type.setVisibility(View.VISIBLE);
                    userStoryViewHolder.cb_custom_row_user_story_item_select_post.setVisibility(View.GONE);

                    // Any type other than exactly "video" gets the image icon.
                    if (userStoryPOJO.getType().equals("video")) {
                        userStoryViewHolder.imgv_custom_row_user_story_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_video));
                    } else {
                        userStoryViewHolder.imgv_custom_row_user_story_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_image));
                    }
                }
            } else {
                userStoryViewHolder.imgv_custom_row_user_story_item_type.setVisibility(View.VISIBLE);
                userStoryViewHolder.cb_custom_row_user_story_item_select_post.setVisibility(View.GONE);
                userStoryViewHolder.imgv_custom_row_user_story_item_type.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_check));
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_user_story_item, parent, false);
            viewHolder = new UserStoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_row_progressbar_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    public void setFeedList(ArrayList<UserStoryPOJO> feedList, final Context context) {
        // The caller's list is kept as is, not copied.
        this.feedList = feedList;
        mContext = context;

        // The scroll listener is only attached if a GridLayoutManager is already set when this is
        // first called; otherwise a later call can still attach it.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = gridLayoutManager.getItemCount();
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                    // triggers a load; at position 14, 20 <= 19 is false and nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached

                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so paging stays blocked until
                        // setLoaded is called.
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
     * Must be called after each page arrives, or no further onLoadMore calls will happen.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMore) {
        this.onLoadMoreListener = onLoadMore;
    }

    public class UserStoryViewHolder extends RecyclerView.ViewHolder {
        TextView tv_custom_row_user_story_item_position, tv_custom_row_user_story_item_name, tv_custom_row_user_story_item_status, tv_custom_row_user_story_item_id, tv_custom_row_user_story_item_percent, tv_custom_row_user_story_item_path, tv_custom_row_user_story_item_url;
        ImageView imgv_custom_row_user_story_item_photo, imgv_custom_row_user_story_item_type;
        CheckBox cb_custom_row_user_story_item_select_post;
        ProgressBar pb_custom_row_user_story_item_progress_bar;

        public UserStoryViewHolder(View itemView) {
            super(itemView);

            tv_custom_row_user_story_item_position = itemView.findViewById(R.id.tv_custom_row_user_story_item_position);
            tv_custom_row_user_story_item_id = itemView.findViewById(R.id.tv_custom_row_user_story_item_id);
            tv_custom_row_user_story_item_percent = itemView.findViewById(R.id.tv_custom_row_user_story_item_percent);
            tv_custom_row_user_story_item_path = itemView.findViewById(R.id.tv_custom_row_user_story_item_path);
            tv_custom_row_user_story_item_url = itemView.findViewById(R.id.tv_custom_row_user_story_item_url);
            imgv_custom_row_user_story_item_photo = itemView.findViewById(R.id.imgv_custom_row_user_story_item_photo);
            imgv_custom_row_user_story_item_type = itemView.findViewById(R.id.imgv_custom_row_user_story_item_type);
            cb_custom_row_user_story_item_select_post = itemView.findViewById(R.id.cb_custom_row_user_story_item_select_post);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder can be reused for other positions, so the position comes from the
                    // label set in onBindViewHolder rather than from a field fixed at creation.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_story_item_position.getText().toString());

                    if (UserActivity.SELECT_AND_DOWNLOAD_MODE) {
                        // The check uses the UserActivity list, not feedList, so the two must
                        // agree at this position.
                        if (UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION).isDownloaded()) {
                            TST.normal("Already Downloaded");
                        } else {
                            // Tapping the cell toggles the checkbox through performClick, so
                            // onCheckedChanged updates the count and the checkbox's click listener
                            // posts the count event, just as a direct tap on the box would.
                            cb_custom_row_user_story_item_select_post.performClick();
                        }
                    } else {
                        boolean load_image = true;

                        // For a video, a completed download for its URL opens the local file in
                        // the player. In every other case load_image stays true and the slide view
                        // opens with a play button instead.
                        if (feedList.get(SELECTED_POSITION).getType().equals("video")) {
                            // The download record is looked up by the video URL; no record, or a
                            // record that is not completed, falls through to the slide view.
                            DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(feedList.get(SELECTED_POSITION).getVideoUrl());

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
                                intent.putExtra("CONTENT_TYPE", "USER_STORY");
                                intent.putExtra("SHOW_VIDEO_PLAY_BUTTON", true);
                                intent.putExtra("SHOW_DOWNLOAD_BUTTON", true);
                                // The item is passed to SlideImagesActivity through a static
                                // field, set just before the activity starts, rather than as an
                                // intent extra.
                                SlideImagesActivity.userStoryPOJO = UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION);
                                mContext.startActivity(intent);
                            }
                        } else {
                            // Image items open the slide view without the video play button and
                            // without the post_id extra that the video branch sends.
                            Intent intent = new Intent(mContext, SlideImagesActivity.class);
                            intent.putExtra("image_url", feedList.get(SELECTED_POSITION).getImageUrl());
                            intent.putExtra("SHOW_DOWNLOAD_BUTTON", true);
                            intent.putExtra("CONTENT_TYPE", "USER_STORY");
                            SlideImagesActivity.userStoryPOJO = UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            cb_custom_row_user_story_item_select_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posted on every tap of the box. By then onCheckedChanged has already changed
                    // SELECTED_COUNT, so subscribers see the updated count.
                    EventBus.getDefault().post(new SelectedCountChangedEvent());
                }
            });

            cb_custom_row_user_story_item_select_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The position is parsed from the label again because this listener also fires
                    // during binding, through setChecked, and not only on user taps.
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_story_item_position.getText().toString());

                    if (isChecked) {
                        // Guarding on the model's current flag makes the count change only on a
                        // real transition. Checking an item that is already selected, for example
                        // during a rebind, leaves SELECTED_COUNT unchanged.
                        if (!UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION).isSelected()) {
                            UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION).setSelected(true);
                            UserActivity.SELECTED_COUNT = UserActivity.SELECTED_COUNT + 1;
                        }
                    } else {
                        // Same guard for unchecking: SELECTED_COUNT drops by one only if the item
                        // was selected, so it cannot be lowered twice for one item.
                        if (UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION).isSelected()) {
                            UserActivity.userStoryPOJOArrayList.get(SELECTED_POSITION).setSelected(false);
                            UserActivity.SELECTED_COUNT = UserActivity.SELECTED_COUNT - 1;
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder for the placeholder row shown for null entries, which carries no data to bind.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar1);
        }
    }
}
