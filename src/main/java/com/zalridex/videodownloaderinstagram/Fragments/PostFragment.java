/*
 * Lists every stored post newest first through a PostAdapter over postTableArrayList, opens a
 * tapped post in a player or image viewer, and handles select-all, selection-count and bulk-delete
 * events. getAllPosts refills that same list in place, so a notify on the adapter is enough to
 * show a reload. onCreateView must capture the action bar, because the event handlers set its
 * title and events arrive only after onStart registers the fragment.
 */
package com.zalridex.videodownloaderinstagram.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zalridex.videodownloaderinstagram.Adapters.PostAdapter;
import com.zalridex.videodownloaderinstagram.Events.IncreaseDeleteSelectedCount;
import com.zalridex.videodownloaderinstagram.Events.PerformDeleteMultipleItems;
import com.zalridex.videodownloaderinstagram.Events.RefreshListEvent;
import com.zalridex.videodownloaderinstagram.Events.SelectAllToDelete;
import com.zalridex.videodownloaderinstagram.MainActivity;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.Models.PostTable;
import com.zalridex.videodownloaderinstagram.NewVideoPlayer2Activity;
import com.zalridex.videodownloaderinstagram.POJO.PostPOJO;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.SlideImagesActivity;
import com.zalridex.videodownloaderinstagram.Utils.DatabaseHelper;
import com.zalridex.videodownloaderinstagram.Utils.TST;
import com.zalridex.videodownloaderinstagram.Utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class PostFragment extends Fragment {
    private ArrayList<PostPOJO> postTableArrayList;
    private RecyclerView recyclerView;
    private PostAdapter postAdapter;
    private WrapContentLinearLayoutManager wrapContentLinearLayoutManager;
    private View view;
    /**
     * Action bar captured in onCreateView; every selection handler writes its title.
     */
    private ActionBar actionBar;

    public PostFragment() {
        //Required Empty Public Constructor
    }

    /**
     * Reverses the query result so the last stored row comes first. Each call refills
     * postTableArrayList in place, as the adapter shows that same list.
     */
    private void getAllPosts() {
        List<PostTable> posts = LitePal.findAll(PostTable.class);
        Collections.reverse(posts);
        postTableArrayList.clear();
        for (int i = 0; i < posts.size(); i++) {
            PostPOJO post = posts.get(i).toPostPOJO();
            postTableArrayList.add(post);
        }
    }

    /**
     * Puts postTableArrayList into a new PostAdapter and installs the child-view and item click
     * listeners.
     */
    private void setUpRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.rv_posts);
        registerForContextMenu(recyclerView);
        wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        postAdapter = new PostAdapter(postTableArrayList);
        postAdapter.setContext(getActivity());
        recyclerView.setAdapter(postAdapter);
        postAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The delete checkbox click only shows a toast and a log entry; it does not change
                // the row's delete mark.
                if (view.getId() == R.id.cb_custom_row_post_item_delete) {
                    TST.normal("Clicked");
                }
                TST.log("clicked");
            }
        });

        postAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A post with exactly one file opens according to that file's type: "video" opens
                // the player with its path, anything else opens the image viewer. A post with
                // several files always opens the image viewer by post id.
                PostPOJO postPOJO = postTableArrayList.get(position);
                if (postPOJO.getFilesCount() == 1) {
                    DownloadsTable downloadsTable = DatabaseHelper.getSingleDownloadItem(postPOJO.getId());
                    if (downloadsTable.getType().equals("video")) {
                        Intent openVideoPlayer2Activity = new Intent(getActivity(), NewVideoPlayer2Activity.class);
                        openVideoPlayer2Activity.putExtra("videofilename", downloadsTable.getPath());
                        getActivity().startActivity(openVideoPlayer2Activity);
                    } else {
                        Intent slideImagesActivity = new Intent(getActivity(), SlideImagesActivity.class);
                        slideImagesActivity.putExtra("post_id", postPOJO.getId());
                        getActivity().startActivity(slideImagesActivity);
                    }
                } else {
                    Intent slideImagesActivity = new Intent(getActivity(), SlideImagesActivity.class);
                    slideImagesActivity.putExtra("post_id", postPOJO.getId());
                    getActivity().startActivity(slideImagesActivity);
                }
            }
        });
    }

    /**
     * Recounts all marked rows and always writes "N Selected" to the title, unlike the downloads
     * list, which writes it only in delete mode.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void increaseDeleteSelectedCount(IncreaseDeleteSelectedCount increaseDeleteSelectedCount) {
        int count = 0;
        for (PostPOJO post : postTableArrayList) {
            if (post.isDelete()) {
                count++;
                TST.log("Increase " + count);
            }
        }
        DELETE_SELECTED_COUNT = count;
        actionBar.setTitle(count + " Selected");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_post, container, false);
        // The list must exist before getAllPosts fills it and before setUpRecyclerView hands it to
        // the adapter.
        postTableArrayList = new ArrayList<>();
        getAllPosts();
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        setUpRecyclerView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("EVENTBUS", "Unregister");
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void performDeleteMultipleItems(PerformDeleteMultipleItems performDeleteMultipleItems) {
        TST.normal("Event Received : performDeleteMultipleItems");
        for (PostPOJO postPOJO : postTableArrayList) {
            if (postPOJO.isDelete()) {
                List<DownloadsTable> downloadsTables = LitePal.where("postId = ?", postPOJO.getId() + "").find(DownloadsTable.class);
                Log.e("PPPPP", downloadsTables.size() + "");
                for (int i = 0; i < downloadsTables.size(); i++) {
                    LitePal.deleteAll(DownloadsTable.class, "id = ?", downloadsTables.get(i).getId() + "");
                }
                // Re-reads the rows for the post after the deletes and logs how many remain.
                downloadsTables = LitePal.where("postId = ?", postPOJO.getId() + "").find(DownloadsTable.class);
                Log.e("PPPPP", downloadsTables.size() + "");
                LitePal.deleteAll(PostTable.class, "id = ?", postPOJO.getId() + "");
            }
        }
        // Reloads the list in place from the database and redraws every row.
        getAllPosts();
        postAdapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void refreshList(RefreshListEvent refreshListEvent) {
        TST.normal("Event Received");
        postAdapter.notifyDataSetChanged();
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void selectAllToDelete(SelectAllToDelete selectAllToDelete) {
        // Flips the shared flag and applies it to every row, including unfinished posts. Example:
        // with 5 rows the title becomes "5 Selected", and the next event turns it to "0 Selected".
        MainActivity.SELECT_ALL_TO_DELETE = !MainActivity.SELECT_ALL_TO_DELETE;
        for (int i = 0; i < postTableArrayList.size(); i++) {
            postTableArrayList.get(i).setDelete(MainActivity.SELECT_ALL_TO_DELETE);
        }
        if (MainActivity.SELECT_ALL_TO_DELETE) {
            DELETE_SELECTED_COUNT = postTableArrayList.size();
        } else {
            DELETE_SELECTED_COUNT = 0;
        }
        actionBar.setTitle(DELETE_SELECTED_COUNT + " Selected");
        postAdapter.notifyDataSetChanged();
    }

    /**
     * Class-wide count written by the selection handlers here, shared by every instance of this
     * fragment.
     */
    public static int DELETE_SELECTED_COUNT = 0;
}
