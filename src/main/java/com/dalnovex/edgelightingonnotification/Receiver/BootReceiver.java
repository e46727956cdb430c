/*
 * After boot completes, starts NotificationService if the saved service-on setting is true. It
 * uses a foreground-service start on API 26 and later and a plain start below that.
 */
package com.dalnovex.edgelightingonnotification.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.dalnovex.edgelightingonnotification.Service.NotificationService;

import app.autostart.SettingsPrefs;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // SettingsPrefs is constructed before getServiceOn is read.
        new SettingsPrefs(context);
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) && SettingsPrefs.getServiceOn()) {
            Intent serviceIntent = new Intent(context, NotificationService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // startForegroundService obliges the started service to call startForeground
                // within a few seconds.
                ContextCompat.startForegroundService(context, serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
