/*
 * Shows the current account's saved collection as a three-column grid, drawn from the static list
 * MyCollectionActivity.userMyCollectionArrayList rather than from data held here. onCreateView
 * builds the grid and shows a progress state, and when the stored login flag is false it overlays
 * a login prompt; a successful login recreates the host activity so the view is built again.
 * EventBus is registered only between onStart and onStop. During that time a sticky
 * SendUserPostData hands over the list and a pagination flag, and reaching the end of the grid
 * posts LoadMoreUserMyCollectionEvent after two seconds while that flag is true.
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

import com.zalridex.videodownloaderinstagram.Adapters.UserMyCollectionAdapter;
import com.zalridex.videodownloaderinstagram.Events.EnableSelectAndDownloadMode;
import com.zalridex.videodownloaderinstagram.Events.LoadMoreUserMyCollectionEvent;
import com.zalridex.videodownloaderinstagram.Events.SendUserPostData;
import com.zalridex.videodownloaderinstagram.LoginActivity;
import com.zalridex.videodownloaderinstagram.MyCollectionActivity;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.GridSpacingItemDecoration;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;
import com.zalridex.videodownloaderinstagram.Utils.OnLoadMoreListener;
import com.zalridex.videodownloaderinstagram.Utils.SharePrefs;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.WrapContentLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserMyCollectionFragment extends BaseFragment {

    /**
     * Replaced by each SendUserPostData; while false, the load-more callback stops posting page
     * requests. Starts true, so a load-more that fires before any data arrives still posts.
     */
    private boolean PAGINATION = true;
    private boolean isVisibleToUser;

    private String searchString;
    private String NEXT_PAGE_URL = "";
    RecyclerView recyclerView;
    WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    UserMyCollectionAdapter userMyCollectionAdapter;
    ArrayListHandler arrayListHandler = new ArrayListHandler();
    protected Handler handler;
    View view;

    MrHelper mrHelper;
    private boolean REFRESH_NOW = false;

    private boolean source_file_delete = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, which runs before onCreateView, because onCreateView calls showView
        // on it straight away.
        mrHelper = new MrHelper(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_post, container, false);
        // Bound to the looper of the thread running onCreateView, which is the main thread, so the
        // delayed load-more runnable later touches the adapter on the UI thread.
        handler = new Handler(Looper.myLooper());
        setUpRecyclerView(view);

        REFRESH_NOW = true;
        // The progress state stays until onSendUserPostData switches to the list or to the empty
        // state.
        mrHelper.showView("progressbar", view);

        // When not logged in, the prompt is requested after the progress state, so it is the last
        // state asked for; its title is fixed text because no particular user is involved here.
        if (!SharePrefs.getInstance(getActivity()).getBoolean(SharePrefs.ISINSTALOGIN)) {
            mrHelper.showView("insta_login", view);
            ((TextView) view.findViewById(R.id.tv_global_insta_login_username)).setText("My Collection");

            view.findViewById(R.id.btn_global_insta_login_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1234 must match the check in onActivityResult, or the login
                    // result is ignored.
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
                // Recreating the activity rebuilds this fragment, so onCreateView reads the login
                // flag again and no longer shows the prompt once the flag is set.
                getActivity().recreate();
            }
        } else {
            // Any result other than RESULT_OK for this request, including the user backing out, is
            // reported as a failed login.
            if (requestCode == 1234) {
                TST.normal("LogIn Failed");
            }
        }
    }

    //setup recyclerview here
    private void setUpRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_downloads);
        // The spacing decoration is set for three columns, which must agree with the span count of
        // 3 in the GridLayoutManager below.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 3, false));

        registerForContextMenu(recyclerView);
        wrapContentLinearLayoutManager= new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));
        userMyCollectionAdapter = new UserMyCollectionAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(userMyCollectionAdapter);
        userMyCollectionAdapter.setFragmentManager(getParentFragmentManager());


        userMyCollectionAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The adapter calls this when the end of the grid is reached. The actual request
                // waits 2000 ms on the main handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        TST.normal("onLoadMoreListener" + PAGINATION);
                        if (PAGINATION) {
                            EventBus.getDefault().post(new LoadMoreUserMyCollectionEvent());
                        }
                        // Called whether or not an event was posted, so in both cases the adapter
                        // learns this load step has ended and can fire the listener again.
                        userMyCollectionAdapter.setLoaded();
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onStart() {
        Log.d("EVENTBUS", "Register ");
        // Registering makes EventBus deliver the latest sticky SendUserPostData at once, so data
        // posted before this fragment started is not missed.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("EVENTBUS", "Unregister");
        // Paired with the register call in onStart. The sticky data is not removed anywhere here,
        // so it is delivered again on the next onStart.
        EventBus.getDefault().unregister(this);
    }

    //event call for data receiving and notify adapter
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSendUserPostData(SendUserPostData sendUserPostData) {

        // Read before the list is shown, so the next load-more callback already knows whether more
        // pages exist.
        PAGINATION = sendUserPostData.isLoadMore();

        TST.log("Data Received : " + MyCollectionActivity.userMyCollectionArrayList.size());

        // The list comes from the activity's static field rather than from the event, so the
        // activity must update that field before posting.
        userMyCollectionAdapter.setFeedList(MyCollectionActivity.userMyCollectionArrayList, mActivity);
        userMyCollectionAdapter.notifyDataSetChanged();
        mrHelper.showView("recycler_view", view);

        // Checked after the list state is requested, so for an empty list the no-data state is the
        // last one requested.
        if (MyCollectionActivity.userMyCollectionArrayList.size() == 0) {
            Log.e("SHOW VIEW", "NO DATA FOUND");
            mrHelper.showView("no_data_found", view);
        }

    }

    //refresh the recyclerview when select and download mode is enabled
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onEnableSelectAndDownloadMode(EnableSelectAndDownloadMode enableSelectAndDownloadMode) {
        // The data itself is unchanged. Rebinding every cell lets each one redraw for the new
        // selection mode.
        userMyCollectionAdapter.notifyDataSetChanged();

    }

}
