package com.zalridex.videodownloaderinstagram.Services;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zalridex.videodownloaderinstagram.MainActivity;
import com.zalridex.videodownloaderinstagram.Utils.MyApplication;
import com.zalridex.videodownloaderinstagram.Utils.NotificationUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens to the primary clip while the service lives. When the copied text is a valid URL
 * containing "instagram.com", it posts a notification that opens MainActivity with that text.
 */
public class ClipboardMonitorService extends Service {
    private static final String FILENAME = "clipboard-history.txt";
    private static final String TAG = "ClipboardManager";
    private ClipboardManager mClipboardManager;
    private File mHistoryFile;
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            Log.e(ClipboardMonitorService.TAG, "onPrimaryClipChanged");
            ClipData primaryClip = ClipboardMonitorService.this.mClipboardManager.getPrimaryClip();
            // A cleared clipboard, or one this service may not read, gives no clip.
            if (primaryClip == null) {
                return;
            }
            Log.e(ClipboardMonitorService.TAG, primaryClip.getItemAt(0).getText() + "");
            // Stored in the static field before the URL check, so every copy overwrites it,
            // matching or not. Appending "" turns a null text into the string "null".
            MainActivity.COPIED_TEXT = primaryClip.getItemAt(0).getText() + "";
            if (URLUtil.isValidUrl(MainActivity.COPIED_TEXT) && MainActivity.COPIED_TEXT.contains("instagram.com")) {
                ClipboardMonitorService.this.showNotificationMessage(ClipboardMonitorService.this.getApplicationContext(), "Link Copied", "Tap to Download", new Timestamp(System.currentTimeMillis()).toString(), new Intent());
            }
        }
    };
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Appends one line per clip to mHistoryFile, shaped "[<date>]: <text>". Null or empty text
     * writes nothing.
     */
    private class WriteHistoryRunnable implements Runnable {
        private final Date mNow;
        private final CharSequence mTextToWrite;

        public WriteHistoryRunnable(CharSequence text) {
            this.mTextToWrite = text;
            // Time is taken when the runnable is built, not when it runs, so a queued write still
            // records when the clip was seen.
            this.mNow = new Date(System.currentTimeMillis());
        }

        public void run() {
            if (!TextUtils.isEmpty(this.mTextToWrite)) {
                if (ClipboardMonitorService.this.isExternalStorageWritable()) {
                    try {
                        Log.i(ClipboardMonitorService.TAG, "Writing new clip to history:");
                        Log.i(ClipboardMonitorService.TAG, this.mTextToWrite.toString());
                        // Opened in append mode, so earlier history lines are kept.
                        BufferedWriter out = new BufferedWriter(new FileWriter(ClipboardMonitorService.this.mHistoryFile, true));
                        out.write(String.format("[%s]: ", new Object[]{this.mNow.toString()}));
                        out.write(this.mTextToWrite.toString());
                        out.newLine();
                        out.close();
                    } catch (IOException e) {
                        Log.w(ClipboardMonitorService.TAG, String.format("Failed to open file %s for writing!", new Object[]{ClipboardMonitorService.this.mHistoryFile.getAbsoluteFile()}));
                    }
                } else {
                    Log.w(ClipboardMonitorService.TAG, "External storage is not writable!");
                }
            }
        }
    }

    private boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("COPIED_TEXT", MainActivity.COPIED_TEXT);
        // The intent argument is replaced here, so whatever the caller passed is ignored. The
        // bundle carries COPIED_TEXT as it stands at this moment.
        intent = new Intent(MyApplication.getAppContext(), MainActivity.class);
        intent.putExtras(bundle);
        NotificationUtils notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // The file lives in the app-specific external directory. It is set before the listener is
        // registered, so it is ready when the first clip arrives.
        this.mHistoryFile = new File(getExternalFilesDir(null), FILENAME);
        this.mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        this.mClipboardManager.addPrimaryClipChangedListener(this.mOnPrimaryClipChangedListener);
    }

    public void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running when onCreate never assigned the manager.
        if (this.mClipboardManager != null) {
            this.mClipboardManager.removePrimaryClipChangedListener(this.mOnPrimaryClipChangedListener);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
