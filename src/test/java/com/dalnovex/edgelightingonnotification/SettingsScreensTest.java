/*
 * Drives the notification, animation and gesture settings screens under Robolectric the way a user
 * would: it taps rows, picks list items in dialogs, moves seek bars and taps preview views. After
 * each change it asserts both the value stored in the static SettingsPrefs and what the screen
 * shows. Each test then opens a fresh activity to check that the stored values come back. Stored
 * values carry over between activities within a test, and LockScreenActivity.isRestartPending is
 * static and is reset by hand. The two-second looper idles between clicks keep the throttled click
 * handling from dropping the next click.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.Activity.AnimationActivity;
import com.dalnovex.edgelightingonnotification.Activity.GestureActivity;
import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.NotificationActivity;
import com.dalnovex.edgelightingonnotification.Activity.SelectAnimationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.autostart.SettingsPrefs;

/** The notification, animation and gesture settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners are
     * ready when it is returned.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // ThrottledClickListener drops a click within a second of the last one (time 0 at first).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Returns the resource id Robolectric recorded for the image's drawable, so icons can be
     * compared to R.mipmap ids.
     */
    static int res(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * The holder must be a Dialog or an Activity, or the cast throws, and the found view must be a
     * TextView.
     */
    static String text(Object holder, int id) {
        View root = holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((Activity) holder).findViewById(id);
        return ((TextView) root).getText().toString();
    }

    /** Opens a seek bar dialog by its row, drags the bar to progress and returns the dialog. */
    static Dialog sizeDialog(Activity activity, int row, int progress) {
        // The row click is expected to show a dialog, and getLatestDialog picks the one shown
        // last.
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A negative progress leaves the bar where the dialog put it, which lets a test check the
        // restored position.
        if (progress >= 0) {
            ((SeekBar) dialog.findViewById(R.id.seekbar_size)).setProgress(progress);
        }
        return dialog;
    }

    @Test
    public void notificationSettingsAreStoredAndShown() {
        NotificationActivity screen = open(NotificationActivity.class, null);
        screen.findViewById(R.id.cl_noti_reminder).performClick();
        Dialog reminder = ShadowDialog.getLatestDialog();
        ((ListView) reminder.findViewById(R.id.ll_timeout)).performItemClick(null, 3, 3);
        assertEquals(3, SettingsPrefs.getNotiReminderDelay());
        assertEquals("5 Minutes", text(screen, R.id.txt_sub_noti_reminder));
        // Picking an entry is expected to close the dialog as well as store the index.
        assertFalse(reminder.isShowing());

        // Box: progress 60 of 5..30 DP gives 20; icon: progress 80 of 10..60 DP gives 50.
        Dialog box = sizeDialog(screen, R.id.cl_noti_box_size, 60);
        // The two dialogs format their labels differently ("20DP" and "50 DP"), and the assertions
        // match each one exactly.
        assertEquals("20DP", text(box, R.id.txt_size));
        box.findViewById(R.id.btn_ok).performClick();
        // Advances the clock past the one-second throttle, so the click on the icon-size row is
        // not dropped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Dialog icon = sizeDialog(screen, R.id.cl_noti_icon_size, 80);
        assertEquals("50 DP", text(icon, R.id.txt_size));
        icon.findViewById(R.id.btn_ok).performClick();
        assertEquals(20, SettingsPrefs.getNotiBoxSize());
        assertEquals(50, SettingsPrefs.getNotiIconSize());

        screen.findViewById(R.id.cl_show_content).performClick();
        screen.findViewById(R.id.cl_content_privacy).performClick();
        // One click each turns both settings off, so both must start on in a fresh test.
        assertFalse(SettingsPrefs.getShowNotiContent());
        assertFalse(SettingsPrefs.getNotiContentPrivacy());

        // Next open: everything comes back; saving the size dialogs untouched keeps size and slider.
        NotificationActivity again = open(NotificationActivity.class, null);
        assertEquals("5 Minutes", text(again, R.id.txt_sub_noti_reminder));
        assertEquals(R.mipmap.uncheck, res(again.findViewById(R.id.btn_show_content)));
        assertEquals(R.mipmap.uncheck, res(again.findViewById(R.id.btn_content_privacy)));
        box = sizeDialog(again, R.id.cl_noti_box_size, -1);
        assertEquals(60, ((SeekBar) box.findViewById(R.id.seekbar_size)).getProgress());
        assertEquals("20DP", text(box, R.id.txt_size));
        box.findViewById(R.id.btn_ok).performClick();
        assertEquals(20, SettingsPrefs.getNotiBoxSize());
        assertEquals(60, SettingsPrefs.getNotiBoxSeekProgress());
        // Idles again before the next row click, for the same throttle reason as above.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        icon = sizeDialog(again, R.id.cl_noti_icon_size, -1);
        assertEquals("50 DP", text(icon, R.id.txt_size));
        icon.findViewById(R.id.btn_ok).performClick();
        assertEquals(50, SettingsPrefs.getNotiIconSize());
        assertEquals(80, SettingsPrefs.getNotiIconSeekProgress());
    }

    @Test
    public void animationTimeoutAndStylePickerAndPreview() {
        AnimationActivity animation = open(AnimationActivity.class, null);
        // With nothing stored yet, the screen shows "30 Seconds" as its default.
        assertEquals("30 Seconds", text(animation, R.id.txt_sub_anim_timeout));
        animation.findViewById(R.id.cl_anim_timeout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ll_timeout)).performItemClick(null, 12, 12);
        assertEquals(12, SettingsPrefs.getTimeout());
        assertEquals("1 hour", text(animation, R.id.txt_sub_anim_timeout));

        // The style tile opens the picker; a tapped tile plays in edge_view, Apply stores it.
        LockScreenActivity.isRestartPending = false; // a static another test's lock screen may leave
        animation.findViewById(R.id.cl_anim_style).performClick();
        // The style row starts the picker; its intent is taken from the shadow and used to open
        // the picker.
        Intent pick = shadowOf(animation).getNextStartedActivity();
        SelectAnimationActivity picker = open(SelectAnimationActivity.class, pick);
        FrameLayout edge = picker.findViewById(R.id.edge_view);
        // Before any tile is tapped, edge_view already holds the rainbowView preview.
        assertTrue(edge.findViewById(R.id.rainbowView) != null);
        picker.findViewById(R.id.edge_anim3).performClick();
        assertTrue(edge.findViewById(R.id.edge_gif) != null);
        // The settings button stays hidden for style 3 and is shown for style 35 below.
        assertEquals(View.GONE, picker.findViewById(R.id.btn_settings).getVisibility());
        picker.findViewById(R.id.edge_anim35).performClick();
        // Exactly one child after a second tap means each preview replaces the last one rather
        // than being added beside it.
        assertEquals(1, edge.getChildCount());
        assertTrue(edge.findViewById(R.id.lightingCrash) != null);
        assertEquals(R.mipmap.anm35_presed, res(picker.findViewById(R.id.edge_anim35)));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btn_settings).getVisibility());
        // Tapping a tile only previews it; the stored style stays 1 until Apply.
        assertEquals(1, (int) SettingsPrefs.getSelectedEdgeAnimation());
        picker.findViewById(R.id.btn_apply).performClick();
        assertEquals(35, (int) SettingsPrefs.getSelectedEdgeAnimation());
        assertTrue(picker.isFinishing());

        // Preview: the applied style full screen, no tiles, a single tap stays, a double tap closes.
        animation.findViewById(R.id.btn_preview).performClick();
        // The preview button starts the same picker activity; its intent opens the applied style
        // in preview form.
        SelectAnimationActivity preview = open(SelectAnimationActivity.class, shadowOf(animation).getNextStartedActivity());
        assertTrue(preview.findViewById(R.id.lightingCrash) != null);
        assertEquals(View.GONE, preview.findViewById(R.id.horizontal_scroll_view).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.exit_hint).getVisibility());
        View guider = preview.findViewById(R.id.guider_view);
        long t = SystemClock.uptimeMillis();
        // A single tap, followed by a one-second wait, must leave the preview open.
        tap(guider, t);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(preview.isFinishing());
        t = SystemClock.uptimeMillis();
        // Two taps 100 ms apart count as a double tap and must finish the preview.
        tap(guider, t);
        tap(guider, t + 100);
        assertTrue(preview.isFinishing());
    }

    static void tap(View view, long time) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The action doubles as a time offset: ACTION_DOWN (0) is sent at time and ACTION_UP
            // (1) at time + 30. Each event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(time, time + 30 * action, action, 50f, 50f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void gestureChoiceClearsTheOthersAndSensitivityIsStored() {
        GestureActivity screen = open(GestureActivity.class, null);
        // Double tap is the gesture checked by default.
        assertEquals(R.mipmap.check, res(screen.findViewById(R.id.btn_double_tap)));
        screen.findViewById(R.id.cl_swipe_left).performClick();
        // After two choices, only the last one, swipe up, may remain stored and checked.
        screen.findViewById(R.id.cl_swipe_up).performClick();
        assertTrue(SettingsPrefs.getWakeOnSwipeUp());
        assertFalse(SettingsPrefs.getWakeOnSwipeLeft() || SettingsPrefs.getWakeOnDoubleTap()
                || SettingsPrefs.getWakeOnSwipeDown() || SettingsPrefs.getWakeOnSwipeRight());
        assertEquals(R.mipmap.check, res(screen.findViewById(R.id.btn_swipe_up)));
        for (int id : new int[]{R.id.btn_double_tap, R.id.btn_swipe_left, R.id.btn_swipe_down, R.id.btn_swipe_right}) {
            assertEquals(R.mipmap.uncheck, res(screen.findViewById(id)));
        }

        SeekBar bar = screen.findViewById(R.id.seekbar_swipe_sensitivity);
        // setProgress reports the change with fromUser false, so this passes only if the screen
        // stores changes regardless of fromUser.
        bar.setProgress(8);
        assertEquals(8, (int) SettingsPrefs.getSwipeSensitivity());
        assertEquals("8 unit", text(screen, R.id.txt_swipe_sensitivity_unit));
        // 0 is raised to the floor of 1.
        bar.setProgress(0);
        assertEquals(1, bar.getProgress());
        assertEquals(1, (int) SettingsPrefs.getSwipeSensitivity());
        assertEquals("1 unit", text(screen, R.id.txt_swipe_sensitivity_unit));
        // Levels 1..7 spread over the bar: the default sensitivity 6 gives the default level 5.
        bar.setProgress(6);
        assertEquals(5, (int) SettingsPrefs.getSwipeSensitivityProgress());
        // Leaves the bar at 4 so the reopened screen can be checked against it.
        bar.setProgress(4);

        GestureActivity again = open(GestureActivity.class, null);
        // The new screen must restore both the bar position and the unit text from the stored
        // value.
        assertEquals(4, ((SeekBar) again.findViewById(R.id.seekbar_swipe_sensitivity)).getProgress());
        assertEquals("4 unit", text(again, R.id.txt_swipe_sensitivity_unit));
        assertEquals(R.mipmap.check, res(again.findViewById(R.id.btn_swipe_up)));
        assertEquals(R.mipmap.uncheck, res(again.findViewById(R.id.btn_double_tap)));
    }
}
