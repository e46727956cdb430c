/*
 * Hosts the notification settings screen: it binds setting rows from activity_notification, shows
 * the values stored in SettingsPrefs and writes the user's choices back there. The two toggle rows
 * flip booleans through onClick, and refreshSettingsUi then redraws the check icons and the
 * reminder label. The reminder, box-size and icon-size rows open dialogs that save when a row is
 * picked or OK is pressed. The box and icon dialogs share the pendingSize field as scratch state,
 * and each reseeds it from preferences when it opens. A banner sized to the screen width and an
 * interstitial are loaded at creation, and the interstitial is shown, if loaded, when leaving with
 * back.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnovex.edgelightingonnotification.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.autostart.AutoStartActivity;
import app.autostart.SettingsPrefs;
import app.autostart.TimeoutListAdapter;
import app.autostart.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class NotificationActivity extends AutoStartActivity implements View.OnClickListener {
    /**
     * A position in this list is the value stored as the reminder delay: index 0 is the disabled
     * label and index 9 the one-hour label. refreshSettingsUi and the dialog's click handler both
     * translate between index and label through it, so a stored index outside 0 to 9 would make
     * get throw.
     */
    public static ArrayList<String> timeoutLabels = new ArrayList<>(Arrays.asList("Disabled", "1 Minutes", "2 Minutes", "5 Minutes", "10 Minutes", "15 Minutes", "20 Minutes", "25 Minutes", "30 Minutes", "1 hour"));
    public ImageView backButton;
    public AdView bannerAdView;

    /**
     * Holds the loaded interstitial, or null before loading finishes, after a failed load, or once
     * a shown ad is dismissed; showInterstitialAd checks it for null before showing.
     */
    public InterstitialAd interstitialAd;
    public ConstraintLayout iconSizeLayout;

    public ConstraintLayout reminderLayout;
    public ConstraintLayout boxSizeLayout;
    /**
     * Slider positions chosen in the open icon or box dialog; they are written to preferences only
     * when OK is pressed.
     */
    public int pendingIconProgress = 0;
    public int pendingBoxProgress = 0;

    /**
     * Shared by both size dialogs as the converted size waiting to be saved; each dialog reseeds
     * it when it opens, so the value saved belongs to the dialog that was opened last.
     */
    public int pendingSize ;

    public FrameLayout adContainer;

    public ConstraintLayout showContentLayout;
    public ConstraintLayout contentPrivacyLayout;
    public ImageView showContentCheck;
    public ImageView contentPrivacyCheck;

    public ConstraintLayout whiteListLayout;
    public TextView reminderSubText;
    /**
     * The ad size must be set on the AdView before loadAd, so these calls have to stay in this
     * order.
     */
    public final void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        bannerAdView.setAdSize(adSize);
        bannerAdView.loadAd(adRequest);
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Loading is asynchronous: the field stays null until onAdLoaded runs, so a back press
        // before then shows no interstitial.
        InterstitialAd.load(this, getString(R.string.imp_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; for example 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    public final AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    public void showInterstitialAd() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
            ad.show(this);
            // The callback clears the field when the ad is dismissed so the same ad object is not
            // shown again; a failure to show leaves the field set.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showReminderDelayDialog() {
        // Reuses the timeout picker layout, hiding its first note and divider and showing the
        // second note with the reminder explanation instead.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_timeout_item);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ListView container = dialog.findViewById(R.id.ll_timeout);
        dialog.findViewById(R.id.btn_close_timeout).setOnClickListener(v -> dialog.dismiss());
        ((TextView) dialog.findViewById(R.id.txt_header)).setText("Notification\nReminder Delay");
        dialog.findViewById(R.id.txt_note1).setVisibility(View.GONE);
        dialog.findViewById(R.id.view1).setVisibility(View.GONE);
        TextView note2 = dialog.findViewById(R.id.txt_note2);
        note2.setVisibility(View.VISIBLE);
        note2.setText("This option will activate “Edge Lightning” on the selected interval until a notification is cleared or viewed.\n"+
                "\nNotification Reminder will auto deactivate after 2 hours to conserve battery life.");
// The adapter receives the stored delay index alongside the labels.
container.setAdapter(new TimeoutListAdapter(this, timeoutLabels, SettingsPrefs.getNotiReminderDelay()));
        // Tapping a row stores its position as the delay index and updates the screen's subtitle
        // directly, so refreshSettingsUi is not needed here.
        container.setOnItemClickListener((parent, view, position, id) -> {
            SettingsPrefs.setNotiReminderDelay(position);
            reminderSubText.setText(timeoutLabels.get(position));
            dialog.dismiss();
        });
        // A newly created dialog is not yet showing, so show runs on every call.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showBoxSizeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.view_noti_box_size_dialog);
        // Seeds pendingSize and pendingBoxProgress with the stored box size and slider position so
        // an unchanged slider still saves them.
        pendingSize = SettingsPrefs.getNotiBoxSize();
        pendingBoxProgress = SettingsPrefs.getNotiBoxSeekProgress();
        ((TextView) dialog.findViewById(R.id.txt_header_dialog)).setText("Set Notification\nBox Size");
        TextView sizeText = dialog.findViewById(R.id.txt_size);
        View saveButton = dialog.findViewById(R.id.btn_ok);
        SeekBar seekBar = dialog.findViewById(R.id.seekbar_size);
        // The slider and label start from the stored slider position, not the stored size; the
        // label is computed with the same 5 to 30 bounds the listener uses.
        seekBar.setProgress(SettingsPrefs.getNotiBoxSeekProgress());
        sizeText.setText(((int) AutoStartActivity.interpolate(100, SettingsPrefs.getNotiBoxSeekProgress(), 5.0f, 30.0f)) + "DP");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The interpolated float is cast to int, dropping any fraction before the size is
            // shown and stored.
            pendingSize = (int) interpolate(100, progress, 5.0f, 30.0f);
pendingBoxProgress = progress;
                sizeText.setText(pendingSize + "DP");
            }
        });
        // OK saves both the size and the slider position; the close button only dismisses, so the
        // pending values are dropped and reseeded the next time the dialog opens.
        saveButton.setOnClickListener(v -> saveBoxSize(dialog, v));
        dialog.findViewById(R.id.btn_close_font_size).setOnClickListener(v -> dismissBoxSizeDialog(dialog, v));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Dims the activity behind the dialog by 70 percent.
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void showIconSizeDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Same layout as the box dialog, with a different header and bounds.
        dialog.setContentView(R.layout.view_noti_box_size_dialog);
        // Seeds pendingSize and pendingIconProgress from the stored icon values. The icon bounds
        // are 10 to 60 with a " DP" label, unlike the box dialog.
        this.pendingSize = SettingsPrefs.getNotiIconSize();
        this.pendingIconProgress = SettingsPrefs.getNotiIconSeekProgress();
        ((TextView) dialog.findViewById(R.id.txt_header_dialog)).setText("Set Notification\nIcon Size");
        TextView sizeText = dialog.findViewById(R.id.txt_size);
        View okButton = dialog.findViewById(R.id.btn_ok);
        SeekBar seekBar = dialog.findViewById(R.id.seekbar_size);
        seekBar.setProgress(SettingsPrefs.getNotiIconSeekProgress());
        sizeText.setText(((int) AutoStartActivity.interpolate(100, SettingsPrefs.getNotiIconSeekProgress(), 10.0f, 60.0f)) + " DP");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pendingSize = (int) interpolate(100, progress, 10.0f, 60.0f);
                sizeText.setText(pendingSize + " DP");
                pendingIconProgress = progress;
            }
        });
        // Saving writes the icon size and icon slider position; closing leaves preferences
        // untouched.
        okButton.setOnClickListener(v -> saveIconSize(dialog, v));
        dialog.findViewById(R.id.btn_close_font_size).setOnClickListener(v -> dismissIconSizeDialog(dialog, v));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        dialog.getWindow().setAttributes(lp);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Stores the size and slider position together so the slider reopens at the position that
     * produced the saved size.
     */
    private void saveBoxSize(Dialog dialog, View v) {
        SettingsPrefs.setNotiBoxSize(pendingSize);
        SettingsPrefs.setNotiBoxSeekProgress(pendingBoxProgress);
        dialog.dismiss();
    }

    private void saveIconSize(Dialog dialog, View v) {
        SettingsPrefs.setNotiIconSize(pendingSize);
        SettingsPrefs.setNotiIconSeekProgress(pendingIconProgress);
        dialog.dismiss();
    }

    /**
     * Static target for a close button; it only dismisses and saves nothing.
     */
    public static void dismissIconSizeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissBoxSizeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    public static void dismissReminderDelayDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Redraws the reminder label and both check icons from preferences; it uses the views bound in
     * onCreate, so it can only run after they are found.
     */
    public final void refreshSettingsUi() {
        reminderSubText.setText(timeoutLabels.get(SettingsPrefs.getNotiReminderDelay()));
        if (SettingsPrefs.getNotiContentPrivacy()) {
            contentPrivacyCheck.setImageResource(R.mipmap.check);
        } else {
            contentPrivacyCheck.setImageResource(R.mipmap.uncheck);
        }
        if (SettingsPrefs.getShowNotiContent()) {
            showContentCheck.setImageResource(R.mipmap.check);
        } else {
            showContentCheck.setImageResource(R.mipmap.uncheck);
        }
    }

    /**
     * Shows the interstitial if one is loaded and finishes the activity straight away, without
     * waiting for the ad to close.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        finish();
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public void onClick(View v) {
        int viewId = v.getId();
        // The back button goes to onBackPressed; the two toggle rows flip their stored boolean and
        // then refresh the icons; any other id returns without refreshing.
        if (viewId != R.id.btn_back_notification) {
            switch (viewId) {
                case R.id.cl_content_privacy:
                    SettingsPrefs.setNotiContentPrivacy(!SettingsPrefs.getNotiContentPrivacy());
                    break;
                case R.id.cl_show_content:
                    SettingsPrefs.setShowNotiContent(!SettingsPrefs.getShowNotiContent());
                    break;
                default:
                    return;
            }
            refreshSettingsUi();
            return;
        }
        onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Started at creation so the interstitial can finish loading before a back press needs it.
        loadInterstitialAd();
        adContainer = findViewById(R.id.imp_ad_view_container);
        // The banner view is built in code with its unit id and attached to the container before
        // loadBannerAd sizes and loads it.
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(getString(R.string.imp_banner));
        adContainer.addView(bannerAdView);
        loadBannerAd();
        backButton = findViewById(R.id.btn_back_notification);
        whiteListLayout = findViewById(R.id.cl_noti_white_list);
        reminderLayout = findViewById(R.id.cl_noti_reminder);
        showContentLayout = findViewById(R.id.cl_show_content);
        contentPrivacyLayout = findViewById(R.id.cl_content_privacy);
        boxSizeLayout = findViewById(R.id.cl_noti_box_size);
        iconSizeLayout = findViewById(R.id.cl_noti_icon_size);
        reminderSubText = findViewById(R.id.txt_sub_noti_reminder);
        showContentCheck = findViewById(R.id.btn_show_content);
        contentPrivacyCheck = findViewById(R.id.btn_content_privacy);
        // The back button and the two toggle rows share onClick; the rows that open a dialog or
        // another screen each get their own ThrottledClickListener.
        backButton.setOnClickListener(this);
        showContentLayout.setOnClickListener(this);
        contentPrivacyLayout.setOnClickListener(this);
        this.whiteListLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NotificationActivity.this.startActivity(new Intent(NotificationActivity.this, SelectAppActivity.class));
                // Slide animations replace the default transition when opening the app selection
                // screen.
                NotificationActivity.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
        reminderLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NotificationActivity.this.showReminderDelayDialog();
            }
        });
        boxSizeLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NotificationActivity.this.showBoxSizeDialog();
            }
        });
        iconSizeLayout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                NotificationActivity.this.showIconSizeDialog();
            }
        });
        // Runs last, once every view it touches has been bound.
        refreshSettingsUi();
    }
}
