/*
 * Only forwards the context, so layout, scrolling and measuring are all LinearLayoutManager's own,
 * not reversed.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
