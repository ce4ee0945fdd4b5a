/*
 * Shows a user's highlights in a RecyclerView: each non-null UserHighlightPOJO becomes a row with
 * its position, description and cover image, and each null entry becomes a progress row. Tapping a
 * row reads its position back and opens ReelsMediaActivity. The highlight id and title come from
 * UserActivity.userHighlightPOJOArrayList, not from this adapter's own list, so the two lists must
 * keep the same order. setFeedList swaps in a new list and context, and on its first call with a
 * grid layout it attaches a scroll listener. setLoaded and setOnLoadMoreListener only store state.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.POJO.UserHighlightPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.ReelsMediaActivity;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.CustomDialog;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class UserHighlightsAdapter extends RecyclerView.Adapter {

    /**
     * These fields are static, so every instance and any other class share them; a row click
     * writes SELECTED_POSITION.
     */
    public static String SELECTED_PATH;
    public static int SELECTED_ID;
    public static int SELECTED_POSITION;
    public static String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
    public static String[] mediaColumns = {MediaStore.Video.Media._ID};
    /**
     * These are the view type values returned by getItemViewType and checked in
     * onCreateViewHolder: 1 for a highlight row, 0 for the progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private CustomDialog customDeleteDialog;
    private Context mContext;
    private RecyclerView recyclerView;
    private boolean loading;
    private boolean scrollListenerAdded;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem, totalItemCount;
    private int visibleThreshold = 5;
    /**
     * The list is empty until setFeedList, so no rows show before then.
     */
    private ArrayList<UserHighlightPOJO> feedList = new ArrayList<>();
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private List<Integer> selectedPositions = new ArrayList<>();
    private String TYPE = "";
    private long old_downloaded = 0;


    public UserHighlightsAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        this.selectedPositions = new ArrayList<>();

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
        // The id is the position itself, so ids move whenever rows are inserted or removed ahead
        // of them.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row
        int result = feedList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        Log.d("POSITION NEXT", "position : " + position + " result : " + result);
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Progress rows need no data, so they are skipped.
        if (holder instanceof UserHighlightsViewHolder) {

            final UserHighlightPOJO feed = feedList.get(position);

            UserHighlightsViewHolder userHighlightsViewHolder = (UserHighlightsViewHolder) holder;

            // For example, the row at position 3 shows "3", and a later click on it parses 3 back
            // and uses it as the index.
            userHighlightsViewHolder.tv_custom_row_user_highlight_item_position.setText("" + position);

            // A null description prints as "null" through the string concatenation.
            userHighlightsViewHolder.tv_custom_row_user_highlight_item_username.setText("" + feed.getDescription());

            userHighlightsViewHolder.imgv_custom_row_user_highlight_item_photo.setVisibility(View.VISIBLE);

            Glide.with(mContext)
                    .load(feed.getImageUrl())
                    .into(userHighlightsViewHolder.imgv_custom_row_user_highlight_item_photo);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {

            // Passing the parent with attach set to false gives the row the RecyclerView's layout
            // parameters without adding it; the RecyclerView attaches it itself.
            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_row_user_highlight_item, parent, false);

            vh = new UserHighlightsViewHolder(contactView);
        } else {

            View contactView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_row_progressbar_item, parent, false);

            vh = new ProgressViewHolder(contactView);
        }


        return vh;

    }

    /**
     * Replaces both the list and the context used for Glide and for starting activities. Only the
     * first call adds the scroll listener.
     */
    public void setFeedList(ArrayList<UserHighlightPOJO> feedList, final Context context) {
        this.feedList = feedList;
        this.mContext = context;
        // If the layout manager is not a GridLayoutManager, the flag stays false and a later call
        // tries again.
        if (!scrollListenerAdded && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            // The flag stops repeated calls from stacking extra scroll listeners.
            scrollListenerAdded = true;
        }
        // The new list may differ in size, so the whole data set is reported changed.
        notifyDataSetChanged();
    }

    public void setFragmentManager(FragmentManager fragment) {

        this.fragmentManager = fragment;

    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * This holder is static because it needs nothing from the adapter instance.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * This holder is not static, since its click handler uses the adapter's current mContext.
     */
    public class UserHighlightsViewHolder extends RecyclerView.ViewHolder {


        TextView tv_custom_row_user_highlight_item_position;

        TextView tv_custom_row_user_highlight_item_id;

        TextView tv_custom_row_user_highlight_item_username;

        ImageView imgv_custom_row_user_highlight_item_photo;


        public UserHighlightsViewHolder(View itemView) {

            super(itemView);

            tv_custom_row_user_highlight_item_position = (TextView) itemView.findViewById(R.id.tv_custom_row_user_highlight_item_position);

            tv_custom_row_user_highlight_item_id = (TextView) itemView.findViewById(R.id.tv_custom_row_user_highlight_item_id);

            tv_custom_row_user_highlight_item_username = (TextView) itemView.findViewById(R.id.tv_custom_row_user_highlight_username);

            imgv_custom_row_user_highlight_item_photo = (ImageView) itemView.findViewById(R.id.imgv_custom_row_user_highlight_item_photo);

            // The listener is set once, when the holder is created. It reads the label at click
            // time, so it follows whichever item the holder was last bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View view) {

                    // The row's position is read back from its hidden position label
                    SELECTED_POSITION = Integer.parseInt(tv_custom_row_user_highlight_item_position.getText().toString());

                    // The parsed index is used on UserActivity's list, so that list must hold at
                    // least as many entries as this adapter shows.
                    String SELECTED_HIGHLIGHT_ID = UserActivity.userHighlightPOJOArrayList.get(SELECTED_POSITION).getHighlightId();

                    Intent intent = new Intent(mContext, ReelsMediaActivity.class);

                    intent.putExtra("SELECTED_HIGHLIGHT_ID", SELECTED_HIGHLIGHT_ID);

                    intent.putExtra("TITLE",UserActivity.userHighlightPOJOArrayList.get(SELECTED_POSITION).getDescription());

                    // This uses the context last given to setFeedList or the constructor.
                    mContext.startActivity(intent);





                }
            });


        }

    }

}
