package com.zalridex.videodownloaderinstagram.Utils;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.hawk.Hawk;

import org.litepal.LitePal;

/**
 * Starts Hawk, LitePal and FileDownloader, and keeps the application context for classes that
 * have none.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Hawk.init(this).build();
        LitePal.initialize(this);
        FileDownloader.setup(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
