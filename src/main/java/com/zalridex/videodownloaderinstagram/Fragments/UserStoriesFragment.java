/*
 * Shows the selected user's stories in a three-column grid and their highlights in a horizontal
 * row, both drawn from lists held statically on UserActivity. Data arrives only through EventBus:
 * SendUserPostData refreshes the story grid and records whether another page may be requested, and
 * SendHighlightsEvent refreshes the highlights row. When the grid reaches its end, a
 * LoadMoreUserPostsEvent is posted after a two-second delay if paging is still allowed. The
 * subscription lives from onStart to onStop, and onStart always follows onCreateView, so both
 * adapters exist before any handler runs.
 */
package com.zalridex.videodownloaderinstagram.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.Adapters.UserHighlightsAdapter;
import com.zalridex.videodownloaderinstagram.Adapters.UserStoriesAdapter;
import com.zalridex.videodownloaderinstagram.Events.EnableSelectAndDownloadMode;
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserPostsEvent;
import com.zalridex.videodownloaderinstagram.Events.NotifyDataSetChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SendHighlightsEvent;
import com.zalridex.videodownloaderinstagram.Events.SendUserPostData;
import com.zalridex.videodownloaderinstagram.Extractor.SmartStoriesExtractor;
import com.zalridex.videodownloaderinstagram.LoginActivity;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.UserActivity;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.GridSpacingItemDecoration;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.WrapContentLinearLayoutManager;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserStoriesFragment extends BaseFragment {

    RecyclerView recyclerView, highlightsRecyclerView;
    UserStoriesAdapter userStoriesAdapter;
    Handler timerHandler;
    View view;
    protected Handler handler;
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    /**
     * Starts true so the first load-more request can fire before any data event has arrived, and
     * is then overwritten by each SendUserPostData.
     */
    private boolean PAGINATION = true;
    private String NEXT_PAGE_URL = "";
    private boolean REFRESH_NOW = false;
    private boolean source_file_delete = false;
    private boolean isVisibleToUser;
    ArrayListHandler arrayListHandler = new ArrayListHandler();
    private String searchString;
    private UserHighlightsAdapter userHighlightsAdapter;

    SmartStoriesExtractor smartStoriesExtractor;

    public UserStoriesFragment() {
    }

    /**
     * Builds both lists. The highlights list is a one-span GridLayoutManager turned horizontal, so
     * it lays out as a single scrolling row. Stories use a three-column grid with spacing
     * decoration. The load-more callback relies on handler, which onCreateView creates just before
     * calling this method.
     */
    private void setUpRecyclerView (View view) {
        highlightsRecyclerView = view.findViewById(R.id.rv_highlights);
        GridLayoutManager highlightremanger = new GridLayoutManager(getActivity(), 1);
        highlightsRecyclerView.setLayoutManager(highlightremanger);
        highlightsRecyclerView.setNestedScrollingEnabled(false);
        highlightremanger.setOrientation(RecyclerView.HORIZONTAL);

        userHighlightsAdapter = new UserHighlightsAdapter(getActivity(), highlightsRecyclerView);
        highlightsRecyclerView.setAdapter(userHighlightsAdapter);
        userHighlightsAdapter.setFragmentManager(getParentFragmentManager());

        recyclerView = view.findViewById(R.id.rv_downloads);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));
        registerForContextMenu(recyclerView);
        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        userStoriesAdapter = new UserStoriesAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(userStoriesAdapter);
        userStoriesAdapter.setFragmentManager(getParentFragmentManager());
        userStoriesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // setLoaded runs whether or not an event is posted, so the adapter can ask again
                // on a later scroll even when paging has stopped.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TST.normal("Loading more...");
                        TST.log("onLoadMoreListener" + PAGINATION);
                        if (PAGINATION)
                            EventBus.getDefault().post(new LoadMoreUserPostsEvent());
                        userStoriesAdapter.setLoaded();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Created in onCreate, so it is ready by the time onCreateView uses it to switch the visible
     * state view by name.
     */
    MrHelper mrHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mrHelper = new MrHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_stories, container, false);

        // Ties the delayed load-more work to the looper of the thread inflating the view.
        handler = new Handler(Looper.myLooper());
        setUpRecyclerView(view);
        REFRESH_NOW = true;

        // The progress view stays up until onSendUserPostData switches to the list or to the empty
        // state.
        mrHelper.showView("progressbar", view);

        // Without a stored login flag, the login prompt is shown with the selected user's picture
        // and name, so UserActivity.SELECTED_USER must already be set; the button opens
        // LoginActivity.
        if (!SharePrefs.getInstance(getActivity()).getBoolean(SharePrefs.ISINSTALOGIN)){
            mrHelper.showView("insta_login", view);
            Glide.with(getActivity()).load(UserActivity.SELECTED_USER.getProfilePicUrl()).into((CircleImageView) view.findViewById(R.id.ci_global_insta_login_user_image));
            ((TextView) view.findViewById(R.id.tv_global_insta_login_username)).setText(UserActivity.SELECTED_USER.getUserName());

            view.findViewById(R.id.btn_global_insta_login_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        }

        return view;
    }

    /**
     * Not sticky, so it is delivered only while the fragment is registered between onStart and
     * onStop.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEnableSelectAndDownloadMode(EnableSelectAndDownloadMode ignored) {
        userStoriesAdapter.notifyDataSetChanged();
    }

    /**
     * The sticky event is removed only when its name matches this fragment; events meant for other
     * subscribers stay sticky. For example, a name of "UserHighlightsFragment" is ignored and left
     * in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotifyDataSetChanged(NotifyDataSetChangedEvent event) {
        if (event.getName().equals("UserStoriesFragment")) {
            userStoriesAdapter.notifyDataSetChanged();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Sticky and never removed here, so on every onStart the last posted event is delivered again
     * and the row is rebuilt from the current highlights list. The row is hidden when that list is
     * empty.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSendHighlightsEvent(SendHighlightsEvent ignored) {
        userHighlightsAdapter.setFeedList(UserActivity.userHighlightPOJOArrayList, mActivity);
        userHighlightsAdapter.notifyDataSetChanged();
        if (UserActivity.userHighlightPOJOArrayList.size() > 0)
            highlightsRecyclerView.setVisibility(View.VISIBLE);
        else
            highlightsRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Stores the event's load-more flag, which gates the next LoadMoreUserPostsEvent. The list
     * view is shown first and replaced by the empty state when the list has no items. Because the
     * event stays sticky, each restart redraws the grid from the current list.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSendUserPostData(SendUserPostData event) {
        PAGINATION = event.isLoadMore();
        TST.log("Data Received : " + UserActivity.userStoryPOJOArrayList.size());
        userStoriesAdapter.setFeedList(UserActivity.userStoryPOJOArrayList, mActivity);
        userStoriesAdapter.notifyDataSetChanged();
        mrHelper.showView("recycler_view", view);

        if (UserActivity.userStoryPOJOArrayList.size() == 0) {
            Log.e("SHOW VIEW", "NO DATA FOUND");
            mrHelper.showView("no_data_found", view);
        }
    }

    @Override
    public void onStart() {
        Log.d("EVENTBUS", "Register ");
        // Registering delivers any sticky events already posted, so the handlers run here against
        // views built in onCreateView.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("EVENTBUS", "Unregister");
        // Events posted while stopped are missed unless they are sticky.
        EventBus.getDefault().unregister(this);
    }

}
