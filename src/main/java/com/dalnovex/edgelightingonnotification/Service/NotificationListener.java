/*
 * Listens to posted and removed notifications and turns them into an edge-lighting lock screen
 * with an optional repeating reminder. onNotificationPosted drops posts while music plays, from
 * blocked packages, or with neither title nor text. It stores clearable ones at low priority or
 * above as NotificationInfo in the static AuthSuccessHandler.currentNotification and
 * notificationsByPackage. It then refreshes the shared activeNotifications list, broadcasts
 * "new_notification", and either shows the lock screen once (reminder delay 0 or below) or holds a
 * partial wake lock and runs a Handler loop in which onTimerFired shows the screen and reposts
 * itself. onNotificationRemoved clears that state, stops the loop and releases the wake lock,
 * while DismissReceiver cancels a notification sent back to it by key.
 */
package com.dalnovex.edgelightingonnotification.Service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;

import state.AuthSuccessHandler;
import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class NotificationListener extends NotificationListenerService {

    /**
     * Registered in onCreate and unregistered in onDestroy, under the "NOTIFICATION_DISMISSED"
     * action.
     */
    public BroadcastReceiver dismissReceiver = new DismissReceiver();
    /**
     * Set only in onBind from getBaseContext, so it stays null until the system binds the
     * listener; the lock checks and SettingsPrefs use it.
     */
    public Context mContext;
    /**
     * At most one lock is held: each reminder post releases the previous one before acquiring, and
     * onNotificationRemoved releases it.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * handler and restartTask together form the reminder loop; stopTimer sets both to null, so a
     * null handler means no loop is running.
     */
    public Handler handler;
    public Runnable restartTask;

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);

        SettingsPrefs settingsPrefs = new SettingsPrefs(mContext);

        // While any music is playing the post is ignored completely: nothing is stored, broadcast,
        // shown or timed.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager.isMusicActive()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // During an incoming ring any visible overlay screen is closed, but processing of the post
        // goes on.
        try {
            final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
                if (LockScreenActivity.isActivityVisible || PreviewScreenActivity.isActive) {
                    AutoStartActivity.finishOverlayScreens();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The set holds package names; a missing key yields an empty set, so nothing is blocked. A
        // blocked package returns before the list refresh and broadcast.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> set = sharedPref.getStringSet("blocked_apps", new HashSet<String>());
        ArrayList<String> blockedApps = new ArrayList<>(Objects.requireNonNull(set));

        if (blockedApps.contains(sbn.getPackageName())) {
            if (blockedApps.isEmpty()) {
            } else {
                return;
            }
        }

        // Non-clearable notifications are not stored, yet still reach the refresh and broadcast
        // below, and the later null check then sees whatever an earlier post left in
        // currentNotification.
        if (sbn.isClearable()) {
            // Everything is ok! It's a real notification

            // Skip notifications below low priority
            if (sbn.getNotification().priority >= Notification.PRIORITY_LOW) {

                // Concatenating with "" turns a missing extra into the string "null", which is why
                // the checks compare with "null"; for example, no EXTRA_TITLE gives "null" and the
                // big title is tried next.
                String title = "" + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title.equals("null")) {
                    title = "" + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
                }
                String text = "" + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                if (text.equals("null") || text.isEmpty()) {
                    text = "" + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
                }
                // The post is dropped only when both title and text are empty or "null"; either
                // one alone is enough to keep it.
                if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
                    if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
                        return;
                    }
                }
                Drawable drawableIcon = loadNotificationIcon(sbn);
                if (drawableIcon != null) {
                    // SRC_ATOP keeps the icon's shape and paints it in the notification's accent
                    // color.
                    drawableIcon.setColorFilter(sbn.getNotification().color, PorterDuff.Mode.SRC_ATOP);
                }
                // An unknown package leaves this null, and the app label passed on is then null.
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = getPackageManager().getApplicationInfo(sbn.getPackageName(), 0);
                } catch (final PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                NotificationInfo notificationInfo = new NotificationInfo(
                        title,
                        text,
                        drawableIcon,
                        applicationInfo != null ? getPackageManager().getApplicationLabel(applicationInfo) : null,
                        sbn.getNotification().contentIntent,
                        sbn.getNotification().actions,
                        sbn.getNotification().when
                );

                notificationInfo.setId(sbn.getId());
                notificationInfo.setPackageName(sbn.getPackageName());
                notificationInfo.setTag(sbn.getTag());
                notificationInfo.setKey(sbn.getKey());
                notificationInfo.setNotification(sbn.getNotification());

                // The newest post always replaces currentNotification, and notificationsByPackage
                // keeps one entry per package, so a second post from the same app overwrites the
                // first.
                AuthSuccessHandler.currentNotification = notificationInfo;
                AuthSuccessHandler.notificationsByPackage.put(sbn.getPackageName(), AuthSuccessHandler.currentNotification);

            }

        }
        // Runs for every post past the music and blocked-app checks, so receivers of
        // "new_notification" can reload the list.
        refreshActiveNotifications();
        sendBroadcast(new Intent("new_notification"));


        if (AuthSuccessHandler.currentNotification == null) {
            return;
        }

        // A reminder delay of 0 or below means no repeats: record whether a pattern or secure
        // keyguard exists, show the screen once and stop here without a wake lock or timer.
        if (getTimeoutMillis() <= 0) {

            boolean lockEnabled = (isPatternLockEnabled(mContext) || isDeviceSecure(mContext));
            if (!lockEnabled) {
                AuthSuccessHandler.noSecureLock = true;
            } else {
                AuthSuccessHandler.noSecureLock = false;
            }

            showLockScreenIfIdle(NotificationListener.this);
            return;
        }

        try {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The lock held for an earlier post is let go, so only one is ever held.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // A partial wake lock keeps the CPU running so the Handler callbacks still fire with
            // the screen off; 7,200,000 ms is 2 h, after which it releases itself.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "ScreenReceiver:EdgeLock"); // Give Name For Debugging

            wakeLock.acquire(7200000); // 2hr in millisecond

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stopping first ensures only one loop runs; each new post restarts the loop, which shows
        // the screen immediately.
        stopTimer();
        startTimer();

    }

    /**
     * Static so any Context can call it. With the screen interactive it starts nothing: it
     * refreshes an open LockScreenActivity's auto-close and an active preview instead. With the
     * screen off it launches LockScreenActivity, but only if the screen is not suppressed and the
     * service is on. It also requires that no call or VoIP session is active and that either the
     * always-on block time is set or the current time lies in the block range.
     */
    public static void showLockScreenIfIdle(Context context) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm.isInteractive()) {

            if (LockScreenActivity.isActivityVisible) {
                LockScreenActivity.scheduleAutoClose();
            }

            if (PreviewScreenActivity.isActive) {
                PreviewScreenActivity.showPreview();
            }

            return;
        }

        if (!AuthSuccessHandler.suppressLockScreen && SettingsPrefs.getServiceOn()) {

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = audioManager.getMode();

            if (mode != AudioManager.MODE_IN_COMMUNICATION && mode != AudioManager.MODE_IN_CALL) {

                if (!SettingsPrefs.getAlwaysOnBlockTime()) {
                    // 24-hour "HH:mm", for example "21:05", compared as strings against the stored
                    // start and end times.
                    String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                    if (!AutoStartActivity.isTimeInRange(SettingsPrefs.getBlockStartTime(), SettingsPrefs.getBlockEndTime(), currentTime)) {
                        return;
                    }
                }

                if (SettingsPrefs.getServiceOn()) {
                    Intent launchIntent = new Intent(context, LockScreenActivity.class);
                    // NEW_TASK is needed because the context is usually a service, not an
                    // activity.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            }
        }
    }

    /**
     * Replaces the shared list's contents in place, so every holder of that list sees the update.
     * If getActiveNotifications throws after clear, the list is left empty.
     */
    public void refreshActiveNotifications() {

        // Refresh list
        try {
            List<StatusBarNotification> notificationList = AuthSuccessHandler.activeNotifications;

            notificationList.clear();
            notificationList.addAll(Arrays.asList(this.getActiveNotifications()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 the small Icon object is loaded directly. Older platforms only give a resource
     * id in EXTRA_SMALL_ICON, which must be resolved in the posting app's resources, found through
     * iconPackage.
     */
    public final Drawable loadNotificationIcon(final StatusBarNotification statusBarNotification) {

        Drawable drawableIcon = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Icon icon = statusBarNotification.getNotification().getSmallIcon();
            drawableIcon = icon.loadDrawable(this);
        } else {
            iconPackage = statusBarNotification.getPackageName();
            int iconId = statusBarNotification.getNotification().extras.getInt(Notification.EXTRA_SMALL_ICON);
            Resources iconResources = null;
            try {
                iconResources = getPackageManager().getResourcesForApplication(iconPackage);
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            drawableIcon = iconResources.getDrawable(iconId);
        }
        return drawableIcon;
    }

    /**
     * Only written on the pre-API-23 icon path; holds the package of the last icon loaded there.
     */
    public String iconPackage;

    /**
     * Snapshot of one notification, built in onNotificationPosted and later sent back in
     * DismissReceiver's "DATA" extra, where only the key is read.
     */
    public static class NotificationInfo implements Serializable {
        public int id;
        public String key;
        public Drawable icon;
        public Notification notification;
        public String packageName;
        public String tag;
        public String text;
        public CharSequence title;
        public String appLabel;
        public long when;
        public Notification.Action[] actions;
        public PendingIntent contentIntent;

        public Notification.Action[] getActions() {
            return actions;
        }

        public String getKey() {
            return key;
        }

        public String getAppLabel() {
            return appLabel;
        }

        public Drawable getIcon(final Context context) {
            return icon;
        }

        public Notification getNotification() {
            return notification;
        }

        public String getText() {
            return text;
        }

        public long getWhen() {
            return when;
        }

        public CharSequence getTitle() {
            return title;
        }

        public String getPackageName() {
            return packageName;
        }

        public PendingIntent getContentIntent() {
            return contentIntent;
        }

        public void setId(final int id) {
            this.id = id;
        }

        /**
         * Unlike the other setters it returns this, so calls can be chained.
         */
        public NotificationInfo setKey(final String key) {
            this.key = key;
            return this;
        }

        public void setNotification(final Notification notification) {
            this.notification = notification;
        }

        public void setPackageName(final String packageName) {
            this.packageName = packageName;
        }

        public void setTag(final String tag) {
            this.tag = tag;
        }

        public NotificationInfo(CharSequence title,
                                String text,
                                Drawable icon,
                                CharSequence appLabel,
                                PendingIntent contentIntent,
                                Notification.Action[] actions,
                                long when) {
            this.icon = icon;
            this.title = title;
            this.when = when;
            this.text = text;
            this.appLabel = (String) appLabel;
            // Missing extras arrive as the string "null" and are stored as empty strings instead.
            if (this.text.equals("null")) this.text = "";
            if (this.title.equals("null")) this.title = "";
            this.actions = actions;
            this.contentIntent = contentIntent;
        }

    }

    /**
     * Lets other components dismiss a notification: the system cancels the one whose key is in the
     * "DATA" extra, then the shared list is reloaded.
     */
    public class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("NOTIFICATION_DISMISSED".equalsIgnoreCase(intent.getAction())) {

                NotificationInfo notificationInfo = (NotificationInfo) intent.getSerializableExtra("DATA");
                NotificationListener.this.cancelNotification(notificationInfo.getKey());
                NotificationListener.this.refreshActiveNotifications();

            }
        }
    }


    /**
     * Maps the reminder-delay setting 1–9 (positions in NotificationActivity.timeoutLabels) to
     * milliseconds. Any other stored value is returned unchanged, so 0 disables the repeating
     * reminder.
     */
    public int getTimeoutMillis() {

        // The stored value is the default, so an unmapped setting passes through; for example, 0
        // returns 0 and the post takes the show-once path, while 3 returns 300000.
        int timeout = SettingsPrefs.getNotiReminderDelay();

        switch (SettingsPrefs.getNotiReminderDelay()) {
            case 1:
                timeout = 60000; // 1 min
                break;
            case 2:
                timeout = 120000; // 2 mins
                break;
            case 3:
                timeout = 300000; // 5 mins
                break;
            case 4:
                timeout = 600000; // 10 mins
                break;
            case 5:
                timeout = 900000; // 15 mins
                break;
            case 6:
                timeout = 1200000; // 20 mins
                break;
            case 7:
                timeout = 1500000; // 25 mins
                break;
            case 8:
                timeout = 1800000; // 30 mins
                break;
            case 9:
                timeout = 3600000; // 1 hour
                break;
        }

        return timeout;
    }

    /**
     * Maps the timeout setting 1–12 to milliseconds and returns any other value unchanged.
     * startTimer adds it to the reminder delay: reminder 1 (60000) plus timeout 1 (10000) gives a
     * show every 70000 ms.
     */
    public int getRepeatDelayMillis() {

        int repeatDelay = SettingsPrefs.getTimeout();

        switch (SettingsPrefs.getTimeout()) {
            case 1:
                repeatDelay = 10000; // 10 sec
                break;
            case 2:
                repeatDelay = 15000; // 15 sec
                break;
            case 3:
                repeatDelay = 30000;   //30 sec
                break;
            case 4:
                repeatDelay = 60000; // 1 min
                break;
            case 5:
                repeatDelay = 120000; // 2 min
                break;
            case 6:
                repeatDelay = 300000; // 5 min
                break;
            case 7:
                repeatDelay = 600000; // 10 min
                break;
            case 8:
                repeatDelay = 900000; // 15 min
                break;
            case 9:
                repeatDelay = 1200000; // 20 min
                break;
            case 10:
                repeatDelay = 1500000; // 25 min
                break;
            case 11:
                repeatDelay = 1800000; // 30 min
                break;
            case 12:
                repeatDelay = 3600000; // 1 hour
                break;
        }

        return repeatDelay;
    }


    /**
     * Reads LOCK_PATTERN_ENABLED; a missing setting or any exception counts as false.
     */
    public final boolean isPatternLockEnabled(Context context) {
        try {
            return Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when the keyguard needs a PIN, pattern or password; the callers OR this with the
     * pattern check.
     */
    public final boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager =
                (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardSecure();
    }

    /**
     * Each tick rechecks the secure lock, shows or refreshes the screen, then reposts the same
     * task after delay. The handler null check covers a loop stopped by stopTimer.
     */
    public void onTimerFired(int delay) {
        boolean lockEnabled = (isPatternLockEnabled(mContext) || isDeviceSecure(mContext));
        AuthSuccessHandler.noSecureLock = !lockEnabled;

        showLockScreenIfIdle(NotificationListener.this);

        if (handler != null) {
            handler.postDelayed(restartTask, delay);
        }
    }


    /**
     * The total delay is computed once here, so changed settings apply only from the next start.
     * The first run is posted with no delay and then repeats every totalDelay ms on the creating
     * thread's looper.
     */
    public void startTimer() {
        try {

            int totalDelay = getTimeoutMillis() + getRepeatDelayMillis();

            handler = new Handler();
            restartTask = () -> onTimerFired(totalDelay);
            handler.post(restartTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        try {
            if (handler != null) {
                // A null token removes every pending post of this handler, so no queued tick can
                // fire after stopping.
                handler.removeCallbacksAndMessages(null);
            }
            restartTask = null;
            handler = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // This method is called on the main GUI thread.
    @Override
    public final IBinder onBind(final Intent intent) {

        // The only place mContext is set; the posting callbacks rely on it.
        mContext = getBaseContext();

        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Create and register the receiver
        // Have the service listen from the dismiss (swiped) event.
        AuthSuccessHandler.ReceiverRegistrar mReceiverRegistrar = new AuthSuccessHandler.ReceiverRegistrar(this);
        // Wires the dismiss receiver at service creation; onDestroy undoes it through the same
        // registrar type.
        mReceiverRegistrar.register(this.dismissReceiver, new IntentFilter("NOTIFICATION_DISMISSED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the receiver
        AuthSuccessHandler.ReceiverRegistrar mReceiverRegistrar = new AuthSuccessHandler.ReceiverRegistrar(this);
        mReceiverRegistrar.unregister(this.dismissReceiver);
    }

    /**
     * Any removal clears currentNotification, even when it came from another package. The timer
     * and wake lock are torn down only when reminders are enabled, because only that path sets
     * them up. Overlays close once no package entries remain, unless a preview is showing.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);

        // Forget the stored notification of this package
        AuthSuccessHandler.notificationsByPackage.remove(sbn.getPackageName());
        AuthSuccessHandler.currentNotification = null;

        refreshActiveNotifications();

        sendBroadcast(new Intent("new_notification"));

        if (getTimeoutMillis() > 0) {
            stopTimer();
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AuthSuccessHandler.notificationsByPackage.isEmpty()) {
            if (!PreviewScreenActivity.isActive) {
                AutoStartActivity.finishOverlayScreens();
            }
        }

    }
}
