/*
 * Foreground service that keeps the app running behind an ongoing "Application is running"
 * notification and starts NotificationListener when it is not among the running services.
 * onStartCommand creates the "default" channel and builds the notification with a "Stop Service"
 * action whose broadcast reaches StopReceiver, which onCreate registers for the "STOP" action.
 * shutdownService leaves the foreground, stops the service and saves the service as off, and
 * onDestroy unregisters the receiver and cancels notification 1122.
 */
package com.dalnovex.edgelightingonnotification.Service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Activity.ServiceActivity;
import com.dalnovex.edgelightingonnotification.R;

import androidx.annotation.Nullable;

import app.autostart.SettingsPrefs;

import androidx.core.app.NotificationCompat;

@SuppressLint("WrongConstant")
public class NotificationService extends Service {

    /**
     * The same string is used by the stop PendingIntent and by the receiver's filter; both must
     * match.
     */
    public String ACTION_STOP_SERVICE = "STOP";

    public StopReceiver stopReceiver;

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On failure it stops the listener and starts it again as a second attempt.
        if (!isServiceRunning(NotificationListener.class)) {
            try {
                startService(new Intent(getApplicationContext(), NotificationListener.class));
            } catch (Exception e) {
                e.printStackTrace();
                Intent intentService = new Intent(getApplicationContext(), NotificationListener.class);
                try {
                    stopService(intentService);
                    startService(intentService);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id "default" must match the builder's channel id. Creating the channel on every
            // start is allowed, and an existing channel keeps its importance; older platforms use
            // the builder priority instead.
            NotificationChannel channel = new NotificationChannel("default", "Screen Border", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(getResources().getString(R.string.app_name));
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
        builder.setColor(getResources().getColor(R.color.colorPrimary));

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));

        builder.setSmallIcon(R.mipmap.notification_icon);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Application is running");

        Intent stopIntent = new Intent();
        stopIntent.setAction(ACTION_STOP_SERVICE);
        // Limiting the broadcast to this package lets it reach the receiver registered as not
        // exported on API 33 and above.
        stopIntent.setPackage(getPackageName());

        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE;
        // CANCEL_CURRENT replaces any earlier broadcast intent with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent =
                    PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent =
                    PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 100 keeps this activity intent apart from the stop intent;
            // UPDATE_CURRENT refreshes the extras of an existing one.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationCompat.Action action = new NotificationCompat.Action(
                R.drawable.stop_service, "Stop Service", pendingIntent);

        builder.setContentIntent(contentIntent);
        builder.addAction(action);
        builder.setShowWhen(false);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        // Id 1122 is the one onDestroy cancels. START_STICKY asks the system to recreate the
        // service after it is killed.
        startForeground(1122, builder.build());
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The check keeps one receiver per service instance; onDestroy unregisters it only when it
        // was set.
        if (stopReceiver == null) {
            stopReceiver = new StopReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_STOP_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(stopReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(stopReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1122);
    }

    /**
     * Matches running services by fully qualified class name. On newer platforms
     * getRunningServices lists only the caller's own services, which still includes the listener
     * of this app.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public class StopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
                shutdownService();
            }
        }
    }

    @SuppressLint({"UseCompatLoadingForDrawables"})
    public void shutdownService() {
        // Removing the notification with stopForeground(true) before stopSelf means the tray entry
        // disappears even before onDestroy runs.
        stopForeground(true);
        stopSelf();
        SettingsPrefs.setServiceOn(false);
        ServiceActivity.refreshServiceStatus();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Swiping the app from recents resets MainActivity's static prompt flags so the next
        // launch waits for a settings result.
        MainActivity.hasPendingPrompt = false;
        MainActivity.awaitingSettingsResult = true;
    }

}
