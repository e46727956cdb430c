package com.dalnovex.edgelightingonnotification.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import state.AuthSuccessHandler;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import java.util.Objects;

public class UnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new SettingsPrefs(context);
        String action = intent.getAction();
        Objects.requireNonNull(action);
        // Overlays stay open when the last screen-off found no secure lock.
        if (action.equals(Intent.ACTION_USER_PRESENT) && AuthSuccessHandler.noSecureLock) {
            return;
        }
        if (action.equals(Intent.ACTION_USER_PRESENT) && !AuthSuccessHandler.noSecureLock) {
            AutoStartActivity.finishOverlayScreens();
        }
    }
}
