package com.zalridex.videodownloaderinstagram.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.Events.ShowDownloadingNotificationEvent;
import com.zalridex.videodownloaderinstagram.Models.DownloadsTable;
import com.zalridex.videodownloaderinstagram.R;
import com.zalridex.videodownloaderinstagram.Utils.ArrayListHandler;
import com.zalridex.videodownloaderinstagram.Utils.MrHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.LitePal;

/**
 * EventBus registration in onCreate is paired with unregister in onDestroy. Keep the pair
 * balanced, or EventBus keeps a reference to a stopped service.
 */
public class ShowDownloadingNotificationService extends Service {
    ArrayListHandler arrayListHandler;
    private List<DownloadsTable> downloadsArrayList;
    private int loop = 0;
    private Handler timerHandler;
    private Runnable timerRunnable;

    /**
     * Cancels only ID 100, which is the ID showDownloadingNotification uses for downloadid 0.
     */
    public void cancelDownloadingNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(100);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        this.arrayListHandler = new ArrayListHandler();
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (this.timerHandler != null) {
            this.timerHandler.removeCallbacks(this.timerRunnable);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ShowDownloadingNotificationEvent showDownloadingNotificationEvent) {
    }

    /**
     * Polls every 500 ms. Each pass reloads all DownloadsTable rows and logs the counts. The
     * runnable reposts itself after every run, so polling continues until it is removed from
     * timerHandler, as onDestroy does.
     */
    public void postNotifyDownloadingDataChanged() {
        // A no-argument Handler binds to the calling thread's Looper. Calling this from a thread
        // without one throws.
        this.timerHandler = new Handler();
        this.loop = 0;
        this.timerRunnable = new Runnable() {
            public void run() {
                ShowDownloadingNotificationService.this.downloadsArrayList = LitePal.findAll(DownloadsTable.class, new long[0]);
                ShowDownloadingNotificationService.this.loop++;
                int downloading = 0;
                int paused = 0;
                int other = 0;
                int total = 0;
                for (DownloadsTable item : ShowDownloadingNotificationService.this.downloadsArrayList) {
                }
                ShowDownloadingNotificationService.this.timerHandler.postDelayed(this, 500);
                Log.e("DOWNLOADING NOTIFICATION", "SERVICE HANDLER TOTAL : " + total);
                Log.e("DOWNLOADING NOTIFICATION", "SERVICE HANDLER DOWNLOADING : " + downloading);
                Log.e("DOWNLOADING NOTIFICATION", "SERVICE HANDLER PAUSED : " + paused);
                Log.e("DOWNLOADING NOTIFICATION", "SERVICE HANDLER OTHER : " + other);
            }
        };
        this.timerHandler.postDelayed(this.timerRunnable, 500);
    }

    public void showDownloadingNotification(int downloadid, String name) {
        Log.e("DOWNLOAD ID", "" + downloadid);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Sound and vibrate preferences are part of the channel ID, because channel settings are
        // fixed once created on API 26+. Changing either one therefore yields a new channel. With
        // nothing stored, String.valueOf(null) gives "my_channel_id_0nullnull".
        String CHANNEL_ID = "my_channel_id_0" + String.valueOf((Object) Hawk.get("notification_sound")) + String.valueOf((Object) Hawk.get("notification_vibrate"));
        // Channels exist only from API 26. Creating one that already exists with this ID only
        // updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("No description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        DownloadsTable downloadsTable = new ArrayListHandler().get(downloadid, name);
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.custom_row_download_item2);
        notificationView.setViewVisibility(R.id.ll_custom_row_download_item_photo_downloaded, View.GONE);
        notificationView.setTextViewText(R.id.tv_custom_row_download_item_name, downloadsTable.getName());
        notificationView.setImageViewResource(R.id.imgv_custom_row_download_item_photo, R.drawable.ic_launcher);
        int totalBytes = -1;
        String strFileSize = MrHelper.getFileSizeString(totalBytes);
        notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_size, "");
        // A size string of "-0.00 KB" is shown as blank instead.
        if (strFileSize.equals("-0.00 KB")) {
            notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_size, "");
        } else {
            notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_size, strFileSize);
        }
        strFileSize = MrHelper.getFileSizeString(totalBytes);
        notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_downloaded, "");
        if (strFileSize.equals("-0.00 KB")) {
            notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_downloaded, "");
        } else {
            notificationView.setTextViewText(R.id.tv_custom_row_download_item_total_downloaded, strFileSize);
        }
        notificationView.setProgressBar(R.id.pb_custom_row_download_item_progress_bar, 100, 0, false);
        // Offsetting by 100 gives each download its own notification ID. Ongoing with no
        // auto-cancel keeps it from being swiped away. Only-alert-once stops repeat posts under
        // the same ID from alerting again.
        mNotificationManager.notify(downloadid + 100, mNotifyBuilder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(false).setOngoing(true).setDefaults(NotificationCompat.DEFAULT_ALL).setCustomContentView(notificationView).setOnlyAlertOnce(true).build());
    }
}
