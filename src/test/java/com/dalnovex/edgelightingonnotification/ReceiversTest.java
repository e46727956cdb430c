/*
 * Drives the app's broadcast receivers by sending real broadcasts from the application and
 * draining the main looper after each one. One test walks a phone call from ringing to idle, with
 * missed-call lighting on and a lighting window around the current time. It then checks that the
 * screen-off receiver registered at runtime launches LockScreenActivity only while that activity
 * is not already visible. The others check that boot completion starts NotificationService only
 * when the stored service flag is on, and that the daily reminder posts one notification that
 * opens MainActivity.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Receiver.DailyNotification;
import com.dalnovex.edgelightingonnotification.Receiver.ScreenReceiverCalls;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.autostart.SettingsPrefs;

/** The manifest's receivers and the one CallReceiver registers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        // Broadcasts are delivered on the main looper, so idling it here makes every receiver
        // finish before the next assertion.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static boolean screenReceiverRegistered() {
        // Scans the dynamically registered receivers and returns true only for a
        // ScreenReceiverCalls whose filter includes screen off.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof ScreenReceiverCalls
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) return true;
        }
        return false;
    }

    @Test
    public void unansweredCallThenScreenOffLaunchesLockScreen() {
        // The instance is constructed and dropped; only the static setters that follow are used.
        new SettingsPrefs(app);
        SettingsPrefs.setMissedCallNoti(true);
        SettingsPrefs.setServiceOn(true);
        // A lighting window of an hour either side of now.
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long now = System.currentTimeMillis();
        SettingsPrefs.setBlockStartTime(hhmm.format(new Date(now - 3600_000L)));
        SettingsPrefs.setBlockEndTime(hhmm.format(new Date(now + 3600_000L)));

        // Ringing followed by idle, with no offhook state in between, is the unanswered call; the
        // idle broadcast carries no number.
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "555"));
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(screenReceiverRegistered());

        // Not while the lock screen is already showing.
        LockScreenActivity.isActivityVisible = true;
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreenActivity.isActivityVisible = false;
        assertNull(shadowOf(app).getNextStartedActivity());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // The launch comes from a receiver, outside any activity, and carries the new-task flag.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootRestartsServiceOnlyWhenItWasOn() {
        new SettingsPrefs(app);
        // With a fresh SettingsPrefs the service flag reads off, so boot starts nothing.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
        SettingsPrefs.setServiceOn(true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dailyReminderPostsNotification() {
        // An explicit intent sends the broadcast straight to DailyNotification.
        send(new Intent(app, DailyNotification.class));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        String name = app.getString(R.string.app_name);
        assertEquals(name, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check our app " + name + ".", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved inside the content PendingIntent is checked, so tapping the
        // notification opens the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
