/*
 * Posts each push message as its own auto-cancelling system notification on the single "wez_push"
 * channel. On Android O and later the channel is created before each notify, then the builder sets
 * the icon, title and text, and a static counter supplies the id.
 */
package com.example.aipay.service.wezpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.example.aipay.R;

/**
 * Shows push messages as system notifications.
 */
public class JPushUtils {
    private static final String CHANNEL_ID = "wez_push";
    /**
     * The counter starts at 0 and is incremented before use, so the first notification gets id 1.
     * It restarts with the process.
     */
    private static int notificationId;

    public static void createNotification(String message, Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // repeating this on every call is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "收款通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("收款通知")
                .setContentText(message)
                .setAutoCancel(true);
        // Each message gets its own notification.
        manager.notify(++notificationId, builder.build());
    }
}
