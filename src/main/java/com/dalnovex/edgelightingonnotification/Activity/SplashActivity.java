package com.dalnovex.edgelightingonnotification.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.dalnovex.edgelightingonnotification.R;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

public class SplashActivity extends AutoStartActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(1);
        getWindow().addFlags(67110400);
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            getWindow().setFlags(512, 1536);
        }
        getWindow().getDecorView().setSystemUiVisibility(6);
        setContentView(R.layout.activity_splash);
        // Notification lighting is switched on every time the splash runs, before either path to
        // MainActivity is taken.
        SettingsPrefs.setNotiEnabled(this, true);
        // With a prompt pending in MainActivity, the 3-second delay is skipped and MainActivity
        // opens at once.
        if (MainActivity.hasPendingPrompt) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        new Handler().postDelayed(() -> openMainActivity(), 3000L);
    }
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
