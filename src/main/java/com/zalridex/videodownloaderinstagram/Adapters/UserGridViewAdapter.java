/*
 * Fills a grid with one cell per UserTable, showing the user name and loading the profile picture
 * URL through Glide into a circular image view. The list is held by reference, and setFeedList
 * only swaps it, so the caller must ask the grid to redraw.
 */
package com.zalridex.videodownloaderinstagram.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalridex.videodownloaderinstagram.Models.UserTable;
import com.zalridex.videodownloaderinstagram.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserGridViewAdapter extends BaseAdapter {

    Context context;

    LayoutInflater inflter;

    ArrayList<UserTable> userTableArrayList;

    public UserGridViewAdapter(Context applicationContext, ArrayList<UserTable> userTableArrayList) {
        this.context = applicationContext;
        this.userTableArrayList = userTableArrayList;
        inflter = (LayoutInflater.from(applicationContext));

    }

    @Override
    public int getCount() {
        return userTableArrayList.size();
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
        // Every call inflates a new cell without a parent, ignoring the view offered for reuse.
        view = inflter.inflate(R.layout.custom_row_gridview_user, null);
        final CircleImageView userImage = view.findViewById(R.id.iv_custom_row_gridview_user_image);
        TextView tv = view.findViewById(R.id.tv_custom_row_gridview_user_username);
        tv.setText(userTableArrayList.get(position).getUserName());

        Glide.with(context)
                .load(userTableArrayList.get(position).getProfilePicUrl())
                .into(userImage);


        return view;
    }

    public void setFeedList(ArrayList<UserTable> userTableArrayList) {
        this.userTableArrayList = userTableArrayList;
    }
}
