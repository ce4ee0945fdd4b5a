package com.zalridex.videodownloaderinstagram.Utils;

/**
 * Called by a list adapter when its last row comes into view.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
