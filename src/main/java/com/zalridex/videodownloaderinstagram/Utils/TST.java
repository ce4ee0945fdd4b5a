package com.zalridex.videodownloaderinstagram.Utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Short toasts through the application context, and log lines. The toasts are posted to the
 * main thread, so background threads may call them.
 */
public class TST {

    private static final String TAG = "TST";

    public static void normal(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void normal2(String message) {
        normal(message);
    }

    public static void log(String message) {
        Log.d(TAG, "" + message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, "" + message);
    }

    /**
     * Logs in pieces of 4000 characters, as one log line holds about that many.
     */
    public static void longLog(String tag, String message) {
        for (int i = 0; i < message.length(); i += 4000) {
            Log.d(tag, message.substring(i, Math.min(message.length(), i + 4000)));
        }
    }
}
