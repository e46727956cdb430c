/*
 * Lets the user pick the gesture that sets a wake-on flag and tune swipe sensitivity, under an
 * adaptive banner ad. The activity is the click listener for five gesture rows and the back
 * button. A row click clears all five wake-on flags in SettingsPrefs and then sets one, so
 * afterwards exactly one is on. refreshGestureViews re-reads SettingsPrefs to redraw the check
 * icons and the sensitivity bar, after every click and once at the end of onCreate.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnovex.edgelightingonnotification.R;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GestureActivity extends AutoStartActivity implements View.OnClickListener {

    public ConstraintLayout doubleTapLayout;
    public ConstraintLayout swipeUpLayout;
    public ConstraintLayout swipeDownLayout;
    public ConstraintLayout swipeLeftLayout;
    public ConstraintLayout swipeRightLayout;
    public SeekBar sensitivitySeekBar;
    public TextView sensitivityText;
    public ImageView doubleTapCheck;
    public ImageView swipeUpCheck;
    public ImageView swipeDownCheck;
    public ImageView swipeLeftCheck;
    public ImageView swipeRightCheck;
    public ImageView backButton;
    public FrameLayout adContainer;
    public AdView adView;

    /**
     * Uses a default request. The ad size is set here and the unit id in onCreate, both before
     * loadAd.
     */
    public final void loadBanner() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        AdSize adSize = getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(request);
    }

    public final AdSize getAdSize() {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Turns the width into dp by dividing pixels by density: 1080 px at density 3.0 gives 360
        // dp for the anchored adaptive banner in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Turns all five flags off; every row click in onClick follows this with setting one flag back
     * on.
     */
    public void clearGestureToggles() {
        SettingsPrefs.setWakeOnDoubleTap(false);
        SettingsPrefs.setWakeOnSwipeUp(false);
        SettingsPrefs.setWakeOnSwipeDown(false);
        SettingsPrefs.setWakeOnSwipeRight(false);
        SettingsPrefs.setWakeOnSwipeLeft(false);
    }

    @SuppressLint("SetTextI18n")
    public final void refreshGestureViews() {
        this.sensitivitySeekBar.setProgress(SettingsPrefs.getSwipeSensitivity());
        this.sensitivityText.setText(SettingsPrefs.getSwipeSensitivity() + " unit");
        this.doubleTapCheck.setImageResource(SettingsPrefs.getWakeOnDoubleTap() ? R.mipmap.check : R.mipmap.uncheck);
        this.swipeUpCheck.setImageResource(SettingsPrefs.getWakeOnSwipeUp() ? R.mipmap.check : R.mipmap.uncheck);
        this.swipeDownCheck.setImageResource(SettingsPrefs.getWakeOnSwipeDown() ? R.mipmap.check : R.mipmap.uncheck);
        this.swipeRightCheck.setImageResource(SettingsPrefs.getWakeOnSwipeRight() ? R.mipmap.check : R.mipmap.uncheck);
        this.swipeLeftCheck.setImageResource(SettingsPrefs.getWakeOnSwipeLeft() ? R.mipmap.check : R.mipmap.uncheck);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    @SuppressLint({"NonConstantRourceId", "NonConstantResourceId"})
    public void onClick(View v) {
        // Switches on view ids. The back button closes the screen, and any other id reaches the
        // refresh below unchanged.
        switch (v.getId()) {
            case R.id.btn_back_gesture:
                onBackPressed();
                break;
            case R.id.cl_double_tap:
                clearGestureToggles();
                SettingsPrefs.setWakeOnDoubleTap(true);
                break;
            case R.id.cl_swipe_down:
                clearGestureToggles();
                SettingsPrefs.setWakeOnSwipeDown(true);
                break;
            case R.id.cl_swipe_left:
                clearGestureToggles();
                SettingsPrefs.setWakeOnSwipeLeft(true);
                break;
            case R.id.cl_swipe_right:
                clearGestureToggles();
                SettingsPrefs.setWakeOnSwipeRight(true);
                break;
            case R.id.cl_swipe_up:
                clearGestureToggles();
                SettingsPrefs.setWakeOnSwipeUp(true);
                break;
        }
        // Runs after every click, the back button included.
        refreshGestureViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture);
        this.adContainer = findViewById(R.id.imp_ad_view_container);
        // The AdView is built in code, given its unit id from a string resource and placed in the
        // container before loadBanner runs.
        this.adView = new AdView(this);
        this.adView.setAdUnitId(getString(R.string.imp_banner));
        this.adContainer.addView(this.adView);
        loadBanner();
        this.doubleTapLayout = findViewById(R.id.cl_double_tap);
        this.swipeUpLayout = findViewById(R.id.cl_swipe_up);
        this.swipeDownLayout = findViewById(R.id.cl_swipe_down);
        this.swipeLeftLayout = findViewById(R.id.cl_swipe_left);
        this.swipeRightLayout = findViewById(R.id.cl_swipe_right);
        this.sensitivitySeekBar = findViewById(R.id.seekbar_swipe_sensitivity);
        this.sensitivityText = findViewById(R.id.txt_swipe_sensitivity_unit);
        this.backButton = findViewById(R.id.btn_back_gesture);
        this.doubleTapCheck = findViewById(R.id.btn_double_tap);
        this.swipeUpCheck = findViewById(R.id.btn_swipe_up);
        this.swipeDownCheck = findViewById(R.id.btn_swipe_down);
        this.swipeRightCheck = findViewById(R.id.btn_swipe_right);
        this.swipeLeftCheck = findViewById(R.id.btn_swipe_left);
        this.doubleTapLayout.setOnClickListener(this);
        this.swipeUpLayout.setOnClickListener(this);
        this.swipeDownLayout.setOnClickListener(this);
        this.swipeLeftLayout.setOnClickListener(this);
        this.swipeRightLayout.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves two values on each change: a derived one from
                // AutoStartActivity.interpolate with the bar's max and the bounds 1.0f and 7.0f,
                // and the raw progress.
                SettingsPrefs.setSwipeSensitivityProgress((int) AutoStartActivity.interpolate(GestureActivity.this.sensitivitySeekBar.getMax(), progress, 1.0f, 7.0f));
                SettingsPrefs.setSwipeSensitivity(progress);
                // Progress 0 is saved first, then snapped to 1. The nested setProgress re-enters
                // this method with progress 1, so 1 ends up stored and shown.
                if (progress <= 1) {
                    GestureActivity.this.sensitivitySeekBar.setProgress(1);
                }
                // Skips the label for 0; the re-entrant call has already written "1 unit".
                if (progress != 0) {
                    GestureActivity.this.sensitivityText.setText(progress + " unit");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs after the listener is attached, so restoring the bar also passes through it.
        refreshGestureViews();
    }
}
