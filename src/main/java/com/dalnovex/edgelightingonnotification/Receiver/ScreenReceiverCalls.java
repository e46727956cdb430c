/*
 * Registered by CallReceiver after a missed call. On screen-off it records whether the device has
 * no secure lock and starts LockScreenActivity when every condition allows; on screen-on it
 * unregisters itself through CallReceiver.unregisterScreenReceiver, so it handles one off/on
 * cycle.
 */
package com.dalnovex.edgelightingonnotification.Receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;

import state.AuthSuccessHandler;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ScreenReceiverCalls extends BroadcastReceiver {
    public final boolean isLockPatternEnabled(Context context) {
        try {
            // Any exception, such as the setting being absent or unreadable, counts as no lock
            // pattern.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean isDeviceSecured(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        Objects.requireNonNull(keyguardManager);
        return keyguardManager.isKeyguardSecure();
    }

    public void showLockScreenIfAllowed(Context context) {

        // The lock screen is skipped during a tracked call, when the service is off, or when the
        // lock or preview screen is already showing.
        if (!AuthSuccessHandler.inCall && SettingsPrefs.getServiceOn() && !LockScreenActivity.isActivityVisible && !PreviewScreenActivity.isActive) {
            int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getMode();
            // The audio mode also catches calls that CallReceiver did not track, such as VoIP
            // sessions in communication mode.
            if (mode == AudioManager.MODE_IN_COMMUNICATION || mode == AudioManager.MODE_IN_CALL) {
                return;
            }
            // The lock screen launches only when isTimeInRange returns true for the block window
            // and the current "HH:mm" time.
            if (!AutoStartActivity.isTimeInRange(SettingsPrefs.getBlockStartTime(), SettingsPrefs.getBlockEndTime(), new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()))) {
                return;
            }


            if (SettingsPrefs.getServiceOn()) {
                Intent intent = new Intent(context, LockScreenActivity.class);
                // NEW_TASK is required to start an activity from a receiver's context, which is
                // not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        if (action.equals("android.intent.action.SCREEN_OFF")) {
            AuthSuccessHandler.noSecureLock = !isLockPatternEnabled(context) && !isDeviceSecured(context);
            showLockScreenIfAllowed(context);
            return;
        }
        if (!action.equals("android.intent.action.SCREEN_ON")) {
            return;
        }
        // Screen-on ends the listening started by CallReceiver.
        CallReceiver.unregisterScreenReceiver(context);
    }
}
