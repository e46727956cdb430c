/*
 * Checks two settings rules against the app's own option lists. The first test stores each timeout
 * and reminder index through the static SettingsPrefs setters and requires the lock screen and the
 * notification listener to turn that index into exactly the milliseconds its label names. The
 * second test checks that TimeoutListAdapter shows the selected icon on the stored row only,
 * including when a row view is reused for another position. Both tests rely on static state: the
 * option lists on the activities and the values held by SettingsPrefs.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.Activity.AnimationActivity;
import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.NotificationActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.autostart.SettingsPrefs;
import app.autostart.TimeoutListAdapter;

/** The timeout and reminder rules: list position -> label -> milliseconds, and the list's mark. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /** What a label promises: "Disabled" 0, "N Seconds", "N Minutes", "1 hour". */
    static int promised(String label) {
        // Derives the expected milliseconds from the label text: "30 Seconds" gives 30 * 1000 =
        // 30000 and "5 Minutes" gives 5 * 60000 = 300000. "1 hour" contains neither "Second" nor
        // "Minute", so it falls through to 1 * 3600000. A label whose first word is not a number
        // throws NumberFormatException.
        if (label.equals("Disabled")) return 0;
        int n = Integer.parseInt(label.split(" ")[0]);
        return n * (label.contains("Second") ? 1000 : label.contains("Minute") ? 60000 : 3600000);
    }

    @Test
    public void everyListedTimeoutAndReminderLastsWhatItsLabelSays() {
        // The instance is not kept; it is built so that the static setters and getters below run
        // after it.
        new SettingsPrefs(RuntimeEnvironment.getApplication());
        // get() without create() returns the service without running its lifecycle, so only the
        // plain getters are used on it.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).get();
        List<String> timeouts = AnimationActivity.timeoutOptions;
        assertEquals(13, timeouts.size());
        for (int i = 0; i < timeouts.size(); i++) {
            // One stored timeout index must drive two readers: the lock screen's timeout and the
            // listener's repeat delay. The label is the assertion message, so a failure names the
            // row.
            SettingsPrefs.setTimeout(i);
            assertEquals(timeouts.get(i), promised(timeouts.get(i)), LockScreenActivity.getTimeoutMillis());
            assertEquals(timeouts.get(i), promised(timeouts.get(i)), listener.getRepeatDelayMillis());
        }
        List<String> reminders = NotificationActivity.timeoutLabels;
        for (int i = 0; i < reminders.size(); i++) {
            // The reminder index is read back through the listener's getTimeoutMillis, not through
            // getRepeatDelayMillis.
            SettingsPrefs.setNotiReminderDelay(i);
            assertEquals(reminders.get(i), promised(reminders.get(i)), listener.getTimeoutMillis());
        }
    }

    @Test
    public void timeoutListMarksOnlyTheStoredRowEvenOnRecycledRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        TimeoutListAdapter adapter = new TimeoutListAdapter(activity, NotificationActivity.timeoutLabels, 3);
        assertEquals(10, adapter.getCount());
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getView(3, null, parent);
        assertEquals("5 Minutes", ((TextView) row.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals(R.mipmap.selected, icon(row));
        // The selected row's view reused for another row loses the mark.
        View recycled = adapter.getView(9, row, parent);
        assertEquals("1 hour", ((TextView) recycled.findViewById(R.id.txt_duration)).getText().toString());
        assertEquals(R.mipmap.normal, icon(recycled));
        // A stored index outside the list marks no row.
        TimeoutListAdapter outside = new TimeoutListAdapter(activity, AnimationActivity.timeoutOptions, 13);
        for (int i = 0; i < outside.getCount(); i++) {
            assertEquals(R.mipmap.normal, icon(outside.getView(i, null, parent)));
        }
    }

    static int icon(View row) {
        // Compares the resource the row icon's drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.btn_select)).getDrawable()).getCreatedFromResId();
    }
}
