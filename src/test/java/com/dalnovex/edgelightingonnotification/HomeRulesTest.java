/*
 * Checks the rules behind the home screen in Robolectric. The first covers how AppRater counts
 * launches and decides when pressing back on MainActivity shows the rate dialog, how high ratings
 * send the user to the store until the prompt turns off for good, and how ServiceActivity matches
 * each permission result to the request that asked for it. Before each test, the static state is
 * reset through HomeTest and overlay and listener access are granted, so only the rate dialog can
 * appear. The tests read and rewrite the "app_rater" preferences directly to simulate launch
 * counts and days passing.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.widget.RatingBar;

import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Activity.ServiceActivity;
import com.dalnovex.edgelightingonnotification.Activity.SplashActivity;
import com.dalnovex.edgelightingonnotification.Utils.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.autostart.SettingsPrefs;

/** The rules under the home screen: AppRater's launch counting and PermissionHelper's dispatch. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * The preferences file AppRater writes; tests read its counts and timestamps and overwrite
     * them to move the launch count and the clock.
     */
    private SharedPreferences rater;

    @Before
    public void freshProcess() {
        // freshProcess only writes static fields, so calling it on a throwaway HomeTest instance
        // gives the same reset HomeTest itself gets.
        new HomeTest().freshProcess();
        // Granted before any activity is built; otherwise the first dialog would be the overlay
        // request and every shown() count would be off by one.
        HomeTest.grantAll();
        rater = RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new MainActivity through resume and presses back, which is where the prompt is
     * decided. The activity is returned so callers can check whether back finished it.
     */
    static MainActivity backOnNewHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        return main;
    }

    /**
     * Counts every dialog shown since the shadows were reset, so an unchanged count across a call
     * proves no new dialog opened.
     */
    static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void rateDialogShowsOnFirstBackThenOncePerDayForFiveLaunches() {
        // Taken before the first launch so stored timestamps can be bounded from below.
        long before = System.currentTimeMillis();
        MainActivity first = backOnNewHome();
        assertEquals(1, shown());
        // The first back leaves the count at 2, and each later back adds one, so the second back
        // leaves 3.
        assertEquals(2, rater.getInt("total_launch_count", 0));
        assertTrue(rater.getLong("first_launch_date_time", 0) >= before);
        assertTrue(rater.getLong("launch_date_time", 0) >= before);
        // Later closes the dialog without a rating, so launch_date_time keeps the time of this
        // prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.laterbtn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Same day: no dialog; the app closes and the next splash skips its delay.
        MainActivity second = backOnNewHome();
        assertEquals(1, shown());
        // With no prompt due, back finishes the activity and sets hasPendingPrompt. The splash
        // below reads that flag and starts MainActivity straight after setup, without the delay
        // HomeTest measures.
        assertTrue(second.isFinishing());
        assertTrue(MainActivity.hasPendingPrompt);
        assertEquals(3, rater.getInt("total_launch_count", 0));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), HomeTest.target(HomeTest.next(splash)));

        // A day after the last prompt it shows again; the first launch time stays.
        long firstLaunch = rater.getLong("first_launch_date_time", 0);
        // Moving the last prompt two days back puts it more than a day behind, so the next back
        // prompts again.
        rater.edit().putLong("launch_date_time", before - 2 * DateUtils.DAY_IN_MILLIS).commit();
        assertFalse(backOnNewHome().isFinishing());
        assertEquals(2, shown());
        assertEquals(firstLaunch, rater.getLong("first_launch_date_time", 0));

        // Past five launches nothing happens and the count stops.
        rater.edit().putInt("total_launch_count", 6).putLong("launch_date_time", 0).commit();
        assertFalse(backOnNewHome().isFinishing());
        assertEquals(2, shown());
        // The count stays at 6, so past the limit a launch is not counted at all.
        assertEquals(6, rater.getInt("total_launch_count", 0));
        // The activity from the first launch was never finished by the later ones.
        assertFalse(first.isFinishing());
    }

    @Test
    public void highRatingsOpenTheStoreTwiceThenTheDialogStopsForGood() {
        // Each round resets the launch count to 1 so back prompts again. Rounds 1 and 2 open the
        // store, and rate_count reads 2 and then 3. Round 3 opens nothing and sets
        // do_not_show_again.
        for (int launch = 1; launch <= 3; launch++) {
            rater.edit().putInt("total_launch_count", 1).commit();
            MainActivity main = backOnNewHome();
            Dialog rate = ShadowDialog.getLatestDialog();
            RatingBar stars = rate.findViewById(R.id.ratingBar);
            // With no stars filled, the button only shows a toast and the dialog stays open.
            rate.findViewById(R.id.rateusbtn).performClick();
            assertEquals("Fill the stars", ShadowToast.getTextOfLatestToast());
            assertTrue(rate.isShowing());
            // Four stars counts as a high rating, so the button goes to the store rather than to
            // feedback.
            stars.setRating(4);
            rate.findViewById(R.id.rateusbtn).performClick();
            assertFalse(rate.isShowing());
            if (launch < 3) {
                assertTrue(HomeTest.next(main).getDataString().startsWith("market://details?id="));
                assertEquals(launch + 1, rater.getInt("rate_count", 0));
            } else {
                assertNull(HomeTest.next(main));
                assertTrue(rater.getBoolean("do_not_show_again", false));
            }
        }
        // Once the prompt is off for good, even the menu's rate button opens no dialog and leaves
        // the activity running.
        int count = shown();
        rater.edit().putInt("total_launch_count", 1).commit();
        MainActivity main = backOnNewHome();
        HomeTest.openMenu(main).getContentView().findViewById(R.id.btn_rate).performClick();
        assertEquals(count, shown());
        assertFalse(main.isFinishing());
    }

    /** Answers the pending permission request as the system does, through the activity's result. */
    static void answer(ServiceActivity service, int result) {
        // The permission request is recorded as a started activity for result. Its intent carries
        // the request code the reply must match.
        Intent asked = shadowOf(service).getNextStartedActivityForResult().intent;
        // Replies with the names and results extras of the platform's permission request, carrying
        // READ_PHONE_STATE and the given result code.
        shadowOf(service).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", PHONE)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /**
     * The only permission the missed-call tile asks for.
     */
    static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    @Test
    public void permissionResultsReachTheirOwnRequestOnce() {
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        int[] granted = {PackageManager.PERMISSION_GRANTED};

        // Without the permission, tapping the tile requests it instead of switching the setting.
        service.findViewById(R.id.cl_misscall_noti).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(service).getLastRequestedPermission();
        assertArrayEquals(PHONE, asked.requestedPermissions);
        // A result carrying another request code (here code + 100) is ignored, so the setting
        // stays off.
        service.onRequestPermissionsResult(asked.requestCode + 100, PHONE, granted);
        assertFalse(SettingsPrefs.getMissedCallNoti());
        answer(service, PackageManager.PERMISSION_GRANTED);
        assertTrue(SettingsPrefs.getMissedCallNoti());
        // Handing the already-answered request back a second time does not toggle the setting
        // again.
        service.onRequestPermissionsResult(asked.requestCode, PHONE, granted);
        assertTrue(SettingsPrefs.getMissedCallNoti());

        service.findViewById(R.id.cl_misscall_noti).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(service).getLastRequestedPermission();
        // Each request gets a new code, so a late reply to an old request cannot be taken for the
        // new one.
        assertNotEquals(asked.requestCode, again.requestCode);
        // A denial leaves the setting as it was and shows an alert dialog.
        answer(service, PackageManager.PERMISSION_DENIED);
        assertTrue(SettingsPrefs.getMissedCallNoti());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // An interrupted request comes back with empty arrays: nothing was granted.
        service.findViewById(R.id.cl_misscall_noti).performClick();
        again = shadowOf(service).getLastRequestedPermission();
        service.onRequestPermissionsResult(again.requestCode, new String[0], new int[0]);
        assertTrue(SettingsPrefs.getMissedCallNoti());

        // Already granted: the answer comes at once, with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        service.findViewById(R.id.cl_misscall_noti).performClick();
        assertSame(again, shadowOf(service).getLastRequestedPermission());
        assertFalse(SettingsPrefs.getMissedCallNoti());
    }
}
