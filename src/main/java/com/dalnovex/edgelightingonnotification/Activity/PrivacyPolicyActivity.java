/*
 * Shows the privacy policy page bundled in the app's assets inside a WebView with JavaScript
 * enabled, plus a back button that behaves like the system back key.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import app.autostart.AutoStartActivity;

import com.dalnovex.edgelightingonnotification.R;

public class PrivacyPolicyActivity
        extends AutoStartActivity {
    public ImageView backButton;
    public WebView privacyWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        backButton = findViewById(R.id.btn_back_privacy_policy);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to onBackPressed so the button and the back key close the screen the
                // same way.
                PrivacyPolicyActivity.this.onBackPressed();
            }
        });
        privacyWebView = findViewById(R.id.webPrivacy);
        WebSettings webSettings = privacyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        privacyWebView.loadUrl("file:///android_asset/privacy.html");
        privacyWebView.setBackgroundColor(getResources().getColor(R.color.bg_screen));
    }
}
