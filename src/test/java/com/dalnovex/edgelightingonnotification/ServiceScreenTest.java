/*
 * Drives ServiceActivity through clicks on its rows and on the dialogs they open, then reads the
 * results back from SettingsPrefs and the screen's own views. open sets up the activity and moves
 * the looper clock two seconds on, so the first click on a dialog row is not dropped.
 * clickForDialog then returns the newest dialog. The first test follows the service from the
 * switch to a foreground NotificationService with a stop action and back off, and checks that it
 * still goes foreground when starting the listener throws. The rest cover schedule, fingerprint,
 * clock, brightness, font and colour settings, and the phone-state permission for missed-call
 * lighting.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalnovex.edgelightingonnotification.Activity.ServiceActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

/** The service screen, through its own views and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceActivity open() {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // The rows that open dialogs drop a click within a second of the last one (0 at start).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Assumes the click opens its dialog synchronously; if the click was dropped, this returns
     * whichever dialog was shown before.
     */
    private Dialog clickForDialog(ServiceActivity activity, int rowId) {
        activity.findViewById(rowId).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Gives the resource a drawable was created from, for comparing against check, uncheck,
     * selected and normal.
     */
    private static int imageRes(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serviceSwitchStartsForegroundServiceAndStopActionStopsIt() throws Exception {
        // The overlay permission and the listener's entry in the secure setting are granted before
        // the screen opens; the switch then starts the service, as the next lines check.
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListener.class).flattenToString());
        ServiceActivity activity = open();
        activity.findViewById(R.id.service_switch).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());

        // The captured intent is replayed into a built service, with 1 as the start id.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification id and the first action's title identify the service's own foreground
        // notification.
        assertEquals(1122, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Stop Service", notification.actions[0].title.toString());

        // As the platform would, list the service as running; the screen opened now shows it on.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotificationService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        // Opened after the running-services list is set, this screen reads its status from that
        // list.
        ServiceActivity reopened = open();
        TextView status = reopened.findViewById(R.id.txt_service_sub);
        assertEquals("Service On", status.getText().toString());
        assertTrue(SettingsPrefs.getServiceOn());

        // Sending the stop action's PendingIntent and idling delivers it. The service stops itself
        // and clears the stored flag, and the already open screen's label changes to off without
        // reopening.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(SettingsPrefs.getServiceOn());
        assertEquals("Service Off", status.getText().toString());

        // The system may refuse to start the listener (background start limits), here twice:
        // the service still comes up in the foreground.
        ServiceController<NotificationService> refused = Robolectric.buildService(NotificationService.class, started).create();
        // mBase is the ContextWrapper's base context; swapping in a wrapper whose startService
        // throws makes every service start from this instance fail.
        ReflectionHelpers.setField(refused.get(), "mBase", new ContextWrapper(refused.get().getBaseContext()) {
            @Override
            public ComponentName startService(Intent intent) {
                throw new IllegalStateException("Not allowed to start service");
            }
        });
        refused.startCommand(0, 2);
        // The foreground notification id is still set, so the failed listener start did not stop
        // the service from going foreground.
        assertEquals(1122, shadowOf(refused.get()).getLastForegroundNotificationId());
    }

    @Test
    public void scheduleDialogSavesPickedTimesAndAlwaysOn() {
        ServiceActivity activity = open();
        Dialog dialog = clickForDialog(activity, R.id.cl_schedule);
        // Each time field opens a new TimePickerDialog, so the latest dialog is fetched again
        // before each one is used.
        dialog.findViewById(R.id.btn_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:05 is shown in the dialog as 09:05 PM and stored as 21:05.
        picker.updateTime(21, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.txt_end_time).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:05 PM", ((TextView) dialog.findViewById(R.id.txt_start_time)).getText().toString());
        dialog.findViewById(R.id.btn_always_on).performClick();
        // OK saves the times and the flag, and dismisses the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("21:05", SettingsPrefs.getBlockStartTime());
        assertEquals("06:30", SettingsPrefs.getBlockEndTime());
        assertFalse(SettingsPrefs.getAlwaysOnBlockTime());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fingerprintDialogStoresAndShowsMode() {
        ServiceActivity activity = open();
        // Choosing in-screen stores 2 and updates the row's subtitle at once.
        clickForDialog(activity, R.id.cl_finger_unlock).findViewById(R.id.cl_in_screen).performClick();
        assertEquals(2, SettingsPrefs.getFingerprintUnlock());
        assertEquals("In Screen(Biometric)", ((TextView) activity.findViewById(R.id.txt_finger_sub)).getText().toString());
        // Moves the clock past the one-second guard before reopening the dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog again = clickForDialog(activity, R.id.cl_finger_unlock);
        // Reopened, the dialog marks the stored choice as selected and the others as normal.
        assertEquals(R.mipmap.selected, imageRes(again.findViewById(R.id.btn_in_screen)));
        assertEquals(R.mipmap.normal, imageRes(again.findViewById(R.id.btn_disable)));
        again.findViewById(R.id.cl_on_device).performClick();
        assertEquals(1, SettingsPrefs.getFingerprintUnlock());
        assertEquals("On Device(Hardware)", ((TextView) activity.findViewById(R.id.txt_finger_sub)).getText().toString());
    }

    @Test
    public void clockBrightnessAndFontSettingsAreStoredAndShown() {
        ServiceActivity activity = open();
        activity.findViewById(R.id.cl_clock_unlock).performClick();
        activity.findViewById(R.id.cl_brightness).performClick();
        // The clock starts on and the brightness boost off: each tap flips one.
        assertFalse(SettingsPrefs.getShowClockAndDate());
        assertTrue(SettingsPrefs.getBrightnessBoost());
        assertEquals(R.mipmap.uncheck, imageRes(activity.findViewById(R.id.btn_clock)));
        assertEquals(R.mipmap.check, imageRes(activity.findViewById(R.id.btn_brightness)));

        Dialog fonts = clickForDialog(activity, R.id.cl_font_style);
        ListView list = fonts.findViewById(R.id.ll_font);
        // getView builds row 3 straight from the adapter rather than the laid-out list. Clicking
        // its text stores index 3, sets the subtitle to fontList entry 3 and closes the dialog.
        list.getAdapter().getView(3, null, list).findViewById(R.id.txt_style).performClick();
        assertEquals(3, (int) SettingsPrefs.getSelectedFontStyle());
        assertEquals(AutoStartActivity.fontList.get(3), ((TextView) activity.findViewById(R.id.txt_font_style_sub)).getTypeface());
        assertFalse(fonts.isShowing());

        Dialog size = clickForDialog(activity, R.id.cl_font_size);
        ((SeekBar) size.findViewById(R.id.seekbar_size)).setProgress(50);
        TextView sample = size.findViewById(R.id.txt_size);
        // Progress 50 gives a size of 25 here, applied in sp, so the sample's pixel size is 25
        // times scaledDensity.
        assertEquals(25 * activity.getResources().getDisplayMetrics().scaledDensity, sample.getTextSize(), 0.01f);
        size.findViewById(R.id.btn_ok).performClick();
        // The size and the raw progress are stored separately: 25 and 50.
        assertEquals(25, (int) SettingsPrefs.getFontSize());
        assertEquals(50, (int) SettingsPrefs.getFontSizeProgress());

        Dialog colors = clickForDialog(activity, R.id.cl_font_color);
        ColorPickerView picker = colors.findViewById(R.id.colorPickerView);
        picker.setColor(0xFF00FF00, true);
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0));
        colors.findViewById(R.id.btn_apply).performClick();
        assertEquals(0xFF00FF00, SettingsPrefs.getColor());
        // The subtitle shows the colour as # and eight hex digits, alpha first, and the card is
        // filled with the same colour.
        assertEquals("#FF00FF00", ((TextView) activity.findViewById(R.id.txt_font_color_sub)).getText().toString());
        assertEquals(0xFF00FF00, ((CardView) activity.findViewById(R.id.card_color)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void missedCallToggleAsksForPhoneStateThenTurnsOn() {
        ServiceActivity activity = open();
        activity.findViewById(R.id.cl_misscall_noti).performClick();
        // The toggle requests READ_PHONE_STATE instead of turning on, so the flag stays off until
        // the result arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertFalse(SettingsPrefs.getMissedCallNoti());
        // The permission is granted in the shadow before the result is delivered by hand, with 0
        // being PERMISSION_GRANTED, so both a fresh permission check and the result array say
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(SettingsPrefs.getMissedCallNoti());
        assertEquals(R.mipmap.check, imageRes(activity.findViewById(R.id.btn_misscall_noti)));
    }
}
