/*
 * Drives the app's entry screens in Robolectric. It covers SplashActivity's delayed hand-off and
 * its daily 09:00 alarm, MainActivity's tiles and popup menu, and the
 * overlay-then-notification-access chain that ends by starting NotificationService. It also covers
 * the rate dialog on back and the bundled privacy page. freshProcess resets the static fields the
 * activities share, so no test sees another's leftovers. HomeRulesTest reuses it together with the
 * static helpers next, target, grantAll and openMenu.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.Activity.AnimationActivity;
import com.dalnovex.edgelightingonnotification.Activity.GestureActivity;
import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Activity.NotificationActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.PrivacyPolicyActivity;
import com.dalnovex.edgelightingonnotification.Activity.ServiceActivity;
import com.dalnovex.edgelightingonnotification.Activity.SplashActivity;
import com.dalnovex.edgelightingonnotification.Receiver.DailyNotification;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;
import com.dalnovex.edgelightingonnotification.Utils.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

/** Splash, home tiles and menu, permission chain, privacy page, rate on back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The app keeps its state in statics; each test starts from a fresh process's values. */
    @Before
    public void freshProcess() {
        // These are the values a new process starts with; promptCount begins at 1, not 0.
        AppRater.promptCount = 1;
        MainActivity.hasPendingPrompt = false;
        MainActivity.awaitingSettingsResult = false;
        // Cleared so the permission chain builds its own dialog instead of reusing one from an
        // earlier test.
        AutoStartActivity.overlayDialog = null;
        AutoStartActivity.autoStartFlag = false;
        AppRater.rateCount = 0;
    }

    /**
     * Pops the next started intent, so each call consumes one. It returns null when none is
     * queued.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only for explicit intents; an intent without a component fails here with a
     * NullPointerException.
     */
    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Opens both gates MainActivity checks: the overlay permission, and this app's listener listed
     * in the enabled_notification_listeners secure setting.
     */
    static void grantAll() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // flattenToString gives the package/class form that the setting lists.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
    }

    @Test
    public void splashOpensHomeAfterItsDelayAndSchedulesTheDailyAlarm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2900 ms nothing has started; 100 ms later, at 3000 ms in all, MainActivity has. So
        // the delay ends in that last 100 ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), target(next(splash)));
        assertTrue(splash.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(splash.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats once a day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // A day plus an hour: the next 09:00 lies up to 25 hours ahead on a daylight-saving change.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 25 * 60 * 60 * 1000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent is saved with an explicit intent for the DailyNotification
        // receiver.
        assertEquals(DailyNotification.class.getName(),
                target(shadowOf(alarm.operation).getSavedIntent()));
        // Scheduling the alarm also switches daily notifications on in SettingsPrefs.
        assertTrue(SettingsPrefs.getNotiEnabled());
    }

    @Test
    public void homeTilesAndMenuOpenTheirScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tiles and screens are parallel arrays, so tile i must open screen i; both must grow
        // together.
        int[] tiles = {R.id.cl_service, R.id.cl_notification, R.id.cl_animation, R.id.cl_gesture, R.id.btn_preview};
        Class<?>[] screens = {ServiceActivity.class, NotificationActivity.class, AnimationActivity.class,
                GestureActivity.class, PreviewScreenActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), target(next(home)));
        }

        // The share button sits in the popup menu, not on the home layout.
        View share = openMenu(home).getContentView().findViewById(R.id.btn_share);
        share.performClick();
        Intent chooser = next(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the store link built from this app's own package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + home.getPackageName()));

        PopupWindow menu = openMenu(home);
        menu.getContentView().findViewById(R.id.btn_rate).performClick();
        // The menu's rate button closes the popup before it shows the dialog.
        assertFalse(menu.isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.ratingBar) instanceof RatingBar);

        openMenu(home).getContentView().findViewById(R.id.btn_privacy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), target(next(home)));
    }

    /**
     * getLatestPopupWindow returns the newest window, so every call opens the menu again and
     * returns that fresh window.
     */
    static PopupWindow openMenu(MainActivity home) {
        home.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    @Test
    public void homeAsksForOverlayThenNotificationAccessThenStartsTheService() {
        // The controller is kept so the test can pause and resume, as when coming back from the
        // settings screens.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // Overlay access is asked for first because this test grants nothing up front.
        assertEquals("Display Over Other Apps", text(overlay, R.id.txt_header_dialog));
        overlay.findViewById(R.id.btn_allow).performClick();
        assertFalse(overlay.isShowing());
        Intent asked = next(home);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The package: URI points the settings page at this app.
        assertEquals("package:" + home.getPackageName(), asked.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay access now granted, resuming moves the chain on to notification access.
        controller.pause().resume();
        Dialog access = ShadowDialog.getLatestDialog();
        assertTrue(access.isShowing());
        assertEquals("Notification Access", text(access, R.id.txt_header_dialog));
        access.findViewById(R.id.btn_allow).performClick();
        assertFalse(access.isShowing());
        Intent settings = next(home);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());

        grantAll();
        // Access is granted before the result arrives, because the result handler checks it to
        // start the service.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(NotificationService.class.getName(),
                target(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        assertTrue(SettingsPrefs.getServiceOn());
        // A further resume with everything granted opens no new dialog: the latest one is still
        // the access dialog.
        controller.pause().resume();
        assertFalse(AutoStartActivity.overlayDialog.isShowing());
        assertEquals(access, ShadowDialog.getLatestDialog());
    }

    /**
     * Reads a dialog's TextView by id; a view of another type fails with a ClassCastException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backShowsTheRateDialogLowRatingMailsHighRatingOpensTheStore() {
        // Granted first, so back faces only the rate dialog and not the permission chain.
        grantAll();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // When the prompt is due, back shows the dialog and keeps the activity open.
        assertFalse(home.isFinishing());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(2);
        // Two stars turn the button into the feedback action, and five stars turn it into the
        // store action. HomeRulesTest shows four already counts as high.
        assertEquals("Leave Us Some Feedback", text(rate, R.id.rateusbtn));
        rate.findViewById(R.id.rateusbtn).performClick();
        assertFalse(rate.isShowing());
        // The mail intent comes wrapped in a chooser's EXTRA_INTENT.
        Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.account_email_id), mail.getDataString());

        openMenu(home).getContentView().findViewById(R.id.btn_rate).performClick();
        rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(5);
        assertEquals("Rate On Google Play", text(rate, R.id.rateusbtn));
        rate.findViewById(R.id.rateusbtn).performClick();
        assertFalse(rate.isShowing());
        Intent store = next(home);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
    }

    @Test
    public void privacyPolicyLoadsTheBundledPage() throws Exception {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView page = privacy.findViewById(R.id.webPrivacy);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy.html", url);
        // Stripping the asset URL prefix leaves the path inside assets, which must open and hold
        // an HTML page.
        try (InputStream in = privacy.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
        }
        // The page is loaded with JavaScript enabled.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        privacy.findViewById(R.id.btn_back_privacy_policy).performClick();
        assertTrue(privacy.isFinishing());
    }
}
