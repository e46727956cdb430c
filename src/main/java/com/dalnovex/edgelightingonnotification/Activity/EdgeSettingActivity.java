/*
 * Lets the user shape the notch outline, border width and animation speed of an edge-lighting
 * preview. onCreate inflates a preview layout holding a rainbow view and a notch view into a
 * container, then restores every seek bar from SettingsPrefs. One listener factory serves all
 * eight bars and routes each change to the matching view setter. The static isTracking flag lets a
 * change through only while a finger is dragging, so restoring positions in code has no effect on
 * the views. The activity finishes itself on pause and on back.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Views.EdgeRainbowView;
import com.dalnovex.edgelightingonnotification.Views.NotchJava;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;

public class EdgeSettingActivity extends AutoStartActivity {
    // True while the user drags a seek bar; progress changes are only applied then
    public static boolean isTracking;
    /**
     * Host for the inflated preview layout; it gets the layout only after the notch view's margins
     * are set.
     */
    public FrameLayout edgeContainer;
    public SeekBar seekBarWidth;
    public SeekBar seekBarHeight;
    public SeekBar seekBarCurveTopRadius;
    public SeekBar seekBarCurveBottom;
    public SeekBar seekBarTopCornerRadius;
    public SeekBar seekBarBottomCornerRadius;
    public SeekBar seekBarStrokeSize;
    public SeekBar seekBarEdgeSpeed;
    public EdgeRainbowView rainbowView;
    public NotchJava notchView;

    public ImageView backButton;
    public LinearLayout layoutNotchWidth;
    public LinearLayout layoutNotchHeight;
    public LinearLayout layoutBottomCurve;
    public LinearLayout layoutTopCurve;

    /**
     * Each call returns a new listener, but all of them share the same dispatch logic and the
     * static isTracking flag. The logic picks a branch by comparing the given bar by identity
     * against the fields, so those fields must be assigned before any drag starts.
     */
    public final SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without this gate, the setProgress calls in onCreate would run these branches
                // too, for example rewriting the saved speed.
                if (EdgeSettingActivity.isTracking) {
                    if (seekBar == EdgeSettingActivity.this.seekBarWidth) {
                        // Width and top curve use a factor of 3. Progress 40 gives a width of 120,
                        // and onCreate divides the saved value by 3 to put the thumb back at 40.
                        EdgeSettingActivity.this.notchView.setNotchWidth(progress * 3);
                    } else if (seekBar == EdgeSettingActivity.this.seekBarHeight) {
                        // Height, bottom curve and both corner radii map one to one from progress.
                        EdgeSettingActivity.this.notchView.setNotchHeight(progress);
                    } else if (seekBar == EdgeSettingActivity.this.seekBarCurveTopRadius) {
                        EdgeSettingActivity.this.notchView.setCurveTopRadius(EdgeSettingActivity.this.seekBarCurveTopRadius.getProgress() * 3);
                    } else if (seekBar == EdgeSettingActivity.this.seekBarCurveBottom) {
                        EdgeSettingActivity.this.notchView.setCurveBottomRadius(EdgeSettingActivity.this.seekBarCurveBottom.getProgress());
                    } else if (seekBar == EdgeSettingActivity.this.seekBarTopCornerRadius) {
                        EdgeSettingActivity.this.notchView.setCornerTopRadius(EdgeSettingActivity.this.seekBarTopCornerRadius.getProgress());
                    } else if (seekBar == EdgeSettingActivity.this.seekBarBottomCornerRadius) {
                        EdgeSettingActivity.this.notchView.setCornerBottomRadius(EdgeSettingActivity.this.seekBarBottomCornerRadius.getProgress());
                    } else if (seekBar == EdgeSettingActivity.this.seekBarStrokeSize) {
                        try {
                            // Stroke has a floor of 5. Progress 2 gives margins of 5 and a border
                            // of 5.0f, while progress 12 gives margins and a border of 12. The
                            // notch view's inset always equals the border width it draws.
                            if (EdgeSettingActivity.this.seekBarStrokeSize.getProgress() <= 5) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(5, 5, 5, 5);
                                EdgeSettingActivity.this.notchView.setLayoutParams(layoutParams);
                                EdgeSettingActivity.this.notchView.setBorderSize(5.0f);
                            } else {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                layoutParams.setMargins(EdgeSettingActivity.this.seekBarStrokeSize.getProgress(), EdgeSettingActivity.this.seekBarStrokeSize.getProgress(), EdgeSettingActivity.this.seekBarStrokeSize.getProgress(), EdgeSettingActivity.this.seekBarStrokeSize.getProgress());
                                EdgeSettingActivity.this.notchView.setLayoutParams(layoutParams);
                                EdgeSettingActivity.this.notchView.setBorderSize(EdgeSettingActivity.this.seekBarStrokeSize.getProgress());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stroke and speed return early and skip the invalidate below;
                        // setLayoutParams already asks for a new layout.
                        return;
                    } else if (seekBar == EdgeSettingActivity.this.seekBarEdgeSpeed) {
                        try {
                            // Speed has a floor of 1. Moving to 0 snaps the bar to 1, and that
                            // setProgress re-enters this method with progress 1 through the else
                            // branch. The outer call then sets the same speed of 1.
                            if (EdgeSettingActivity.this.seekBarEdgeSpeed.getProgress() <= 1) {
                                EdgeSettingActivity.this.seekBarEdgeSpeed.setProgress(1);
                                EdgeSettingActivity.this.rainbowView.setSpeed(1L);
                            } else {
                                EdgeSettingActivity.this.rainbowView.setSpeed(seekBar.getProgress());
                            }
                            EdgeSettingActivity.this.rainbowView.applySpeed();
                            // Only the speed is written to SettingsPrefs here, using the value
                            // read back from the rainbow view. The notch branches only call
                            // setters on the notch view.
                            SettingsPrefs.setSpeed(EdgeSettingActivity.this.rainbowView.getSpeed());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        return;
                    } else {
                        return;
                    }
                    // Reached only by the six notch-shape branches; it redraws the outline with
                    // the new value.
                    EdgeSettingActivity.this.notchView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                EdgeSettingActivity.isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EdgeSettingActivity.isTracking = false;
            }
        };
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and dims what lies behind the window while the user adjusts the
        // preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A window feature has to be requested before content is set, so this must stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // The display cutout mode exists from API 28. SHORT_EDGES lets the window content extend
        // into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_edge_setting);
        // Created before any static SettingsPrefs getter is used below; the instance itself is not
        // kept.
        new SettingsPrefs(this);
        this.edgeContainer = findViewById(R.id.edge_view);
        // Inflated without a parent. addView later places it in the container after the notch view
        // has its margins.
        View edgeLayout = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.edge_view_wave_smooth, null);
        this.rainbowView = edgeLayout.findViewById(R.id.rainbowView);
        this.notchView = edgeLayout.findViewById(R.id.notch);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The initial margins and border take the saved border size as is, without the floor of 5
        // the listener applies. A saved 3 gives margins of 3.
        layoutParams.setMargins(SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize());
        this.notchView.setLayoutParams(layoutParams);
        this.notchView.setBorderSize(SettingsPrefs.getBorderSize());
        this.edgeContainer.addView(edgeLayout);
        this.backButton = findViewById(R.id.btn_back_edge_setting);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EdgeSettingActivity.this.onBackPressed();
            }
        });
        this.seekBarWidth = findViewById(R.id.seekBar_width);
        this.seekBarHeight = findViewById(R.id.seekBar_height);
        this.seekBarCurveTopRadius = findViewById(R.id.seekBar_curve_top_radius);
        this.seekBarCurveBottom = findViewById(R.id.seekBar_curve_bottom);
        this.seekBarTopCornerRadius = findViewById(R.id.seekBar_top_corner_radius);
        this.seekBarBottomCornerRadius = findViewById(R.id.seekBar_bottom_corner_radius);
        this.seekBarStrokeSize = findViewById(R.id.seekBar_stroke_size);
        this.seekBarEdgeSpeed = findViewById(R.id.seekBar_edge_speed);
        // The eight bars each get their own listener, but every listener reads and writes the same
        // static tracking flag.
        this.seekBarWidth.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarHeight.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarCurveTopRadius.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarCurveBottom.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarTopCornerRadius.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarBottomCornerRadius.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarStrokeSize.setOnSeekBarChangeListener(createSeekBarListener());
        this.seekBarEdgeSpeed.setOnSeekBarChangeListener(createSeekBarListener());
        // These restores run before any drag, so isTracking is false and the listener ignores
        // them.
        this.seekBarHeight.setProgress(SettingsPrefs.getNotchHeight());
        // Divides by 3 to undo the listener's factor: a saved width of 120 puts the thumb at 40.
        this.seekBarWidth.setProgress(SettingsPrefs.getNotchWidth() != 0 ? SettingsPrefs.getNotchWidth() / 3 : SettingsPrefs.getNotchWidth());
        this.seekBarCurveTopRadius.setProgress(SettingsPrefs.getCurveTopRadius() != 0 ? SettingsPrefs.getCurveTopRadius() / 3 : SettingsPrefs.getCurveTopRadius());
        this.seekBarCurveBottom.setProgress(SettingsPrefs.getCurveBottomRadius());
        this.seekBarTopCornerRadius.setProgress(SettingsPrefs.getCornerTopRadius());
        this.seekBarBottomCornerRadius.setProgress(SettingsPrefs.getCornerBottomRadius());
        // The saved speed is a long and is narrowed to int for the bar.
        this.seekBarEdgeSpeed.setProgress((int) SettingsPrefs.getSpeed());
        this.seekBarStrokeSize.setProgress(SettingsPrefs.getBorderSize());
        this.layoutBottomCurve = findViewById(R.id.ll_bottom_curve);
        this.layoutTopCurve = findViewById(R.id.ll_top_curve);
        this.layoutNotchWidth = findViewById(R.id.ll_notch_width);
        this.layoutNotchHeight = findViewById(R.id.ll_notch_height);
        // Only the four notch rows are hidden. The corner, stroke and speed rows always show.
        int i = SettingsPrefs.getEnableNotch() ? View.VISIBLE : View.GONE;
        this.layoutBottomCurve.setVisibility(i);
        this.layoutTopCurve.setVisibility(i);
        this.layoutNotchWidth.setVisibility(i);
        this.layoutNotchHeight.setVisibility(i);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, for example with the home button, ends the activity, so coming back
        // means launching it again.
        finish();
    }
}
