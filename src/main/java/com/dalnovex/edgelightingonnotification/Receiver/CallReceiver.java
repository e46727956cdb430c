/*
 * Tracks phone call state from call broadcasts in static fields that persist between onReceive
 * calls. It sets AuthSuccessHandler.inCall and closes overlays while a call rings or is off-hook.
 * When a ringing call drops to idle and missed-call lighting is on, it registers a
 * ScreenReceiverCalls on the application context. That receiver reacts to the next screen-off and
 * unregisters itself on screen-on through unregisterScreenReceiver.
 */
package com.dalnovex.edgelightingonnotification.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.telephony.TelephonyManager;

import state.AuthSuccessHandler;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import java.util.Date;
import java.util.Objects;

public class CallReceiver extends BroadcastReceiver {
    public static BroadcastReceiver screenReceiver;
    public static boolean callActive = false;
    public static String callNumber = null;
    /**
     * This flag guards against unregistering a receiver that is not registered.
     */
    public static boolean screenReceiverRegistered = false;
    public static Date callStartTime = null;
    /**
     * The starting value is idle, so an idle broadcast received before any other state is dropped
     * as a repeat.
     */
    public static int lastCallState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * This does nothing unless the flag is set. The flag is cleared even when unregisterReceiver
     * throws, so a later call does not retry.
     */
    public static void unregisterScreenReceiver(Context context) {
        try {
            if (!screenReceiverRegistered) {
                return;
            }
            try {
                context.getApplicationContext().unregisterReceiver(screenReceiver);
                if (screenReceiver.isOrderedBroadcast()) {
                    screenReceiver.abortBroadcast();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenReceiverRegistered = false;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * state is a TelephonyManager call state, as mapped in onReceive. Repeats are dropped, so
     * lastCallState is updated only at the end.
     */
    public void onCallStateChanged(Context context, int state, String number) {
        int previousState = lastCallState;
        if (previousState == state) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // Ringing straight to idle, never off-hook, means the call went unanswered.
            if (previousState == TelephonyManager.CALL_STATE_RINGING) {
                AuthSuccessHandler.inCall = false;
                // A ringing call ended unanswered: watch the screen to show the missed call lighting
                if (SettingsPrefs.getMissedCallNoti()) {
                    try {
                        // Any earlier screen receiver is removed first, so only one is registered
                        // at a time.
                        unregisterScreenReceiver(context);
                        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
                        intentFilter.addAction("android.intent.action.SCREEN_ON");
                        screenReceiver = new ScreenReceiverCalls();
                        // It is registered on the application context so the registration outlives
                        // the context of this broadcast.
                        context.getApplicationContext().registerReceiver(screenReceiver, intentFilter);
                        screenReceiverRegistered = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AuthSuccessHandler.inCall = false;
            }
        } else {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                callActive = true;
                callNumber = number;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Off-hook after ringing marks an answered incoming call (callActive true);
                // off-hook from idle marks an outgoing call (false).
                if (previousState != TelephonyManager.CALL_STATE_RINGING) {
                    callActive = false;
                } else {
                    callActive = true;
                }
            }
            // The start time is reset on every non-idle change, including ringing to off-hook, so
            // it holds the time of the latest change.
            callStartTime = new Date();
            AuthSuccessHandler.inCall = true;
            AutoStartActivity.finishOverlayScreens();
        }
        lastCallState = state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new SettingsPrefs(context);
        String action = intent.getAction();
        Objects.requireNonNull(action);
        // An outgoing-call broadcast only records the dialled number; the state change arrives in
        // a separate broadcast.
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            BaseBundle extras = intent.getExtras();
            Objects.requireNonNull(extras);
            callNumber = extras.getString("android.intent.extra.PHONE_NUMBER");
            return;
        }
        BaseBundle stateExtras = intent.getExtras();
        Objects.requireNonNull(stateExtras);
        String callState = stateExtras.getString(TelephonyManager.EXTRA_STATE);
        // The incoming number may be null; only the state string is required to be non-null.
        String incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Objects.requireNonNull(callState);
        // Any state string other than offhook or ringing, idle included, maps to idle.
        onCallStateChanged(context, !callState.equals(TelephonyManager.EXTRA_STATE_IDLE) ? callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ? TelephonyManager.CALL_STATE_OFFHOOK : callState.equals(TelephonyManager.EXTRA_STATE_RINGING) ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE : TelephonyManager.CALL_STATE_IDLE, incomingNumber);
    }
}
