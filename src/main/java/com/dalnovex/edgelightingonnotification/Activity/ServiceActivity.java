/*
 * Runs a settings screen for a notification service: it switches that service on and off and edits
 * options kept through static SettingsPrefs getters and setters, such as a block schedule,
 * fingerprint unlock mode, clock, missed-call and brightness flags, and font style, size and
 * color. onCreate constructs SettingsPrefs, starts the banner and interstitial ads, binds the
 * views and listeners, then calls refreshSettingsUi to paint everything from the stored values.
 * Each dialog keeps its edits in instance or static working fields and writes them to
 * SettingsPrefs only when confirmed. Several paths end in refreshSettingsUi, which also rewrites
 * the stored service flag from live checks. Static view fields let static helpers reach the
 * screen, with activityAlive set in onCreate and cleared in onDestroy.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.autostart.AutoStartActivity;
import app.autostart.PermissionHelper;
import app.autostart.SettingsPrefs;
import app.autostart.ThrottledClickListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Listens for clicks on the simple rows and the service switch itself. The schedule, fingerprint
 * and font rows get their own ThrottledClickListener instances in onCreate.
 */
@SuppressLint("StaticFieldLeak")
public class ServiceActivity extends AutoStartActivity implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult by requestNotificationAccess. It is the only
     * code that onActivityResult treats as a return from the notification-listener settings
     * screen.
     */
    public static final int NOTIFICATION_SERVICE_ID = 410;
    /**
     * Static so refreshServiceStatus can repaint without an instance. It holds the view of the
     * most recently created instance.
     */
    public static ImageView serviceSwitch;
    public static TextView serviceSubText;
    public ImageView backButton;
    public ConstraintLayout scheduleLayout;
    public ConstraintLayout fingerUnlockLayout;
    public ConstraintLayout clockUnlockLayout;
    public ImageView scheduleIcon;
    public ImageView fingerIcon;
    public ImageView clockIcon;
    public ImageView missCallIcon;
    public ImageView brightnessIcon;
    public ImageView fontStyleIcon;
    public ImageView fontSizeIcon;
    public CardView colorCard;
    public TextView fingerSubText;
    public ConstraintLayout missCallLayout;
    public ConstraintLayout brightnessLayout;
    public ConstraintLayout fontStyleLayout;
    public ConstraintLayout fontSizeLayout;
    public ConstraintLayout fontColorLayout;

    /**
     * 24-hour "HH:mm" strings. showScheduleDialog seeds them from SettingsPrefs,
     * TimePickerListener overwrites them, and pickStartTime and pickEndTime read them to open the
     * picker at the current value. saveSchedule stores from the labels, not from these fields.
     */
    public static String startTime, endTime;
    /**
     * Set to -1 when the schedule row opens the dialog, and to 0 or 1 by the two pickers.
     * TimePickerListener decides start versus end from its own target field, not from this one.
     */
    public static int pickerTarget = -1;
    public static Dialog fontDialog;
    public static TextView fontStyleSub;
    public FontAdapter fontAdapter;
    public TextView fontColorSub;
    /**
     * Working copies used while the font size dialog is open. saveFontSize persists both, and
     * closing the dialog leaves SettingsPrefs untouched.
     */
    public int fontSizeProgress, fontSizeValue;
    /**
     * Color under edit in the picker dialog. It is seeded from SettingsPrefs on open, replaced
     * only by commitColor, and saved by applyPickedColor.
     */
    public int pickedColor;
    /**
     * Reset to false each time the picker dialog opens and set true on the first touch of the
     * picker. Until then previewColor ignores color-change callbacks.
     */
    public boolean colorChanged = false;
    /**
     * Loaded from SettingsPrefs when the schedule dialog opens, flipped by toggleAlwaysOn, and
     * written back only by saveSchedule.
     */
    public boolean alwaysOn;
    public FrameLayout adContainer;
    public AdView bannerAd;
    public InterstitialAd interstitialAd;
    /**
     * Checked by refreshServiceStatus so that the static views are not touched after onDestroy.
     */
    public static boolean activityAlive;

    /**
     * Expects bannerAd to already carry its unit id and sit in adContainer, as onCreate arranges.
     * The size from computeAdSize is set before loadAd.
     */
    public final void setupBannerAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        AdSize adSize = computeAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
    }

    /**
     * Loads asynchronously, so interstitialAd stays null until onAdLoaded runs and is set to null
     * again on failure. showInterstitialAd checks for null, so a back press before loading
     * finishes just closes the screen.
     */
    public void loadInterstitialAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        InterstitialAd.load(this, getString(R.string.imp_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                ServiceActivity.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Turns a stored "HH:mm" value into the 12-hour label shown in the schedule dialog. It is used
     * when the dialog opens and again each time a picker returns.
     */
    public String formatTimeLabel(String rawTime) {
        // The same "hh:mm" pattern parses and formats, and SimpleDateFormat is lenient by default,
        // so hours 13 to 23 wrap into 01 to 11 on output.
        DateFormat fmt = new SimpleDateFormat("hh:mm");
        Date display = null;
        try {
            display = fmt.parse(rawTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String result = fmt.format(display);
        // The AM/PM suffix comes from the 24-hour hour. For example "14:30" parses leniently as
        // hour 14, formats back as "02:30" and gets " PM"; "00:30" shows as "12:30 AM" and
        // "12:05" as "12:05 PM".
        return Integer.parseInt(rawTime.split(":")[0]) < 12 ? result + " AM" : result + " PM";
    }

    /**
     * Stores mode 2 and repaints the option icons and the main subtitle through
     * updateUnlockOptions before closing. selectOnDeviceUnlock and selectDisabledUnlock do the
     * same with 1 and 0.
     */
    private void selectInScreenUnlock(ImageView disabled, ImageView onDevice, ImageView inScreen, Dialog dialog, View v) {
        SettingsPrefs.setFingerprintUnlock(2);
        updateUnlockOptions(disabled, onDevice, inScreen);
        dialog.dismiss();
    }

    /**
     * Persists both the pixel size and the seek bar position, so reopening the dialog restores the
     * bar where it was left.
     */
    private void saveFontSize(Dialog dialog, View v) {
        SettingsPrefs.setFontSize(fontSizeValue);
        SettingsPrefs.setFontSizeProgress(fontSizeProgress);
        dialog.dismiss();
    }

    public static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Changes only the working alwaysOn field, and nothing is stored until OK is pressed.
     * Disabling the labels as well as the icons closes both routes to the pickers, because each
     * label only forwards its click to its icon.
     */
    private void toggleAlwaysOn(ImageView alwaysIcon, ImageView startBtn, ImageView endBtn, TextView startTxt, TextView endTxt, View v) {
        if (alwaysOn) {
            alwaysOn = false;
            alwaysIcon.setImageResource(R.mipmap.uncheck);
            startBtn.setEnabled(true);
            endBtn.setEnabled(true);
            startTxt.setEnabled(true);
            endTxt.setEnabled(true);
            startTxt.setTextColor(getResources().getColor(R.color.white));
            endTxt.setTextColor(getResources().getColor(R.color.white));
        } else {
            alwaysOn = true;
            startBtn.setEnabled(false);
            endBtn.setEnabled(false);
            startTxt.setEnabled(false);
            endTxt.setEnabled(false);
            startTxt.setTextColor(getResources().getColor(R.color.custom_txt_color));
            endTxt.setTextColor(getResources().getColor(R.color.custom_txt_color));
            alwaysIcon.setImageResource(R.mipmap.check);
        }
    }

    /**
     * Lets a tap on a time label run the listener of its icon, so both open the same picker.
     */
    public static void triggerClick(ImageView target, View v) {
        target.callOnClick();
    }

    /**
     * Opens the picker at the current start value in 12-hour mode (is24HourView false). One
     * leading zero is stripped from each part before parsing, for example "07:05" gives hour 7 and
     * minute 5, and "00:00" gives "0" and "0".
     */
    private void pickStartTime(TextView timeText, View v) {
        pickerTarget = 0;
        String timePart = startTime.split(":")[0];
        String minutePart = startTime.split(":")[1];
        String hour24 = timePart;
        if (timePart.charAt(0) == '0') hour24 = timePart.substring(1);
        String minute = minutePart;
        if (minutePart.charAt(0) == '0') minute = minutePart.substring(1);
        TimePickerDialog tpd = new TimePickerDialog(ServiceActivity.this,
                new TimePickerListener(timeText, 0),
                Integer.parseInt(hour24),
                Integer.parseInt(minute), false);
        tpd.show();
    }

    /**
     * End-time counterpart of triggerClick.
     */
    public static void triggerClickOther(ImageView target, View v) {
        target.callOnClick();
    }

    /**
     * Mirrors pickStartTime for endTime, tagging the listener with target 1 so the result lands in
     * endTime.
     */
    private void pickEndTime(TextView timeText, View v) {
        pickerTarget = 1;
        String timePart = endTime.split(":")[0];
        String minutePart = endTime.split(":")[1];
        String hour24 = timePart;
        if (timePart.charAt(0) == '0') hour24 = timePart.substring(1);
        String minute = minutePart;
        if (minutePart.charAt(0) == '0') minute = minutePart.substring(1);
        TimePickerDialog tpd = new TimePickerDialog(ServiceActivity.this,
                new TimePickerListener(timeText, 1),
                Integer.parseInt(hour24),
                Integer.parseInt(minute), false);
        tpd.show();
    }

    public static void dismissPickerDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The labels hold 12-hour text such as "02:30 PM". toTwentyFourHour turns that into "14:30"
     * before it is stored, which keeps SettingsPrefs in the "HH:mm" form that formatTimeLabel and
     * the pickers expect. The times are saved even when alwaysOn is true.
     */
    private void saveSchedule(TextView startTxt, TextView endTxt, Dialog dialog, View v) {
        String startText = (String) startTxt.getText();
        String endText = (String) endTxt.getText();
        SettingsPrefs.setBlockStartTime(toTwentyFourHour(startText));
        SettingsPrefs.setBlockEndTime(toTwentyFourHour(endText));
        SettingsPrefs.setAlwaysOnBlockTime(alwaysOn);
        dialog.dismiss();
    }

    /**
     * Dismisses the access dialog first, then opens the system listener settings with
     * NOTIFICATION_SERVICE_ID, so that onActivityResult can check whether access was granted.
     */
    private void requestNotificationAccess(View v) {
        Toast.makeText(ServiceActivity.this, "Allow notification permission", Toast.LENGTH_SHORT).show();
        overlayDialog.dismiss();
        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), NOTIFICATION_SERVICE_ID);
    }

    /**
     * Static setter that assigns and returns the ad for the given instance.
     */
    public static InterstitialAd setInterstitial(ServiceActivity me, InterstitialAd ad) {
        me.interstitialAd = ad;
        return ad;
    }

    /**
     * Static entry point that opens the schedule dialog on a given instance. The launch helpers
     * below do the same for the other dialogs.
     */
    public static void launchScheduleDialog(ServiceActivity me) {
        me.showScheduleDialog();
    }

    public static void launchFingerprintDialog(ServiceActivity me) {
        me.showFingerprintDialog();
    }

    public static void launchFontDialog(ServiceActivity me) {
        me.showFontDialog();
    }

    public static void launchFontSizeDialog(ServiceActivity me) {
        me.showFontSizeDialog();
    }

    public static void launchColorDialog(ServiceActivity me) {
        me.showColorPickerDialog();
    }

    @SuppressLint("SetTextI18n")
    public static void refreshServiceStatus() {
        if (serviceSwitch == null || !activityAlive) return;
        if (!SettingsPrefs.getServiceOn()) {
            if (serviceSubText != null) serviceSubText.setText("Service Off");
            serviceSwitch.setImageResource(R.mipmap.switchoff);
        } else {
            if (serviceSubText != null) serviceSubText.setText("Service On");
            serviceSwitch.setImageResource(R.mipmap.switchon);
        }
    }

    /**
     * Handler for the "Later" button. AlertDialog buttons dismiss the dialog on their own, so
     * nothing else is needed.
     */
    public static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Result callback for the READ_PHONE_STATE request made by the missed-call row. The flag flips
     * only when everything was granted, and the screen is repainted then. A denial leaves the flag
     * as it was and lets requestPermission choose between a toast and the settings dialog.
     */
    private void onPermissionResult(boolean allGranted, int requestCode, ArrayList granted, ArrayList denied) {
        if (allGranted) {
            SettingsPrefs.setMissedCallNoti(!SettingsPrefs.getMissedCallNoti());
            refreshSettingsUi();
        } else if (denied.contains(Manifest.permission.READ_PHONE_STATE)) {
            requestPermission(Manifest.permission.READ_PHONE_STATE);
        }
    }

    /**
     * Depends on the static fontDialog that showFontDialog assigned last.
     */
    public static void dismissFontDialog(View v) {
        fontDialog.dismiss();
    }

    /**
     * Shows the interstitial only if one has loaded, then finishes immediately either way.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        finish();
    }

    /**
     * Persists pickedColor, which is the last color committed through commitColor, and repaints
     * the main color card and its code label.
     */
    private void applyPickedColor(Dialog dialog, View v) {
        SettingsPrefs.setColor(pickedColor);
        colorCard.setCardBackgroundColor(pickedColor);
        // The mask drops the alpha byte and the pattern always prints "FF", so 0x80FF0000 is shown
        // as "#FFFF0000".
        fontColorSub.setText(String.format("#FF%06X", 0xFFFFFF & SettingsPrefs.getColor()));
        dialog.dismiss();
    }

    public static void dismissColorDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Live preview while the user drags. It does not change pickedColor, so Apply saves the last
     * selected color, not the last previewed one.
     */
    private void previewColor(TextView codeText, CardView preview, int color) {
        if (colorChanged) {
            codeText.setText(String.format("#FF%06X", 0xFFFFFF & color));
            preview.setCardBackgroundColor(color);
        }
    }

    /**
     * Runs on a color selection. It is the only place that updates pickedColor, besides its
     * seeding when the dialog opens.
     */
    private void commitColor(TextView codeText, CardView preview, int color) {
        codeText.setText(String.format("#FF%06X", 0xFFFFFF & color));
        preview.setCardBackgroundColor(color);
        pickedColor = color;
    }

    /**
     * Reveals both sliders and enables previews on the first touch. Returning false leaves the
     * touch unconsumed, so the picker still handles the event itself.
     */
    private boolean showColorSliders(LightnessSlider lightSlider, AlphaSlider alphaSlider, View v, MotionEvent ev) {
        lightSlider.setVisibility(View.VISIBLE);
        alphaSlider.setVisibility(View.VISIBLE);
        colorChanged = true;
        return false;
    }

    public static void dismissFingerDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Stores mode 1, the on-device option, then repaints and closes like the other two selectors.
     */
    private void selectOnDeviceUnlock(ImageView disabled, ImageView onDevice, ImageView inScreen, Dialog dialog, View v) {
        SettingsPrefs.setFingerprintUnlock(1);
        updateUnlockOptions(disabled, onDevice, inScreen);
        dialog.dismiss();
    }

    /**
     * Stores mode 0, the disabled option.
     */
    private void selectDisabledUnlock(ImageView disabled, ImageView onDevice, ImageView inScreen, Dialog dialog, View v) {
        SettingsPrefs.setFingerprintUnlock(0);
        updateUnlockOptions(disabled, onDevice, inScreen);
        dialog.dismiss();
    }

    // Maps current/max linearly onto the range minVal..maxVal
    public static float interpolate(int max, int current, float minVal, float maxVal) {
        // Worked example: interpolate(100, 50, 15, 35) gives 0.5 * 20 + 15 = 25. Progress 0 maps
        // to 15 and 100 maps to 35. max must be nonzero.
        return ((float) current / (float) max * (maxVal - minVal)) + minVal;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissionsList, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissionsList, results);
        PermissionHelper.dispatchPermissionResult(requestCode, permissionsList, results);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On every return, whatever the request code, the steps run in a fixed order: close the
        // access dialog, restart the service if the stored flag says it is on but it is not
        // running, then apply the listener-settings toggle below, and finally repaint.
        Dialog dialog = overlayDialog;
        if (dialog != null) dialog.dismiss();
        if (SettingsPrefs.getServiceOn() && !isServiceRunning(this, NotificationService.class)) {
            startNotificationService(this);
        }
        // Only a return from the notification-listener screen toggles the service, and only when
        // the package now appears in getEnabledListenerPackages. Any other request code, such as 103 from
        // openAppSettings, just dismisses the dialog, restarts a flagged service and refreshes.
        if (requestCode == NOTIFICATION_SERVICE_ID &&
                NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext())
                        .contains(getApplicationContext().getPackageName())) {
            if (!isServiceRunning(this, NotificationService.class))
                startNotificationService(this);
            else stopNotificationService(this);
        }
        refreshSettingsUi();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        // Simple toggles break out of the switch to reach the refreshSettingsUi call at the end.
        // The missed-call and back cases return before it.
        switch (v.getId()) {
            case R.id.cl_brightness:
                SettingsPrefs.setBrightnessBoost(!SettingsPrefs.getBrightnessBoost());
                break;
            case R.id.cl_clock_unlock:
                SettingsPrefs.setShowClockAndDate(!SettingsPrefs.getShowClockAndDate());
                break;
            case R.id.cl_misscall_noti:
                PermissionHelper.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        (granted, requestCode, grantedList, deniedList) ->
                                onPermissionResult(granted, requestCode, grantedList, deniedList));
                // No repaint here. onPermissionResult repaints once the permission result arrives.
                return;
            case R.id.service_switch:
                // The service toggles only after both gates pass, in this order: overlay
                // permission first, then the package appearing in getEnabledListenerPackages. Each failing gate shows
                // its own prompt instead.
                if (!Settings.canDrawOverlays(this)) {
                    showAutoStartPrompt();
                } else if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext())
                        .contains(getApplicationContext().getPackageName())) {
                    // showAccessDialog explains the need for access, and its allow button leads to
                    // the listener settings through requestNotificationAccess.
                    showAccessDialog();
                } else {
                    // The toggle follows whether NotificationService is actually running, not the
                    // stored flag. The refreshSettingsUi call after the switch then brings the
                    // flag into line.
                    if (!isServiceRunning(this, NotificationService.class))
                        startNotificationService(this);
                    else stopNotificationService(this);
                }
                break;
            case R.id.btn_back_service:
                onBackPressed();
                finish();
                return;
            // Every view given this listener in onCreate has its own case. Any other id returns
            // without a repaint.
            default:
                return;
        }
        refreshSettingsUi();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: SettingsPrefs is constructed before any SettingsPrefs call in this
        // method, and every view is bound before refreshSettingsUi dereferences them at the end.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        new SettingsPrefs(this);
        loadInterstitialAd();

        adContainer = findViewById(R.id.imp_ad_view_container);
        // The banner view is created in code, given its unit id and added to the container before
        // setupBannerAd sizes and loads it.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(bannerAd);
        setupBannerAd();

        activityAlive = true;

        backButton = findViewById(R.id.btn_back_service);
        scheduleLayout = findViewById(R.id.cl_schedule);
        fingerUnlockLayout = findViewById(R.id.cl_finger_unlock);
        clockUnlockLayout = findViewById(R.id.cl_clock_unlock);
        missCallLayout = findViewById(R.id.cl_misscall_noti);
        brightnessLayout = findViewById(R.id.cl_brightness);
        fontStyleLayout = findViewById(R.id.cl_font_style);
        fontSizeLayout = findViewById(R.id.cl_font_size);
        fontColorLayout = findViewById(R.id.cl_font_color);
        serviceSubText = findViewById(R.id.txt_service_sub);
        serviceSwitch = findViewById(R.id.service_switch);
        scheduleIcon = findViewById(R.id.btn_schedule);
        fingerIcon = findViewById(R.id.btn_finger);
        missCallIcon = findViewById(R.id.btn_misscall_noti);
        brightnessIcon = findViewById(R.id.btn_brightness);
        clockIcon = findViewById(R.id.btn_clock);
        fontStyleIcon = findViewById(R.id.btn_font_style);
        fontSizeIcon = findViewById(R.id.btn_font_size);
        colorCard = findViewById(R.id.card_color);
        fontStyleSub = findViewById(R.id.txt_font_style_sub);
        fingerSubText = findViewById(R.id.txt_finger_sub);
        fontColorSub = findViewById(R.id.txt_font_color_sub);

        backButton.setOnClickListener(this);
        clockUnlockLayout.setOnClickListener(this);
        missCallLayout.setOnClickListener(this);
        brightnessLayout.setOnClickListener(this);
        serviceSwitch.setOnClickListener(this);

        // The rows that open dialogs use ThrottledClickListener, not this activity's onClick. The
        // schedule row also resets pickerTarget first.
        scheduleLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                pickerTarget = -1;
                showScheduleDialog();
            }
        });

        fingerUnlockLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showFingerprintDialog();
            }
        });

        fontStyleLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showFontDialog();
            }
        });

        fontSizeLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showFontSizeDialog();
            }
        });

        fontColorLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showColorPickerDialog();
            }
        });

        // Runs last because it dereferences the views bound above.
        refreshSettingsUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored font typeface and color code whenever the screen returns to the
        // foreground. The null checks cover the static fontStyleSub and the color label before
        // they are bound.
        if (fontStyleSub != null) {
            fontStyleSub.setTypeface(fontList.get(SettingsPrefs.getSelectedFontStyle()));
        }
        if (fontColorSub != null) {
            fontColorSub.setText(String.format("#FF%06X", 0xFFFFFF & SettingsPrefs.getColor()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the flag is cleared. The static view references keep pointing at this instance's
        // views, and refreshServiceStatus relies on the flag to leave them alone.
        activityAlive = false;
    }

    // --- Dialogs ---

    public final void showFontDialog() {
        // Kept in a static field so that dismissFontDialog and the FontAdapter row click can close
        // it. Each call replaces the previous reference.
        fontDialog = new Dialog(this);
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.setContentView(R.layout.view_font_dialog);
        fontDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ListView fontListView = fontDialog.findViewById(R.id.ll_font);
        ImageView closeBtn = fontDialog.findViewById(R.id.btn_close_font);
        closeBtn.setOnClickListener(v -> dismissFontDialog(v));

        fontAdapter = new FontAdapter(this, fontList);
        fontListView.setAdapter(fontAdapter);
        // The list jumps and scrolls to the stored style index, and the adapter highlights the row
        // at that same index.
        fontListView.setSelection(SettingsPrefs.getSelectedFontStyle());
        fontListView.smoothScrollToPosition(SettingsPrefs.getSelectedFontStyle());

        if (!fontDialog.isShowing()) fontDialog.show();
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n", "NotifyDataSetChanged", "ClickableViewAccessibility"})
    public final void showColorPickerDialog() {
        // Resets the preview gate before the picker and sliders are wired, so nothing previews
        // until the user touches the picker.
        colorChanged = false;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.view_dialog_color_picker);

        CardView preview = dialog.findViewById(R.id.card_circle1);
        TextView codeText = dialog.findViewById(R.id.txt_color_code);
        ImageView applyBtn = dialog.findViewById(R.id.btn_apply);
        // Constructs SettingsPrefs again here before reading the stored color, which seeds
        // pickedColor, the preview card and the code label.
        new SettingsPrefs(this);
        pickedColor = SettingsPrefs.getColor();
        preview.setCardBackgroundColor(pickedColor);
        codeText.setText(String.format("#FF%06X", 0xFFFFFF & pickedColor));
        applyBtn.setOnClickListener(v -> applyPickedColor(dialog, v));

        ImageView closeBtn = dialog.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(v -> dialog.dismiss());

        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        picker.setColor(pickedColor, true);
        LightnessSlider lightSlider = dialog.findViewById(R.id.brightnessSlideBar);
        // The picker and each slider are linked in both directions, then given the picker's
        // current color and invalidated so they redraw to match it.
        picker.setLightnessSlider(lightSlider);
        lightSlider.setColorPicker(picker);
        lightSlider.setColor(picker.getSelectedColor());
        AlphaSlider alphaSlider = dialog.findViewById(R.id.alphaSlideBar);
        picker.setAlphaSlider(alphaSlider);
        alphaSlider.setColorPicker(picker);
        alphaSlider.setColor(picker.getSelectedColor());
        lightSlider.invalidate();
        alphaSlider.invalidate();
        // The change listener previews the color, gated by colorChanged, while the selection
        // listener commits it to pickedColor. Only Apply writes the color to SettingsPrefs, and
        // closing discards it.
        picker.addOnColorChangedListener(color -> previewColor(codeText, preview, color));
        picker.addOnColorSelectedListener(color -> commitColor(codeText, preview, color));
        picker.setOnTouchListener((v, ev) -> showColorSliders(lightSlider, alphaSlider, v, ev));

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims the activity behind the dialog to 70 percent.
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) dialog.show();
    }

    public final void showFingerprintDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_dialog_fingerprint_unlock);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView closeBtn = dialog.findViewById(R.id.btn_close_fingerprint);
        closeBtn.setOnClickListener(v -> dialog.dismiss());

        ConstraintLayout disabledLayout = dialog.findViewById(R.id.cl_diable);
        ConstraintLayout onDeviceLayout = dialog.findViewById(R.id.cl_on_device);
        ConstraintLayout inScreenLayout = dialog.findViewById(R.id.cl_in_screen);
        ImageView disabledIcon = dialog.findViewById(R.id.btn_disable);
        ImageView onDeviceIcon = dialog.findViewById(R.id.btn_on_device);
        ImageView inScreenIcon = dialog.findViewById(R.id.btn_in_screen);

        // The icons reflect the stored mode before any row listener is attached. Each row then
        // stores its own mode and closes the dialog.
        updateUnlockOptions(disabledIcon, onDeviceIcon, inScreenIcon);

        disabledLayout.setOnClickListener(v -> selectDisabledUnlock(disabledIcon, onDeviceIcon, inScreenIcon, dialog, v));
        onDeviceLayout.setOnClickListener(v -> selectOnDeviceUnlock(disabledIcon, onDeviceIcon, inScreenIcon, dialog, v));
        inScreenLayout.setOnClickListener(v -> selectInScreenUnlock(disabledIcon, onDeviceIcon, inScreenIcon, dialog, v));

        if (!dialog.isShowing()) dialog.show();
    }

    @SuppressLint("SetTextI18n")
    public final void showFontSizeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only OK, which saves, or the close icon, which discards, can end the
        // dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.view_font_size_dialog);

        fontSizeValue = SettingsPrefs.getFontSize();
        fontSizeProgress = SettingsPrefs.getFontSizeProgress();
        TextView sizeText = dialog.findViewById(R.id.txt_size);
        sizeText.setTypeface(fontList.get(SettingsPrefs.getSelectedFontStyle()));
        sizeText.setTextSize(SettingsPrefs.getFontSize());

        ImageView okBtn = dialog.findViewById(R.id.btn_ok);
        SeekBar seekBar = dialog.findViewById(R.id.seekbar_size);
        // The progress is set before the listener is attached, so no callback runs and
        // fontSizeValue keeps its stored value until the user moves the bar.
        seekBar.setProgress(fontSizeProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The int cast truncates. For example progress 33 gives 0.33 * 20 + 15 = 21.6,
                // which becomes 21. TextView.setTextSize(float) treats the value as sp.
                fontSizeValue = (int) interpolate(100, progress, 15.0f, 35.0f);
                fontSizeProgress = progress;
                sizeText.setTextSize(fontSizeValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        okBtn.setOnClickListener(v -> saveFontSize(dialog, v));

        ImageView closeBtn = dialog.findViewById(R.id.btn_close_font_size);
        closeBtn.setOnClickListener(v -> dialog.dismiss());

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * The callback clears the field once the ad is dismissed, so the same ad is not shown twice.
     * Nothing here loads a replacement.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    ServiceActivity.this.interstitialAd = null;
                }
            });
        }
    }

    public final void showScheduleDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_set_schedule_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView closeBtn = dialog.findViewById(R.id.btn_close_schedule);
        closeBtn.setOnClickListener(v -> dialog.dismiss());

        // Both stored values are 24-hour "HH:mm" strings. They become 12-hour labels here, and are
        // read again below as the pickers' working copies.
        String startRaw = SettingsPrefs.getBlockStartTime();
        String endRaw = SettingsPrefs.getBlockEndTime();
        alwaysOn = SettingsPrefs.getAlwaysOnBlockTime();
        TextView startTxt = dialog.findViewById(R.id.txt_start_time);
        TextView endTxt = dialog.findViewById(R.id.txt_end_time);
        startTxt.setText(formatTimeLabel(startRaw));
        endTxt.setText(formatTimeLabel(endRaw));

        ImageView startBtn = dialog.findViewById(R.id.btn_start_time);
        ImageView endBtn = dialog.findViewById(R.id.btn_end_time);
        ImageView okBtn = dialog.findViewById(R.id.btn_ok);
        startTime = SettingsPrefs.getBlockStartTime();
        endTime = SettingsPrefs.getBlockEndTime();

        okBtn.setOnClickListener(v -> saveSchedule(startTxt, endTxt, dialog, v));

        ImageView alwaysBtn = dialog.findViewById(R.id.btn_always_on);
        // Gives the initial enabled state and colors for the stored alwaysOn value. These match
        // what toggleAlwaysOn sets for each state.
        if (!alwaysOn) {
            alwaysBtn.setImageResource(R.mipmap.uncheck);
            startBtn.setEnabled(true);
            endBtn.setEnabled(true);
            startTxt.setEnabled(true);
            endTxt.setEnabled(true);
            startTxt.setTextColor(getResources().getColor(R.color.white));
            endTxt.setTextColor(getResources().getColor(R.color.white));
        } else {
            alwaysBtn.setImageResource(R.mipmap.check);
            startBtn.setEnabled(false);
            endBtn.setEnabled(false);
            startTxt.setEnabled(false);
            endTxt.setEnabled(false);
            startTxt.setTextColor(getResources().getColor(R.color.custom_txt_color));
            endTxt.setTextColor(getResources().getColor(R.color.custom_txt_color));
        }
        alwaysBtn.setOnClickListener(v -> toggleAlwaysOn(alwaysBtn, startBtn, endBtn, startTxt, endTxt, v));

        // Each label forwards its click to its icon, and the icon opens the matching picker.
        startTxt.setOnClickListener(v -> triggerClick(startBtn, v));
        startBtn.setOnClickListener(v -> pickStartTime(startTxt, v));
        endTxt.setOnClickListener(v -> triggerClickOther(endBtn, v));
        endBtn.setOnClickListener(v -> pickEndTime(endTxt, v));

        if (!dialog.isShowing()) dialog.show();
    }

    @SuppressLint("SetTextI18n")
    public final void showAccessDialog() {
        // Kept in overlayDialog so that requestNotificationAccess and onActivityResult can dismiss
        // it. The shared layout gets its header and note replaced, and the allow icon is made
        // visible.
        overlayDialog = new Dialog(this);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overlayDialog.setContentView(R.layout.view_draw_over_other_dialog_layout);

        TextView header = overlayDialog.findViewById(R.id.txt_header_dialog);
        header.setText("Notification Access");
        TextView noteText = overlayDialog.findViewById(R.id.txt_note);
        noteText.setText(getResources().getString(R.string.notification_access));

        ImageView allowBtn = overlayDialog.findViewById(R.id.btn_allow);
        allowBtn.setVisibility(View.VISIBLE);
        allowBtn.setOnClickListener(v -> requestNotificationAccess(v));

        WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(lp);
        overlayDialog.show();
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void refreshSettingsUi() {
        // The first service block paints from the stored flag, and the live check further down
        // overwrites both the paint and the flag.
        colorCard.setCardBackgroundColor(SettingsPrefs.getColor());

        if (SettingsPrefs.getServiceOn()) {
            serviceSubText.setText("Service On");
            serviceSwitch.setImageResource(R.mipmap.switchon);
        } else {
            serviceSubText.setText("Service Off");
            serviceSwitch.setImageResource(R.mipmap.switchoff);
        }

        if (SettingsPrefs.getShowClockAndDate()) {
            clockIcon.setImageResource(R.mipmap.check);
        } else {
            clockIcon.setImageResource(R.mipmap.uncheck);
        }

        if (SettingsPrefs.getMissedCallNoti()) {
            missCallIcon.setImageResource(R.mipmap.check);
        } else {
            missCallIcon.setImageResource(R.mipmap.uncheck);
        }

        if (SettingsPrefs.getBrightnessBoost()) {
            brightnessIcon.setImageResource(R.mipmap.check);
        } else {
            brightnessIcon.setImageResource(R.mipmap.uncheck);
        }

        // The stored service flag is rewritten here from three live checks: overlay permission,
        // the package appearing in getEnabledListenerPackages, and NotificationService running. The switch and
        // SettingsPrefs.getServiceOn() therefore follow the actual state, not the last tap.
        if (!Settings.canDrawOverlays(this) ||
                !NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName()) ||
                !isServiceRunning(this, NotificationService.class)) {
            serviceSwitch.setImageResource(R.mipmap.switchoff);
            serviceSubText.setText("Service Off");
            SettingsPrefs.setServiceOn(false);
        } else {
            SettingsPrefs.setServiceOn(true);
            serviceSwitch.setImageResource(R.mipmap.switchon);
            serviceSubText.setText("Service On");
        }

        // A stored mode outside 0 to 2 leaves the fingerprint subtitle text unchanged.
        switch (SettingsPrefs.getFingerprintUnlock()) {
            case 0:
                fingerSubText.setText("Disabled");
                break;
            case 1:
                fingerSubText.setText("On Device(Hardware)");
                break;
            case 2:
                fingerSubText.setText("In Screen(Biometric)");
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateUnlockOptions(ImageView disabledIcon, ImageView onDeviceIcon, ImageView inScreenIcon) {
        // Modes 0 and 1 fall out of the switch so the line after it resets the in-screen icon.
        // Mode 2 returns after selecting that icon, and any other value returns with all three
        // icons untouched.
        switch (SettingsPrefs.getFingerprintUnlock()) {
            case 0:
                fingerSubText.setText("Disabled");
                disabledIcon.setImageResource(R.mipmap.selected);
                onDeviceIcon.setImageResource(R.mipmap.normal);
                break;
            case 1:
                fingerSubText.setText("On Device(Hardware)");
                disabledIcon.setImageResource(R.mipmap.normal);
                onDeviceIcon.setImageResource(R.mipmap.selected);
                break;
            case 2:
                fingerSubText.setText("In Screen(Biometric)");
                disabledIcon.setImageResource(R.mipmap.normal);
                onDeviceIcon.setImageResource(R.mipmap.normal);
                inScreenIcon.setImageResource(R.mipmap.selected);
                return;
            default:
                return;
        }
        inScreenIcon.setImageResource(R.mipmap.normal);
    }

    public void requestPermission(String permission) {
        // The result of shouldShowRequestPermissionRationale decides between a short toast and a non-cancelable dialog
        // offering the app settings screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Please allow the permission", Toast.LENGTH_SHORT).show();
        } else {
            Dialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage("Please allow the permission or you can't use this application")
                    .setPositiveButton("Open settings", (dialog, which) -> openAppSettings(dialog, which))
                    .setNegativeButton("Later", (dialog, which) -> ignoreClick(dialog, which)).create();
            // Not cancelable, so the user has to choose Open settings or Later.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // The "package" URI points the app-details screen at this app. FLAG_ACTIVITY_NEW_TASK
        // starts that screen in a new task.
        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 103);
    }

    public final AdSize computeAdSize() {
        Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        // Pixel width divided by density gives the width in dp. For example 1080 px at density
        // 2.75 gives 392 dp, which is used for an anchored adaptive banner in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (widthPixels / metrics.density));
    }

    /**
     * Zero-pads the picked time into "HH:mm". target 0 stores it in startTime and any other value
     * in endTime, and the label gets the 12-hour form. For example 21:07 is stored as "21:07" and
     * shown as "09:07 PM".
     */
    public class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
        public TextView textView;
        public int target;

        public TimePickerListener(TextView textView, int target) {
            this.textView = textView;
            this.target = target;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
            String minutes = minute < 10 ? "0" + minute : String.valueOf(minute);
            if (target == 0) {
                startTime = hour + ":" + minutes;
            } else {
                endTime = hour + ":" + minutes;
            }
            textView.setText(formatTimeLabel(hour + ":" + minutes));
        }
    }

    @SuppressLint("SimpleDateFormat")
    public String toTwentyFourHour(String time) {
        DateFormat format24h = new SimpleDateFormat("HH:mm");
        DateFormat format12h = new SimpleDateFormat("hh:mm a", Locale.US);
        Date date = null;
        try {
            date = format12h.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format24h.format(date);
    }

    /**
     * Lists one row per typeface, each row drawn in its own typeface. getItem returns only the
     * position. A row tap stores that position as the selected style, updates the main subtitle
     * through the static fontStyleSub, and closes the static fontDialog.
     */
    public class FontAdapter extends BaseAdapter {
        public final Activity context;
        public final ArrayList<Typeface> typefaces;
        public LayoutInflater inflater;

        public FontAdapter(Activity context, ArrayList<Typeface> typefaces) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.typefaces = typefaces;
        }

        @Override
        public int getCount() {
            return typefaces.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"ViewHolder", "UseCompatLoadingForDrawables"})
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, and new rows are inflated and
            // tagged once.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_font_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.label = convertView.findViewById(R.id.txt_style);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Both branches set a background because a recycled row may still carry the other one.
            if (SettingsPrefs.getSelectedFontStyle() == position) {
                viewHolder.label.setBackground(getResources().getDrawable(R.drawable.bg_txt_font_style_selected));
            } else {
                viewHolder.label.setBackground(getResources().getDrawable(R.drawable.bg_txt_font_style));
            }

            viewHolder.label.setTypeface(typefaces.get(position));
            // The listener is replaced on every bind, so a recycled row's click stores its current
            // position, not the one it was first created for.
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsPrefs.setSelectedFontStyle(position);
                    fontStyleSub.setTypeface(fontList.get(SettingsPrefs.getSelectedFontStyle()));
                    fontDialog.dismiss();
                }
            });

            return convertView;
        }

        /**
         * Caches the row's label so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public TextView label;
        }
    }
}
