/*
 * Exercises the screen for choosing which apps' notifications are used, with apps faked in
 * Robolectric's package manager. Only packages with a launcher activity are listed, sorted by
 * label without regard to case, and the search box matches trimmed text in any case. Tapping a row
 * toggles it. The done button first clears any search text, and only a second press finishes the
 * screen and saves the unchecked packages under blocked_apps in the default shared preferences.
 * NotificationListener is then bound and sent notifications, to check that it skips a blocked
 * package and records others in AuthSuccessHandler.notificationsByPackage.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnovex.edgelightingonnotification.Activity.SelectAppActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import state.AuthSuccessHandler;

/** The app list of the notification white list, and the listener honouring it. */
@RunWith(RobolectricTestRunner.class)
public class SelectAppTest {

    /**
     * Registers a package with a label, a green icon and an activity named pkg.Main answering MAIN
     * with the LAUNCHER category; that activity is what gets a package listed.
     */
    static void installLauncherApp(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The icon and activity are added after installPackage, because they attach to an
        // installed package name.
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * Reads the label of each row currently attached to the RecyclerView, so only laid-out rows
     * are counted.
     */
    static List<String> shown(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void listsSortedLauncherAppsFiltersTogglesAndSavesBlockedApps() {
        // The labels mix case so the order shows how sorting treats case: alarm clock comes before
        // Calculator only if case is ignored, since plain character order puts upper case first.
        installLauncherApp("org.zeta.notes", "zebra Notes");
        installLauncherApp("com.calc", "Calculator");
        installLauncherApp("net.alarm", "alarm clock");
        // Installed but without a launcher activity: not listed.
        PackageInfo hidden = new PackageInfo();
        hidden.packageName = "com.hidden.service";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hidden);

        SelectAppActivity screen = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Idling lets posted adapter work lay out the rows before they are read.
        ShadowLooper.idleMainLooper();
        // This app's own launcher entry is left out too.
        assertEquals(List.of("alarm clock", "Calculator", "zebra Notes"), shown(list));

        EditText search = screen.findViewById(R.id.searchgifedt);
        TextView noData = screen.findViewById(R.id.nodatafoundsearchtxt);
        // Leading and trailing spaces and upper case still match Calculator.
        search.setText(" CALC ");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Calculator"), shown(list));
        assertEquals(View.GONE, noData.getVisibility());
        // The close button shows while the search box holds text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close2).getVisibility());

        // Toggling the filtered row blocks Calculator: its check turns off.
        list.getChildAt(0).findViewById(R.id.cl_selection).performClick();
        ShadowLooper.idleMainLooper();
        // The row is looked up again after idling, since the adapter may have rebound its views.
        ImageView mark = list.getChildAt(0).findViewById(R.id.btn_select_app);
        assertEquals(R.mipmap.uncheck, shadowOf(mark.getDrawable()).getCreatedFromResId());

        // No label contains xyz, so the list is empty and the no-data text becomes visible.
        search.setText("xyz");
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), shown(list));
        assertEquals(View.VISIBLE, noData.getVisibility());

        // Done with search text clears the search first; the selection is saved either way.
        screen.findViewById(R.id.btn_done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", search.getText().toString());
        // All three rows come back once the search text is cleared.
        assertEquals(3, shown(list).size());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        // Only Calculator was toggled, so the saved set holds just com.calc and the other two apps
        // stay allowed.
        assertEquals(Collections.singleton("com.calc"), PreferenceManager
                .getDefaultSharedPreferences(screen).getStringSet("blocked_apps", null));

        // The listener drops a blocked app's notification and keeps another app's.
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().bind().get();
        // The map is a static field, so it is cleared to make the containsKey checks depend on
        // this test alone.
        AuthSuccessHandler.notificationsByPackage.clear();
        listener.onNotificationPosted(notification(listener, "com.calc"));
        assertFalse(AuthSuccessHandler.notificationsByPackage.containsKey("com.calc"));
        listener.onNotificationPosted(notification(listener, "net.alarm"));
        assertTrue(AuthSuccessHandler.notificationsByPackage.containsKey("net.alarm"));
    }

    /**
     * Builds a StatusBarNotification for any package name, for the current user and time, wrapping
     * a notification on channel edge with a title and text.
     */
    static StatusBarNotification notification(Context context, String pkg) {
        Notification notification = new Notification.Builder(context, "edge")
                .setSmallIcon(R.mipmap.notification_icon)
                .setContentTitle("Wake up")
                .setContentText("It is seven")
                .build();
        return new StatusBarNotification(pkg, pkg, 1, null, 10001, 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
