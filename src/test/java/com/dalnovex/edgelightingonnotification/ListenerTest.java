/*
 * Follows NotificationListener from a posted notification to the lock screen. The listener stores
 * the notification in AuthSuccessHandler's static collections and starts LockScreenActivity in a
 * new task, but only when the service is on and the screen is off. On removal it clears that state
 * and closes the screen. startListener and post build the listener and feed it notifications the
 * way the system does. LockScreenTest reuses them, together with reset, which empties all static
 * state before and after every test.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import app.autostart.SettingsPrefs;
import state.AuthSuccessHandler;

/** The listener stores a posted notification, starts the lock screen with the screen off, and forgets it on removal. */
@RunWith(RobolectricTestRunner.class)
public class ListenerTest {
    /**
     * The posting app's package; LockScreenTest adds a second package so notifications group into
     * two apps.
     */
    static final String OTHER = "com.example.chat";

    /**
     * Resetting after each test as well as before keeps static state from reaching other test
     * classes in the same JVM.
     */
    @Before
    @After
    public void resetSharedState() {
        reset();
    }

    /** The shared state and the overlays' flags are static: each test starts and leaves them empty. */
    static void reset() {
        // The flags and instances are cleared so no finished activity from an earlier test is
        // still referenced.
        LockScreenActivity.isActivityVisible = false;
        LockScreenActivity.instance = null;
        PreviewScreenActivity.isActive = false;
        PreviewScreenActivity.instance = null;
        AuthSuccessHandler.notificationsByPackage.clear();
        AuthSuccessHandler.activeNotifications.clear();
        AuthSuccessHandler.currentNotification = null;
        AuthSuccessHandler.noSecureLock = false;
        AuthSuccessHandler.suppressLockScreen = false;
        AuthSuccessHandler.inCall = false;
    }

    /** The listener as the system runs it: created, then bound (which gives it mContext), with the service switched on and the screen off. */
    static NotificationListener startListener() {
        Application app = RuntimeEnvironment.getApplication();
        // Building SettingsPrefs with the application gives its static accessors their storage, so
        // it must come before setServiceOn.
        new SettingsPrefs(app);
        SettingsPrefs.setServiceOn(true);
        // A screen that is not interactive is one of the conditions for launching the lock screen.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Created before bound, the same order the system follows.
        return Robolectric.buildService(NotificationListener.class).create().bind().get();
    }

    /** Makes the notification active in the shade, then hands it to the listener as the system would. */
    static StatusBarNotification post(NotificationListener listener, String pkg, int id, String title) {
        // Both title and text are set, so the listener does not treat the notification as empty.
        return post(listener, pkg, id, new Notification.Builder(listener, "chat")
                .setSmallIcon(R.drawable.ic_circle).setContentTitle(title).setContentText("text of " + title).build());
    }

    static StatusBarNotification post(NotificationListener listener, String pkg, int id, Notification notification) {
        // Adding it to the shade first means the listener's own getActiveNotifications sees it,
        // and the instance handed on is the one the shade returns.
        String key = shadowOf(listener).addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
                return sbn;
            }
        }
        // Reached only if the shade does not list the notification just added.
        throw new AssertionError("not active: " + key);
    }

    @Test
    public void postedNotificationIsStoredAndLaunchesLockScreenThenRemovalClosesIt() {
        NotificationListener listener = startListener();
        StatusBarNotification sbn = post(listener, OTHER, 7, "Hello");

        assertEquals("Hello", AuthSuccessHandler.currentNotification.getTitle());
        assertEquals(sbn.getKey(), AuthSuccessHandler.notificationsByPackage.get(OTHER).getKey());
        assertEquals(1, AuthSuccessHandler.activeNotifications.size());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // NEW_TASK is set because the activity is started from a service context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Built from the exact intent the listener started, so the activity reads the same extras.
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        // Removal clears the current notification and the package entry, and finishes the open
        // lock screen.
        listener.onNotificationRemoved(sbn);

        assertNull(AuthSuccessHandler.currentNotification);
        assertTrue(AuthSuccessHandler.notificationsByPackage.isEmpty());
        assertTrue(lock.get().isFinishing());
        lock.destroy();

        // With a reminder each post holds the wake lock anew and lets the one before go.
        SettingsPrefs.setNotiReminderDelay(3);
        StatusBarNotification first = post(listener, OTHER, 8, "One");
        // The wake lock taken for "One".
        PowerManager.WakeLock held = ShadowPowerManager.getLatestWakeLock();
        post(listener, "com.example.mail", 9, "Two");
        // Posting "Two" released the earlier lock.
        assertFalse(held.isHeld());
        listener.onNotificationRemoved(first);
        // After the removal, the newest lock is no longer held either.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void launchesNothingWithTheServiceOffTheScreenOnOrAnEmptyNotification() {
        NotificationListener listener = startListener();
        // With the service off, the notification starts no activity.
        SettingsPrefs.setServiceOn(false);
        post(listener, OTHER, 1, "Off");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        SettingsPrefs.setServiceOn(true);
        // With the screen on, it starts no activity either, even with the service on.
        shadowOf((PowerManager) listener.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        post(listener, OTHER, 2, "On");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Neither title nor text: nothing is stored.
        AuthSuccessHandler.notificationsByPackage.clear();
        // Cleared together with the map, so the checks below see only what the empty notification
        // leaves behind.
        AuthSuccessHandler.currentNotification = null;
        post(listener, "com.example.empty", 3, new Notification.Builder(listener, "chat").setSmallIcon(R.drawable.ic_circle).build());
        assertNull(AuthSuccessHandler.currentNotification);
        assertFalse(AuthSuccessHandler.notificationsByPackage.containsKey("com.example.empty"));
    }
}
