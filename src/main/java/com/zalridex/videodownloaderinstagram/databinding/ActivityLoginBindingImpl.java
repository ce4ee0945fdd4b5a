package com.zalridex.videodownloaderinstagram.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zalridex.videodownloaderinstagram.R;

/**
 * Binding of activity_login: holds its views, found by id under the tagged root.
 */
public class ActivityLoginBindingImpl extends ViewDataBinding {

    public final WebView webView;

    public ActivityLoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        webView = root.findViewById(R.id.webView);
    }
}
