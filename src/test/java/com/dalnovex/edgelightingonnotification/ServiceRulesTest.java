/*
 * Pins down three rules: how AutoStartActivity.isTimeInRange compares HH:mm strings, that the
 * service screen's dialog rows ignore a second click within a second, and that ServiceActivity's
 * twelve-hour labels convert back to the same 24-hour text. The range rule is checked on the
 * static method directly. The other two use a set-up activity, with the main looper's clock moved
 * forward by hand.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalnovex.edgelightingonnotification.Activity.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.autostart.AutoStartActivity;

/** The rules the service screen and the call lighting rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {

    @Test
    public void timeInRangeHasInclusiveStartExclusiveEndAndCrossesMidnight() {
        // The start counts as inside and the end as outside: 09:00 is in, 17:00 is not.
        assertTrue(AutoStartActivity.isTimeInRange("09:00", "17:00", "12:00"));
        assertTrue(AutoStartActivity.isTimeInRange("09:00", "17:00", "09:00"));
        assertFalse(AutoStartActivity.isTimeInRange("09:00", "17:00", "17:00"));
        assertFalse(AutoStartActivity.isTimeInRange("09:00", "17:00", "08:59"));
        // When the start is later than the end, the window wraps midnight: 23:30 and 02:00 are in,
        // and 07:00 is out.
        assertTrue(AutoStartActivity.isTimeInRange("22:00", "06:00", "23:30"));
        assertTrue(AutoStartActivity.isTimeInRange("22:00", "06:00", "02:00"));
        assertFalse(AutoStartActivity.isTimeInRange("22:00", "06:00", "07:00"));
        // Single-digit hours are accepted.
        assertTrue(AutoStartActivity.isTimeInRange("7:30", "9:00", "8:15"));
        // 24:00 and an unparsable end both give false rather than an exception.
        assertFalse(AutoStartActivity.isTimeInRange("09:00", "17:00", "24:00"));
        assertFalse(AutoStartActivity.isTimeInRange("09:00", "noon", "12:00"));
    }

    @Test
    public void dialogRowDropsSecondClickWithinASecond() {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        // Moves the clock more than a second past start, so the first click is not dropped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View row = activity.findViewById(R.id.cl_finger_unlock);
        row.performClick();
        // The click 500 ms later is dropped, leaving one dialog; after another 1100 ms, 1.6 s
        // after the first click, a new click opens a second dialog.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        row.performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        row.performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void timeLabelsRoundTripThroughTwelveHourForm() {
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals("02:30 PM", activity.formatTimeLabel("14:30"));
        assertEquals("09:15 AM", activity.formatTimeLabel("09:15"));
        // Hour 00 and hour 12 both read 12 in the twelve-hour form, with AM and PM respectively.
        assertEquals("12:30 AM", activity.formatTimeLabel("00:30"));
        assertEquals("12:05 PM", activity.formatTimeLabel("12:05"));
        // Each label parses back to exactly the 24-hour text it came from, including 23:59.
        for (String time : new String[]{"00:30", "09:15", "12:05", "14:30", "23:59"}) {
            assertEquals(time, activity.toTwentyFourHour(activity.formatTimeLabel(time)));
        }
        // The labels say AM/PM in English whatever the phone's language, and save back the same.
        Locale phone = Locale.getDefault();
        try {
            // The AM and PM words differ under this locale, yet the label still parses back.
            Locale.setDefault(Locale.CHINA);
            assertEquals("14:30", activity.toTwentyFourHour(activity.formatTimeLabel("14:30")));
        } finally {
            // The default locale applies to the whole JVM, so it is restored even when the
            // assertion fails.
            Locale.setDefault(phone);
        }
    }
}
