/*
 * Shows a full-screen splash layout with no title bar, switches the notification setting on, then
 * starts MainActivity and finishes itself. It goes straight to MainActivity when
 * MainActivity.hasPendingPrompt is set, and otherwise after a three-second delay.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalnovex.edgelightingonnotification.R;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

public class SplashActivity extends AutoStartActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature must come before setContentView, which runs later in this method;
        // the framework rejects feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later the window lays out into the display cutout along short edges,
            // so the splash also covers the notch area.
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // With this mask, setFlags turns LAYOUT_NO_LIMITS on and clears the FULLSCREEN flag
            // added above; the status bar is then hidden by the system UI flags on the next line
            // instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_splash);
        // The notification setting is forced on at every launch, before either path to
        // MainActivity.
        SettingsPrefs.setNotiEnabled(this, true);
        if (MainActivity.hasPendingPrompt) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread in onCreate; openMainActivity finishes the splash so Back does not return to it.
        new Handler().postDelayed(() -> openMainActivity(), 3000L);
    }
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
