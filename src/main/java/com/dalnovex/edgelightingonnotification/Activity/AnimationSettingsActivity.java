/*
 * Settings screen for an edge-lighting animation. It reads a style number from the launching
 * intent, shows or hides the notch, edge-setting, edge-mode and color sections for that style, and
 * writes the user's choices to SettingsPrefs. onCreate constructs SettingsPrefs before any getter
 * runs, finds every view, then calls refreshSettings, which onResume calls again so the screen is
 * redrawn from stored values after returning from EdgeSettingActivity. Colors live in two sets of
 * five: a custom set edited through the picker dialog, and the animation set, which
 * updateColorMode fills either with fixed preset values or by copying the custom set.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnovex.edgelightingonnotification.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;
import app.autostart.ThrottledClickListener;


import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Acts as its own click listener for the rows whose ids onClick handles; the color slots and the
 * edge-setting row get separate ThrottledClickListener instances instead.
 */
public class AnimationSettingsActivity extends AutoStartActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it; onCreate clears it and onBackPressed sets it after the
     * superclass handles the back press.
     */
    public static boolean backPressed;
    public ConstraintLayout edgeModeLayout, colorModeLayout, edgeSettingLayout, enableNotchLayout;
    public ImageView colorModePresetIcon, backButton;
    public TextView colorModeSubText;
    public TextView edgeColorText1;
    public TextView edgeColorText2;
    public TextView edgeColorText3;
    public TextView edgeColorText4;
    public TextView edgeColorText5;
    public CardView colorCard1;
    public CardView colorCard2;
    public CardView colorCard3;
    public CardView colorCard4;
    public CardView colorCard5;
    public LinearLayout smoothLayout, dashedLayout;
    public ImageView smoothIcon, dashedIcon;
    public ImageView enableNotchIcon;
    public TextView colorModeText;
    public ConstraintLayout edgeColor1Layout;
    public ConstraintLayout edgeColor2Layout;
    public ConstraintLayout edgeColor3Layout;
    public ConstraintLayout edgeColor4Layout;
    public ConstraintLayout edgeColor5Layout;
    public ConstraintLayout colorLayout;
    /**
     * Style number from the "selected_style" extra, defaulting to 1 when the extra is missing;
     * refreshSettings uses it to decide which sections are shown.
     */
    public int selectedStyle = 1;
    /**
     * Color held by the open picker dialog: it starts as the slot's stored custom color, is
     * replaced on each onColorSelected and is what Apply saves.
     */
    public int selectedColor;
    /**
     * Reset to false each time a dialog opens and set true on the first touch of the picker wheel;
     * until then, color-change callbacks leave the preview text and circle alone.
     */
    public boolean userTouchingSlider = false;
    public FrameLayout adContainer;
    public AdView adView;
    public View dividerView;

    /**
     * Relies on onCreate having set the ad unit id and added adView to its container before this
     * call.
     */
    public final void loadBannerAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest request = builder.build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(request);
    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner in the current
     * orientation; for example, 1080 px at density 2.625 gives 411.43, which the int cast
     * truncates to 411.
     */
    public final AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backPressed = true;
        finish();
    }

    /**
     * Re-reads the style from the intent on each call, sets section visibility, then redraws color
     * mode, edge mode and the notch icon from SettingsPrefs.
     */
    public void refreshSettings() {
        selectedStyle = getIntent().getIntExtra("selected_style", 1);

        if (SettingsPrefs.getEnableNotch()) {
            enableNotchIcon.setImageResource(R.mipmap.check);
        } else {
            enableNotchIcon.setImageResource(R.mipmap.uncheck);
        }
        // Styles 1, 33, 34 and 35 show the notch toggle, the edge-setting link and the divider
        // together; every other style hides all three.
        if (selectedStyle == 1 || selectedStyle == 33 || selectedStyle == 34 || selectedStyle == 35) {
            enableNotchLayout.setVisibility(View.VISIBLE);
            edgeSettingLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        } else {
            enableNotchLayout.setVisibility(View.GONE);
            edgeSettingLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        }
        // Only style 1 shows the smooth/dashed choice, so style 33 shows the notch and
        // edge-setting rows but no edge mode.
        if (selectedStyle == 1) {
            edgeModeLayout.setVisibility(View.VISIBLE);
        } else {
            edgeModeLayout.setVisibility(View.GONE);
        }
        // These nine styles hide the entire color section; for instance style 3 shows no color
        // slots, while style 5 shows the section with only its first slot.
        if (selectedStyle == 3 || selectedStyle == 4 || selectedStyle == 7 || selectedStyle == 8 || selectedStyle == 26 || selectedStyle == 27 || selectedStyle == 28 || selectedStyle == 29 || selectedStyle == 30) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
        }
        // Each style exposes a different number of editable edge colors
        if (colorLayout.getVisibility() == View.VISIBLE) {
            // Slot visibility is set only while the color section is shown; when it is hidden, the
            // slots keep whatever state they had before.
            // Styles 5, 17, 24 and 31 use the first slot only, style 21 only the second, styles 6,
            // 11 and 22 the first two, and every other style all five.
            if (selectedStyle == 5 || selectedStyle == 17 || selectedStyle == 24 || selectedStyle == 31) {
                edgeColor1Layout.setVisibility(View.VISIBLE);
                edgeColor2Layout.setVisibility(View.GONE);
                edgeColor3Layout.setVisibility(View.GONE);
                edgeColor4Layout.setVisibility(View.GONE);
                edgeColor5Layout.setVisibility(View.GONE);
            } else if (selectedStyle == 21) {
                edgeColor1Layout.setVisibility(View.GONE);
                edgeColor2Layout.setVisibility(View.VISIBLE);
                edgeColor3Layout.setVisibility(View.GONE);
                edgeColor4Layout.setVisibility(View.GONE);
                edgeColor5Layout.setVisibility(View.GONE);
            } else if (selectedStyle == 6 || selectedStyle == 11 || selectedStyle == 22) {
                edgeColor1Layout.setVisibility(View.VISIBLE);
                edgeColor2Layout.setVisibility(View.VISIBLE);
                edgeColor3Layout.setVisibility(View.GONE);
                edgeColor4Layout.setVisibility(View.GONE);
                edgeColor5Layout.setVisibility(View.GONE);
            } else {
                edgeColor1Layout.setVisibility(View.VISIBLE);
                edgeColor2Layout.setVisibility(View.VISIBLE);
                edgeColor3Layout.setVisibility(View.VISIBLE);
                edgeColor4Layout.setVisibility(View.VISIBLE);
                edgeColor5Layout.setVisibility(View.VISIBLE);
            }
        }


        // Runs after visibility is settled; updateColorMode may write animation colors to
        // SettingsPrefs and sets whether the slots are enabled.
        updateColorMode();
        updateEdgeMode();
        updateNotchIcon();

    }

    /**
     * Builds a new dialog on each call; colorNum 1 to 5 picks the custom slot that Apply writes,
     * and any other value saves nothing but still redraws the cards and re-syncs the animation
     * colors.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public final void showColorPicker(final int currentColor, final int colorNum) {
        userTouchingSlider = false;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background means only the dialog layout's own drawing is shown.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.view_dialog_color_picker);
        selectedColor = currentColor;
        CardView circle = dialog.findViewById(R.id.card_circle1);
        circle.setCardBackgroundColor(selectedColor);
        final TextView textColorDialog = dialog.findViewById(R.id.txt_color_code);
        ImageView btnApply = dialog.findViewById(R.id.btn_apply);
        // The alpha is always printed as FF and only the low 24 bits are formatted; for example,
        // 0x80FF0055 is masked to 0xFF0055 and shown as "#FFFF0055".
        textColorDialog.setText(String.format("#FF%06X", (0xFFFFFF & selectedColor)));

        // Apply saves the color first, then redraws the five cards from the custom set and copies
        // that set into the animation colors, so the animation uses the new value at once.
        btnApply.setOnClickListener(view -> {
            dialog.dismiss();
            switch (colorNum) {
                case 1:
                    SettingsPrefs.setAnimSelectedColorCustom1(selectedColor);
                    break;
                case 2:
                    SettingsPrefs.setAnimSelectedColorCustom2(selectedColor);
                    break;
                case 3:
                    SettingsPrefs.setAnimSelectedColorCustom3(selectedColor);
                    break;
                case 4:
                    SettingsPrefs.setAnimSelectedColorCustom4(selectedColor);
                    break;
                case 5:
                    SettingsPrefs.setAnimSelectedColorCustom5(selectedColor);
                    break;
                default:
                    break;
            }
            updateColorCards();
            syncAnimColors();
        });

        ImageView btnClose = dialog.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(view -> dialog.dismiss());
        ColorPickerView colorPickerView = dialog.findViewById(R.id.colorPickerView);
        // The picker and both sliders are linked in both directions, then each slider starts from
        // the picker's current color.
        colorPickerView.setColor(selectedColor, true);
        LightnessSlider brightnessSlider = dialog.findViewById(R.id.brightnessSlideBar);
        colorPickerView.setLightnessSlider(brightnessSlider);
        brightnessSlider.setColorPicker(colorPickerView);
        brightnessSlider.setColor(colorPickerView.getSelectedColor());
        AlphaSlider alphaSlider = dialog.findViewById(R.id.alphaSlideBar);
        colorPickerView.setAlphaSlider(alphaSlider);
        alphaSlider.setColorPicker(colorPickerView);
        alphaSlider.setColor(colorPickerView.getSelectedColor());
        // Gives a live preview while the wheel is dragged, but only after the touch listener below
        // has set the flag.
        colorPickerView.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (AnimationSettingsActivity.this.userTouchingSlider) {
                    textColorDialog.setText(String.format("#FF%06X", 0xFFFFFF & color));
                    circle.setCardBackgroundColor(color);
                }
            }
        });
        // Only this listener changes selectedColor after the dialog opens, so Apply saves the last
        // color reported here, or the slot's original color if none was reported.
        colorPickerView.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                textColorDialog.setText(String.format("#FF%06X", 0xFFFFFF & color));
                circle.setCardBackgroundColor(color);
                AnimationSettingsActivity.this.selectedColor = color;
            }
        });
        // Returning false lets the picker still handle the touch itself; the first touch also
        // makes both sliders visible.
        colorPickerView.setOnTouchListener((view, motionEvent) -> {
            userTouchingSlider = true;
            brightnessSlider.setVisibility(View.VISIBLE);
            alphaSlider.setVisibility(View.VISIBLE);
            return false;
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Darkens the screen behind the dialog to 70 percent dim.
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Shows the custom set, not the animation set, on the five cards.
     */
    public void updateColorCards() {
        colorCard1.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColorCustom1());
        colorCard2.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColorCustom2());
        colorCard3.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColorCustom3());
        colorCard4.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColorCustom4());
        colorCard5.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColorCustom5());
    }

    @SuppressLint("SetTextI18n")
    public final void updateColorMode() {
        if (SettingsPrefs.getEdgeColorModePreset()) {
            colorModePresetIcon.setImageResource(R.mipmap.check);
            colorModeSubText.setText("Preset");
            edgeColorText1.setTextColor(getResources().getColor(R.color.custom_txt_color));
            edgeColorText2.setTextColor(getResources().getColor(R.color.custom_txt_color));
            edgeColorText3.setTextColor(getResources().getColor(R.color.custom_txt_color));
            edgeColorText4.setTextColor(getResources().getColor(R.color.custom_txt_color));
            edgeColorText5.setTextColor(getResources().getColor(R.color.custom_txt_color));
            edgeColor1Layout.setEnabled(false);
            edgeColor2Layout.setEnabled(false);
            edgeColor3Layout.setEnabled(false);
            edgeColor4Layout.setEnabled(false);
            edgeColor5Layout.setEnabled(false);

            // The five fixed preset colors are written to the animation set on every call,
            // including each refreshSettings; the custom set is untouched, so switching back to
            // custom restores it.
            SettingsPrefs.setAnimSelectedColor1(Color.parseColor("#FF0055"));
            SettingsPrefs.setAnimSelectedColor2(Color.parseColor("#0055FF"));
            SettingsPrefs.setAnimSelectedColor3(Color.parseColor("#00FFD4"));
            SettingsPrefs.setAnimSelectedColor4(Color.parseColor("#55FF2A"));
            SettingsPrefs.setAnimSelectedColor5(Color.parseColor("#FF0000"));
            colorCard1.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColor1());
            colorCard2.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColor2());
            colorCard3.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColor3());
            colorCard4.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColor4());
            colorCard5.setCardBackgroundColor(SettingsPrefs.getAnimSelectedColor5());
        } else {
            colorModePresetIcon.setImageResource(R.mipmap.uncheck);
            colorModeSubText.setText("Custom");
            edgeColorText1.setTextColor(getResources().getColor(R.color.white));
            edgeColorText2.setTextColor(getResources().getColor(R.color.white));
            edgeColorText3.setTextColor(getResources().getColor(R.color.white));
            edgeColorText4.setTextColor(getResources().getColor(R.color.white));
            edgeColorText5.setTextColor(getResources().getColor(R.color.white));
            edgeColor1Layout.setEnabled(true);
            edgeColor2Layout.setEnabled(true);
            edgeColor3Layout.setEnabled(true);
            edgeColor4Layout.setEnabled(true);
            edgeColor5Layout.setEnabled(true);
            updateColorCards();
            syncAnimColors();
        }
    }

    /**
     * Any stored value other than "smooth" marks dashed as selected; equals is called on the
     * getter's result, so that result must not be null.
     */
    public final void updateEdgeMode() {
        if (SettingsPrefs.getEdgeMode().equals("smooth")) {
            smoothIcon.setImageResource(R.mipmap.selected);
            dashedIcon.setImageResource(R.mipmap.normal);
        } else {
            smoothIcon.setImageResource(R.mipmap.normal);
            dashedIcon.setImageResource(R.mipmap.selected);
        }
    }

    /**
     * Same check as the notch part of refreshSettings: check icon when the notch is enabled,
     * uncheck otherwise.
     */
    public void updateNotchIcon() {
        if (SettingsPrefs.getEnableNotch()) {
            enableNotchIcon.setImageResource(R.mipmap.check);
        } else {
            enableNotchIcon.setImageResource(R.mipmap.uncheck);
        }
    }

    // Copies the custom colors into the colors used by the animation
    public void syncAnimColors() {
        SettingsPrefs.setAnimSelectedColor1(SettingsPrefs.getAnimSelectedColorCustom1());
        SettingsPrefs.setAnimSelectedColor2(SettingsPrefs.getAnimSelectedColorCustom2());
        SettingsPrefs.setAnimSelectedColor3(SettingsPrefs.getAnimSelectedColorCustom3());
        SettingsPrefs.setAnimSelectedColor4(SettingsPrefs.getAnimSelectedColorCustom4());
        SettingsPrefs.setAnimSelectedColor5(SettingsPrefs.getAnimSelectedColorCustom5());
    }

    /**
     * Dispatches on the clicked view's id; ids not listed, such as the color section's own
     * container, reach the default case and do nothing.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back_animation:
                onBackPressed();
                return;
            case R.id.cl_color_mode:
                // Toggles the stored mode and redraws; turning preset on also overwrites the
                // animation colors with the fixed set.
                SettingsPrefs.setEdgeColorModePreset(!SettingsPrefs.getEdgeColorModePreset());
                updateColorMode();
                return;
            case R.id.cl_enable_notch:
                // The toggle works only above Android 9 (API 28); on API 28 or lower a toast is
                // shown and nothing is stored.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    SettingsPrefs.setEnableNotch(!SettingsPrefs.getEnableNotch());
                    if (SettingsPrefs.getEnableNotch()) {
                        enableNotchIcon.setImageResource(R.mipmap.check);
                        return;
                    }
                    // Disabling the notch resets width, height and both curve radii to 0; enabling
                    // it keeps whatever values are already stored.
                    SettingsPrefs.setNotchWidth(0);
                    SettingsPrefs.setNotchHeight(0);
                    SettingsPrefs.setCurveTopRadius(0);
                    SettingsPrefs.setCurveBottomRadius(0);
                    enableNotchIcon.setImageResource(R.mipmap.uncheck);
                    return;
                }
                Toast.makeText(getApplicationContext(), "Device not support Notch Display", Toast.LENGTH_SHORT).show();
                return;
            case R.id.ll_dashed:
                // The edge mode is stored before updateEdgeMode runs, since that method reads it
                // back from SettingsPrefs.
                SettingsPrefs.setEdgeMode("dashed");
                updateEdgeMode();
                return;
            case R.id.ll_smooth:
                SettingsPrefs.setEdgeMode("smooth");
                updateEdgeMode();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_settings);
        // The instance is discarded, so this line is needed only for what the SettingsPrefs
        // constructor does.
        new SettingsPrefs(this);
        adContainer = findViewById(R.id.imp_ad_view_container);
        // The ad unit id comes from a string resource, and the view is added to its container
        // before loadBannerAd sizes and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(adView);
        loadBannerAd();

        backPressed = false;
        backButton = findViewById(R.id.btn_back_animation);
        backButton.setOnClickListener(this);

        edgeSettingLayout = findViewById(R.id.cl_edge_setting);
        enableNotchLayout = findViewById(R.id.cl_enable_notch);
        colorModeLayout = findViewById(R.id.cl_color_mode);
        edgeModeLayout = findViewById(R.id.cl_edge_mode);
        colorLayout = findViewById(R.id.cl_color);
        edgeColor1Layout = findViewById(R.id.cl_edge_color1);
        edgeColor2Layout = findViewById(R.id.cl_edge_color2);
        edgeColor3Layout = findViewById(R.id.cl_edge_color3);
        edgeColor4Layout = findViewById(R.id.cl_edge_color4);
        edgeColor5Layout = findViewById(R.id.cl_edge_color5);

        colorModePresetIcon = findViewById(R.id.btn_color_mode_preset);
        colorModeSubText = findViewById(R.id.txt_sub_color_mode);
        edgeColorText1 = findViewById(R.id.txt_main_edge_color1);
        edgeColorText2 = findViewById(R.id.txt_main_edge_color2);
        edgeColorText3 = findViewById(R.id.txt_main_edge_color3);
        edgeColorText4 = findViewById(R.id.txt_main_edge_color4);
        edgeColorText5 = findViewById(R.id.txt_main_edge_color5);
        colorCard1 = findViewById(R.id.card_color1);
        colorCard2 = findViewById(R.id.card_color2);
        colorCard3 = findViewById(R.id.card_color3);
        colorCard4 = findViewById(R.id.card_color4);
        colorCard5 = findViewById(R.id.card_color5);
        smoothLayout = findViewById(R.id.ll_smooth);
        dashedLayout = findViewById(R.id.ll_dashed);
        smoothIcon = findViewById(R.id.img_smooth);
        dashedIcon = findViewById(R.id.img_dashed);

        enableNotchIcon = findViewById(R.id.btn_enable_notch);
        colorModeText = findViewById(R.id.txt_main_color_mode);
        dividerView = findViewById(R.id.view);


        enableNotchLayout.setOnClickListener(this);
        colorModeLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        smoothLayout.setOnClickListener(this);
        dashedLayout.setOnClickListener(this);
        // Called here and again by onResume, which the activity lifecycle runs right after
        // onCreate, so the first start refreshes twice.
        refreshSettings();
        // Opens the edge-setting screen; changes made there show up when onResume refreshes this
        // screen.
        edgeSettingLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                startActivity(new Intent(AnimationSettingsActivity.this, EdgeSettingActivity.class));
            }
        });


        // Each slot opens the picker with its own stored custom color and its slot number, which
        // tells Apply where to save.
        edgeColor1Layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPicker(SettingsPrefs.getAnimSelectedColorCustom1(), 1);

            }
        });

        edgeColor2Layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPicker(SettingsPrefs.getAnimSelectedColorCustom2(), 2);

            }
        });

        edgeColor3Layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPicker(SettingsPrefs.getAnimSelectedColorCustom3(), 3);

            }
        });

        edgeColor4Layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPicker(SettingsPrefs.getAnimSelectedColorCustom4(), 4);

            }
        });

        edgeColor5Layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPicker(SettingsPrefs.getAnimSelectedColorCustom5(), 5);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();

    }
}
