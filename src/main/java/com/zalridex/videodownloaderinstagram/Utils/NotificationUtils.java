/*
 * Posts one notification on the "copied_links" channel that opens a given Intent when tapped.
 * Every call uses the same notification id, 100, so a new message replaces the one still showing
 * instead of adding another.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalridex.videodownloaderinstagram.R;

public class NotificationUtils {

    private static final String CHANNEL_ID = "copied_links";
    private static final int NOTIFICATION_ID = 100;

    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Posts a notification that opens the intent when tapped and goes away. timeStamp is shown
     * as the notification's sub text.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8.0 (O) on; creating one that already exists changes
            // nothing, so the call can run before every post.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Copied links", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_UPDATE_CURRENT lets a later intent's extras replace the earlier one's under request
        // code 0; FLAG_IMMUTABLE, available from M, stops the intent being altered by others and
        // is required from Android 12 on.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
