/*
 * Fills a grid with one cell per UserPostPOJO, showing the post's user name and loading its image
 * URL into the cell with Glide. The list is held by reference, so the grid shows whatever the
 * caller's list holds at its next redraw. setFeedList only swaps that reference and leaves the
 * redraw to the caller.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.R;

import java.util.ArrayList;

public class MyCollectionGridViewAdapter extends BaseAdapter {

    /**
     * Glide requests started with this context follow its lifecycle.
     */
    Context context;

    LayoutInflater inflter;

    ArrayList<UserPostPOJO> myCollectionArrayList;

    public MyCollectionGridViewAdapter(Context applicationContext, ArrayList<UserPostPOJO> myCollectionArrayList) {
        this.context = applicationContext;
        this.myCollectionArrayList = myCollectionArrayList;
        inflter = (LayoutInflater.from(applicationContext));

    }

    @Override
    public int getCount() {
        return myCollectionArrayList.size();
    }

    /**
     * Items are reached only through the list: every position yields null here and id 0 below.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new cell is inflated for every position, ignoring any view passed in for reuse, and
        // the layout is given no parent.
        view = inflter.inflate(R.layout.custom_row_gridview_my_collection, null);
        final ImageView userImage = view.findViewById(R.id.iv_custom_row_gridview_user_image);
        TextView tv = view.findViewById(R.id.tv_custom_row_gridview_user_username);
        tv.setText(myCollectionArrayList.get(position).getUserName());
        Glide.with(context)
                .load(myCollectionArrayList.get(position).getImageUrl())
                .into(userImage);



        return view;
    }

    public void setFeedList(ArrayList<UserPostPOJO> myCollectionArrayList) {
        this.myCollectionArrayList = myCollectionArrayList;
    }
}
