/*
 * Rebuilds a row of icon views, one per package tracked in
 * AuthSuccessHandler.notificationsByPackage that is not blocked. Each icon gets a circle
 * background and a badge whose number comes from countPackageNotifications, which scans
 * AuthSuccessHandler.activeNotifications. A tap either opens the MessageBox dialog or fires the
 * notification's content intent, chosen by SettingsPrefs.getShowNotiContent() at reload time.
 * setMessageBox has to be called before a tap when content display is on, because
 * showNotificationDialog uses messageBox directly.
 */
package com.dalnovex.edgelightingonnotification.Notification;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;
import com.dalnovex.edgelightingonnotification.Views.MessageBox;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import state.AuthSuccessHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Row of tappable app icons, one per entry in AuthSuccessHandler.notificationsByPackage whose package is
 * not in the "blocked_apps" preference, each with a count badge.
 */
public class IconsWrapper extends LinearLayout {
    /**
     * Static, so it is shared by every instance: reloadIcons resets it to false, and
     * showNotificationDialog sets it to true.
     */
    public static boolean dialogShowing = false;
    public Context context;
    public MessageBox messageBox;
    public Runnable hideAnimation;

    public IconsWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // SettingsPrefs is constructed before reloadIcons reads its static getters; the instance
        // itself is not kept.
        new SettingsPrefs(context);

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void reloadIcons(Runnable runnable) {
        dialogShowing = false;
        // Old icons are cleared first so that a reload replaces the row instead of appending to
        // it.
        removeAllViews();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the preference is missing, the empty default means no package is blocked.
        Set<String> blockedPackages = sharedPrefs.getStringSet("blocked_apps", new HashSet<>());
        Objects.requireNonNull(blockedPackages);
        List<String> blockedApps = new ArrayList<>(blockedPackages);

        for (final Map.Entry<String, NotificationListener.NotificationInfo> entry : AuthSuccessHandler.notificationsByPackage.entrySet()) {
            if (!blockedApps.contains(entry.getValue().getPackageName())) {
                Drawable icon = entry.getValue().getIcon(context);
                // An entry with no icon is skipped completely: it gets no view and no badge.
                if (icon != null) {

                    ImageView iconView = new ImageView(getContext());
                    int paddingPx = 32;
                    // Width and height are the icon size plus 80 px, and the third argument is the
                    // layout weight. For example, an icon size of 100 gives a 180 by 180 px view.
                    LayoutParams params = new LayoutParams(SettingsPrefs.getNotiIconSize() + 80, SettingsPrefs.getNotiIconSize() + 80,17);
                    // Horizontal padding of 32 px on each side leaves 180 - 64 = 116 px of width
                    // for the image in that example.
                    iconView.setPadding(paddingPx, 0, paddingPx, 0);
                    int sizePx = 20;
                    params.setMargins(sizePx, 0, sizePx, 0);
                    iconView.setBackground(getResources().getDrawable(R.drawable.ic_circle));

                    // The badge is drawn over a transparent circle. The stroke color falls back to
                    // the builder's default, while the other values are set here.
                    BadgeDrawable badge = new BadgeDrawable.BadgeBuilder(context).setBadgeDrawable(getResources().getDrawable(R.drawable.ic_circle_trans))
                            .setSize(R.dimen.badge_size_big).setGravity(Gravity.TOP | Gravity.END).setTextColor(android.R.color.white)
                            .setFillColor(R.color.badge_trans).setStrokeWidth(R.dimen.badge_border_size).build();
                    // One matching notification gives 0, so drawCountBadge returns the plain
                    // circle; three matches give 2.
                    int count = countPackageNotifications(entry.getValue().getPackageName());
                    Drawable newIcon = badge.drawCountBadge(count);
                    // View.setForeground needs API 23. Below that, the badge replaces the
                    // ic_circle background set above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        iconView.setForeground(newIcon);
                    } else {
                        iconView.setBackground(newIcon);
                    }

                    // The app icon is the image content, drawn over the background.
                    iconView.setImageDrawable(icon);

                    iconView.setLayoutParams(params);

                    // The tap behaviour is fixed when the view is built, so a change to this
                    // setting takes effect only on the next reload.
                    if (SettingsPrefs.getShowNotiContent()) {
                        iconView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                showNotificationDialog(entry);
                            }
                        });
                    } else {
                        iconView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                sendNotificationIntent(entry);
                            }
                        });
                    }
                    // Views are added in the map's iteration order.
                    addView(iconView);
                }
            }
            // This runs once per entry, so every iteration posts its own 500 ms reset of
            // currentNotification; an empty map posts none.
            if (AuthSuccessHandler.currentNotification != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AuthSuccessHandler.currentNotification = null;
                        Log.e("IconsWrapper", "Set notification to NULL");
                    }
                }, 500);
            }
        }
    }

    /**
     * Counts status bar notifications whose package name contains packageName, starting from -1:
     * one match gives 0, which drawCountBadge shows as the bare icon. Substring matching also
     * counts longer names that contain packageName. If iteration throws, the partial count is
     * returned.
     */
    public final int countPackageNotifications(String packageName) {
        int count = -1;
        try {
            for (StatusBarNotification statusBarNotification : AuthSuccessHandler.activeNotifications) {
                if (statusBarNotification.getPackageName().contains(packageName)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * The entry value is cast to NotificationInfo. Overlay screens are finished whether send
     * succeeds or the PendingIntent was cancelled.
     */
    public static void sendNotificationIntent(Map.Entry entry) {
        try {
            ((NotificationListener.NotificationInfo) entry.getValue()).getContentIntent().send();
            AutoStartActivity.finishOverlayScreens();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            AutoStartActivity.finishOverlayScreens();
        }
    }

    /**
     * This throws a NullPointerException if setMessageBox has not been called.
     */
    public void showNotificationDialog(Map.Entry entry) {
        dialogShowing = true;
        messageBox.setDataOnNotificationDialog((NotificationListener.NotificationInfo) entry.getValue());
        messageBox.showDialog();
    }

    public void setHideAnimation(Runnable runnable) {
        hideAnimation = runnable;
    }

    public void setMessageBox(MessageBox messageBox) {
        this.messageBox = messageBox;
    }
}
