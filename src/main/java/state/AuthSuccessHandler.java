/*
 * Static fields hold the shared flags and notification collections, onSuccess closes the lock
 * screen, and the nested ReceiverRegistrar wraps LocalBroadcastManager for broadcasts that stay in
 * the process. The map and the list are final, so callers change their contents instead of
 * replacing them. All state starts from its Java defaults, or empty collections, each time the
 * process starts.
 */
package state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared between the notification listener, the call, screen and unlock receivers, the icon
 * row and the lock and preview screens. Everything is static and lives as long as the process.
 */
public class AuthSuccessHandler {

    // Set by CallReceiver while a call rings or is in progress
    public static boolean inCall = false;
    // True when the device has neither a pattern lock nor a secure keyguard
    public static boolean noSecureLock = false;
    // While true, NotificationListener does not launch the lock screen
    public static boolean suppressLockScreen = false;

    /**
     * Latest notification of each package, in the order the packages first posted. A new post of a
     * package replaces its value in place.
     */
    public static final Map<String, NotificationListener.NotificationInfo> notificationsByPackage = new LinkedHashMap<>();

    /**
     * The notification most recently posted, or null once one was removed.
     */
    public static NotificationListener.NotificationInfo currentNotification;

    /**
     * Active status bar notifications. The listener clears and refills this same list, so it is
     * never replaced and never null.
     */
    public static final List<StatusBarNotification> activeNotifications = new ArrayList<>();

    /**
     * Called on a matched fingerprint: leaves the lock screen.
     */
    public static void onSuccess() {
        // Goes through LockScreenActivity's static method, so this class holds no activity
        // reference.
        LockScreenActivity.finishLockScreen();
    }

    /**
     * Registers receivers for, and sends, broadcasts that stay inside this process. Extras are
     * handed over as they are, never parcelled, so a NotificationInfo holding a Drawable can travel.
     */
    public static class ReceiverRegistrar {
        /**
         * LocalBroadcastManager keeps one instance per process, so registrars built from different
         * contexts reach the same receivers.
         */
        private final LocalBroadcastManager broadcastManager;

        public ReceiverRegistrar(Context context) {
            broadcastManager = LocalBroadcastManager.getInstance(context);
        }

        public void register(BroadcastReceiver receiver, IntentFilter filter) {
            broadcastManager.registerReceiver(receiver, filter);
        }

        public void unregister(BroadcastReceiver receiver) {
            // Unregistering has to go through LocalBroadcastManager as well, because it knows only
            // the receivers registered with it.
            broadcastManager.unregisterReceiver(receiver);
        }

        /**
         * Delivered later on the main thread to every receiver registered above whose filter
         * matches.
         */
        public void send(Intent intent) {
            broadcastManager.sendBroadcast(intent);
        }
    }
}
