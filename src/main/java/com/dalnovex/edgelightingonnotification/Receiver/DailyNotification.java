/*
 * On each broadcast, posts a high-priority notification that advertises the app by name; tapping
 * it opens MainActivity. On API 26 and later the "default" channel is created first, and any
 * exception is printed and swallowed, so a failure posts nothing.
 */
package com.dalnovex.edgelightingonnotification.Receiver;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.R;

import app.autostart.SettingsPrefs;

import java.util.Random;

public class DailyNotification extends BroadcastReceiver {
    @Override
    @SuppressLint({"UnspecifiedImmutableFlag"})
    public void onReceive(Context context, Intent intent) {
        new SettingsPrefs(context);
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent mainIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP closes any activities above an existing MainActivity in its task instead
            // of stacking a new one on top.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // API 31 and later require an explicit mutability flag. Request code 0 with
            // UPDATE_CURRENT makes every post reuse the same PendingIntent.
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not change its importance, so
                // repeating this call on every broadcast keeps the first settings.
                NotificationChannel notificationChannel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Channel description");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            final String message = "Check our app " + context.getResources().getString(R.string.app_name) + ".";
            // The vibrate array alternates wait and vibrate durations in milliseconds. On API 26
            // and later the channel's settings govern alerts instead of these builder values.
            NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, "default").setContentTitle(context.getResources().getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setSmallIcon(R.mipmap.notification_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setOnlyAlertOnce(true).setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            // A random id makes each post a separate notification instead of replacing the
            // previous one.
            notificationManager.notify(new Random().nextInt(), notificationCompatBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
