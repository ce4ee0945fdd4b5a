/*
 * Shows a user's reels media in a three-column grid, drawn from the static list
 * ReelsMediaActivity.userReelsMediaPOJOArrayList, with its own fragment_user_reels_media layout.
 * When the stored login flag is false, onCreateView overlays a login prompt filled from
 * UserActivity.SELECTED_USER, and a successful login recreates the host activity. EventBus is
 * registered only between onStart and onStop. During that time a sticky SendReelsMediaEvent
 * refreshes the grid, and reaching its end posts LoadMoreUserPostsEvent after two seconds. A
 * sticky NotifyDataSetChangedEvent named "UserReelsMediaFragment" refreshes the grid and is then
 * removed from the bus.
 */
package com.zalridex.videodownloaderinstagram.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.Adapters.UserReelsMediaAdapter;
import com.zalridex.videodownloaderinstagram.Events.EnableSelectAndDownloadMode;
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserPostsEvent;
import com.zalridex.videodownloaderinstagram.Events.NotifyDataSetChangedEvent;
import com.zalridex.videodownloaderinstagram.Events.SendReelsMediaEvent;
import com.zalridex.videodownloaderinstagram.Extractor.SmartStoriesExtractor;
import com.zalridex.videodownloaderinstagram.LoginActivity;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.ReelsMediaActivity;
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

public class UserReelsMediaFragment extends BaseFragment {

    /**
     * Nothing in this class assigns this after its initial true, so every load-more callback posts
     * a request.
     */
    private boolean PAGINATION = true;
    private boolean isVisibleToUser;

    private String searchString;
    private String NEXT_PAGE_URL = "";
    RecyclerView recyclerView;
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    UserReelsMediaAdapter userReelsMediaAdapter;
    ArrayListHandler arrayListHandler = new ArrayListHandler();
    protected Handler handler;
    View view;

    MrHelper mrHelper;
    Handler timerHandler;
    private boolean REFRESH_NOW = false;

    private boolean source_file_delete = false;

    SmartStoriesExtractor smartStoriesExtractor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, ahead of onCreateView, which calls showView on it straight away.
        mrHelper = new MrHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_reels_media, container, false);
        // Bound to the main thread's looper, since onCreateView runs there, so the delayed
        // load-more step updates the adapter on the UI thread.
        handler = new Handler(Looper.myLooper());
        setUpRecyclerView(view);

        REFRESH_NOW = true;
        // This progress state stays until onSendReelsMediaEvent replaces it with the list or the
        // empty state.
        mrHelper.showView("progressbar", view);
        // The prompt is filled from UserActivity.SELECTED_USER, so that field must be set before
        // this view is created while logged out.
        if (!SharePrefs.getInstance(getActivity()).getBoolean(SharePrefs.ISINSTALOGIN)) {
            mrHelper.showView("insta_login", view);
            Glide.with(getActivity())
                    .load(UserActivity.SELECTED_USER.getProfilePicUrl())
                    .into((CircleImageView) view.findViewById(R.id.ci_global_insta_login_user_image));
            ((TextView) view.findViewById(R.id.tv_global_insta_login_username)).setText(UserActivity.SELECTED_USER.getUserName());

            view.findViewById(R.id.btn_global_insta_login_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1234 must match the check in onActivityResult.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1234);
                }
            });
        }

        return view;
    }

    //handle login events, if user have successfully logged in, recreate the activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1234) {
                TST.normal("Logged In");
                // Recreating the activity rebuilds this fragment, so the login flag is read again
                // and the prompt is no longer shown once the flag is set.
                getActivity().recreate();
            }
        } else {
            // Any result other than RESULT_OK for this request is reported as a failed login.
            if (requestCode == 1234) {
                TST.normal("LogIn Failed");
            }
        }
    }

    //setup recyclerview here
    private void setUpRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_downloads);
        // Spacing is set for three columns, which must match the span count of 3 given to the
        // GridLayoutManager below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));

        registerForContextMenu(recyclerView);
        wrapContentLinearLayoutManager= new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        userReelsMediaAdapter = new UserReelsMediaAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(userReelsMediaAdapter);
        userReelsMediaAdapter.setFragmentManager(getParentFragmentManager());


        userReelsMediaAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Invoked by the adapter when the grid end is reached. The request waits 2000 ms
                // on the main handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        TST.normal("onLoadMoreListener" + PAGINATION);
                        if (PAGINATION) {
                            // This is the same event type that UserPostFragment posts, so a
                            // subscriber to it cannot tell which grid asked for more.
                            EventBus.getDefault().post(new LoadMoreUserPostsEvent());
                        }
                        // Reached whether or not an event was posted, so the adapter can trigger
                        // the listener again later.
                        userReelsMediaAdapter.setLoaded();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onStart() {
        Log.d("EVENTBUS", "Register ");
        // On registration, the latest sticky SendReelsMediaEvent and NotifyDataSetChangedEvent are
        // delivered at once, so data posted before this fragment started is still shown.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("EVENTBUS", "Unregister");
        // Paired with the register call in onStart. The sticky media event is not removed here, so
        // it is redelivered on every later onStart.
        EventBus.getDefault().unregister(this);
    }

    //event call for data receiving and notify adapter
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSendReelsMediaEvent(SendReelsMediaEvent sendReelsMediaEvent) {

        // The event carries nothing that is read here; the list comes from ReelsMediaActivity's
        // static field, which must be filled before posting.
        TST.log("Data Received : " + ReelsMediaActivity.userReelsMediaPOJOArrayList.size());

        // Setting the list and notifying together makes the grid rebind against the current
        // contents of the static list.
        userReelsMediaAdapter.setFeedList(ReelsMediaActivity.userReelsMediaPOJOArrayList, mActivity);
        userReelsMediaAdapter.notifyDataSetChanged();
        mrHelper.showView("recycler_view", view);

        // Checked after the list state is requested, so for an empty list the no-data state is the
        // last one asked for.
        if (ReelsMediaActivity.userReelsMediaPOJOArrayList.size() == 0) {
            Log.e("SHOW VIEW", "NO DATA FOUND");
            mrHelper.showView("no_data_found", view);
        }

    }

    //refresh the recyclerview when select and download mode is enabled
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEnableSelectAndDownloadMode(EnableSelectAndDownloadMode enableSelectAndDownloadMode) {
        // The data is unchanged; rebinding every cell lets each one redraw for the new selection
        // mode.
        userReelsMediaAdapter.notifyDataSetChanged();

    }

    //refresh the adapter when a sticky notify event targets this fragment
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNotifyDataSetChanged(NotifyDataSetChangedEvent notifyDataSetChangedEvent) {
        // Events carrying another fragment's name are ignored here and stay on the bus for their
        // own target.
        if (notifyDataSetChangedEvent.getName().equals("UserReelsMediaFragment")) {
            userReelsMediaAdapter.notifyDataSetChanged();
            // Removed after handling, so this refresh is not repeated when the fragment registers
            // again in onStart.
            EventBus.getDefault().removeStickyEvent(notifyDataSetChangedEvent);
        }
    }

}
