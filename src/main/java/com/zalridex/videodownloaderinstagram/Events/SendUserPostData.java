/*
 * Bundles a list of UserPostPOJO, an optional list of UserStoryPOJO and a loadMore flag into one
 * mutable holder. Both lists are stored by reference, so later changes to the caller's lists show
 * through the getters. Each field has a getter and a setter that replace it wholesale.
 */
package com.zalridex.videodownloaderinstagram.Events;

import com.zalridex.videodownloaderinstagram.POJO.UserPostPOJO;
import com.zalridex.videodownloaderinstagram.POJO.UserStoryPOJO;

import java.util.ArrayList;

public class SendUserPostData {

    private ArrayList<UserPostPOJO> userPostPOJOArrayList;

    private ArrayList<UserStoryPOJO> userStoryArrayList;

    private boolean loadMore;

    public SendUserPostData(ArrayList<UserPostPOJO> userPostPOJOArrayList, ArrayList<UserStoryPOJO> userStoryArrayList, boolean loadMore) {
        this.userPostPOJOArrayList = userPostPOJOArrayList;
        this.userStoryArrayList = userStoryArrayList;
        this.loadMore = loadMore;
    }


    /**
     * This constructor leaves userStoryArrayList null. getUserStoryArrayList then returns null
     * unless setUserStoryArrayList is called, so readers must handle the null.
     */
    public SendUserPostData(ArrayList<UserPostPOJO> userPostPOJOArrayList, boolean loadMore) {
        this.userPostPOJOArrayList = userPostPOJOArrayList;
        this.loadMore = loadMore;
    }

    public ArrayList<UserPostPOJO> getUserPostPOJOArrayList() {
        return userPostPOJOArrayList;
    }

    public ArrayList<UserStoryPOJO> getUserStoryArrayList() {
        return userStoryArrayList;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setUserPostPOJOArrayList(ArrayList<UserPostPOJO> userPostPOJOArrayList) {
        this.userPostPOJOArrayList = userPostPOJOArrayList;
    }

    public void setUserStoryArrayList(ArrayList<UserStoryPOJO> userStoryArrayList) {
        this.userStoryArrayList = userStoryArrayList;
    }
}
