/*
 * Drives the home screen: four setting tiles and a preview button open other screens, a menu popup
 * offers share, rate and privacy actions, and a native ad fills a placeholder. Each time the
 * screen is built, resumed or returns from a settings screen, it walks one permission chain:
 * battery restriction, the autostart step, a brand-specific notice shown once per process, overlay
 * permission, notification-listener access, then a background-restriction notice. The first unmet
 * step shows a dialog and ends the walk. All dialogs use the inherited static overlayDialog, which
 * each show method replaces and onResume dismisses. The loaded ad is kept in currentNativeAd until
 * it is replaced or the activity is destroyed.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;

import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Service.NotificationService;
import com.dalnovex.edgelightingonnotification.Utils.AppRater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.autostart.AutoStartActivity;
import app.autostart.ResultLauncher;
import app.autostart.SettingsPrefs;
import app.autostart.ThrottledClickListener;

/**
 * Acts as the click and touch listener for every tile, so both callbacks dispatch on the view id.
 */
public class MainActivity extends AutoStartActivity implements View.OnClickListener, View.OnTouchListener {
    public ConstraintLayout serviceLayout, animationLayout, gestureLayout, notificationLayout;
    public View serviceView, animationView, gestureView, notificationView, previewView, topSpaceView;
    public ImageView titleImage, backgroundImage, menuButton, previewButton;
    /**
     * Rebuilt on every menu-button click; the menu actions dismiss it through this field, so they
     * only work while the latest popup exists.
     */
    public PopupWindow menuPopup;
    public ResultLauncher<Intent, ActivityResult> resultLauncher;

    public LinearLayout exitAdLayout;
    /**
     * Holds the ad currently on screen so it can be destroyed when a newer ad arrives or the
     * activity ends.
     */
    public NativeAd currentNativeAd;
    public static boolean hasPendingPrompt = false;
    /**
     * Static, so it outlives this instance. It is set to true just before a settings screen is
     * opened for a result.
     */
    public static boolean awaitingSettingsResult = false;

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar colour is set before setContentView so it matches the screen background
        // from the first frame.
        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_screen));
        setContentView(R.layout.activity_main);
        exitAdLayout = findViewById(R.id.tv_nativeexit);
        // The ad load starts before the views are wired; its callback only touches exitAdLayout
        // and the placeholder, which exist once setContentView has run.
        loadNativeAd();

        //register launcher for activity results
        resultLauncher = ResultLauncher.createForActivityResult(MainActivity.this);

        //initialize views
        initViews();

    }


    /**
     * super is not called, so Back does not finish the activity here; the whole decision goes to
     * AppRater with the rating dialog layout and its two button ids.
     */
    @Override
    public void onBackPressed() {
        AppRater.onAppLaunch(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
    }

    //method to load Admob native ad
    public final void loadNativeAd() {
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, getString(R.string.imp_native_id));
        // Each loaded ad arrives through onNativeAdLoaded on the listener below.
        adLoaderBuilder.forNativeAd(this::onNativeAdLoaded);

        // Video ads start muted so the home screen makes no sound on its own.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(nativeAdOptions);

        AdLoader adLoader = adLoaderBuilder
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Load failures are only formatted, so the placeholder simply stays as
                        // inflated and the exit layout remains visible.
                        String error = String.format(
                                "domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(),
                                loadAdError.getCode(),
                                loadAdError.getMessage());
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    //method to be called while native ad loaded
    private void onNativeAdLoaded(NativeAd nativeAd) {

        // The exit layout is hidden as soon as any ad arrives, even one that is thrown away below.
        exitAdLayout.setVisibility(View.GONE);

        // If the activity is going away or being recreated, the new ad is destroyed at once so it
        // holds no resources tied to a dead view tree.
        if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
            nativeAd.destroy();
            return;
        }

        if (currentNativeAd != null) {
            //ad already available, destroy previous non-needed ad
            currentNativeAd.destroy();
        }

        //native ad loaded successfully, let's show it
        currentNativeAd = nativeAd;

        // The ad view is inflated with a null parent, so its own layout params apply only once it
        // is added to this frame.
        FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder);

        //call method to get Ad view added into it
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
        populateNativeAdView(nativeAd, adView);

        // Clearing first keeps at most one ad view in the placeholder when several loads complete.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }

    //method to populate Admob native ad, as per given xml view properties
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        // Each asset view must be registered on the NativeAdView before setNativeAd at the end, so
        // the SDK can track clicks and impressions on them.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Headline and media are set without a null check; every other asset below is optional.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the empty slot's space, so the layout does not shift when an
            // optional asset is missing.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            // The icon uses GONE instead, so a missing icon frees its space.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        //assign native ad object to NatveAdView object
        adView.setNativeAd(nativeAd);
    }


    //when any view is clicked
    @SuppressLint({"NonConstantResourceId", "WrongViewCast"})
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Each tile and the preview button just start their screen; this activity stays on the
            // back stack.
            case R.id.cl_service:
                intent = new Intent(MainActivity.this, ServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_notification:
                intent = new Intent(MainActivity.this, NotificationActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_animation:
                intent = new Intent(MainActivity.this, AnimationActivity.class);
                startActivity(intent);
                break;
            case R.id.cl_gesture:
                intent = new Intent(MainActivity.this, GestureActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_preview:
                intent = new Intent(MainActivity.this, PreviewScreenActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_menu:
                menuPopup = new PopupWindow(this);
                // A non-null background lets the popup handle touches outside it and dismiss,
                // together with setOutsideTouchable below.
                menuPopup.setBackgroundDrawable(new BitmapDrawable());
                LayoutInflater layoutInflater = getLayoutInflater();
                // Inflated with a null parent because the popup, not a view group, hosts the
                // content.
                @SuppressLint("InflateParams") View menuLayout = layoutInflater.inflate(R.layout.view_menu, null);
                menuPopup.setContentView(menuLayout);
                LinearLayout shareBtn = menuLayout.findViewById(R.id.btn_share);
                LinearLayout rateBtn = menuLayout.findViewById(R.id.btn_rate);
                LinearLayout privacyBtn = menuLayout.findViewById(R.id.btn_privacy);
                shareBtn.setOnClickListener(v -> shareApp(v));
                rateBtn.setOnClickListener(v -> openRateDialog(v));
                privacyBtn.setOnClickListener(v -> openPrivacyPolicy(v));
                // A focusable popup receives Back and outside touches, so it closes instead of
                // passing them to the screen.
                menuPopup.setFocusable(true);
                menuPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                menuPopup.setOutsideTouchable(true);
                // The menu opens under the menu button, shifted 20 pixels down with no horizontal
                // offset.
                menuPopup.showAsDropDown(view, 0, 20);
                break;

        }
    }


    //show the highlight view of the touched item
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Each touchable tile maps to its own highlight view; ids without a case, such as the menu
        // button, get no highlight.
        switch (view.getId()) {
            case R.id.cl_service:
                showWhileTouched(serviceView, motionEvent);
                break;
            case R.id.cl_notification:
                showWhileTouched(notificationView, motionEvent);
                break;
            case R.id.cl_animation:
                showWhileTouched(animationView, motionEvent);
                break;
            case R.id.cl_gesture:
                showWhileTouched(gestureView, motionEvent);
                break;
            case R.id.btn_preview:
                showWhileTouched(previewView, motionEvent);
        }

        // Returning false leaves the event unconsumed, so the same touch still reaches onClick.
        return false;
    }

    //keep the view visible while pressed, hide it on release or cancel
    public void showWhileTouched(View view, MotionEvent motionEvent) {
        // Every event shows the highlight, and only UP or CANCEL hides it. DOWN and MOVE leave it
        // visible, so it tracks the press.
        view.setVisibility(View.VISIBLE);
        if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy while the activity is still valid.
        if (currentNativeAd != null) {
            currentNativeAd.destroy();
        }
        super.onDestroy();
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        // Any dialog left from an earlier walk, including one shown by initViews on first launch,
        // is closed before the chain is evaluated again, so at most one chain dialog stays on
        // screen.
        if (AutoStartActivity.overlayDialog != null) {
            AutoStartActivity.overlayDialog.dismiss();
        }
        // A false result means the battery dialog is showing, and the rest of the chain waits for
        // the next resume or result.
        if (!checkBatteryRestriction()) {
            return;
        }
        // 201 is the request code the later branch of onActivityResult handles; a false result
        // stops the walk.
        if (!AutoStartActivity.startAutoStartSettings(this, 201)) {
            return;
        }
        // The flag is static, so this brand notice is offered at most once per process unless the
        // user ticks never-show-again, which skips it for good.
        if (android.os.Build.BRAND.toLowerCase().contains("honor") && !SettingsPrefs.getNeverShowAgainHoner() && !AutoStartActivity.autoStartFlag) {
            AutoStartActivity.autoStartFlag = true;
            showHonorPermissionDialog();
        } else {
            // Unlike initViews there is no version guard here; the method's minimum-API annotation
            // covers it.
            if (!Settings.canDrawOverlays(this)) {
                showAutoStartPrompt();
            } else {
                // The app counts as having access only when its package is in the enabled
                // notification-listener list.
                if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                    showNotificationAccessDialog();
                } else {
                    // The final notice needs isMiui, API 24 or higher and no never-show-again
                    // choice; with any of them missing the chain ends quietly.
                    if (AutoStartActivity.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !SettingsPrefs.getNeverShowAgain()) {
                        showBackgroundRestrictionDialog();
                    }
                }
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code comes from onNotificationAccessClicked. The result code is ignored. The service
        // is only switched on if the listener is now actually enabled.
        if (requestCode == ServiceActivity.NOTIFICATION_SERVICE_ID && (NotificationManagerCompat.getEnabledListenerPackages(this.getApplicationContext())
                .contains(this.getApplicationContext().getPackageName()))) {

            if (AutoStartActivity.overlayDialog != null) {
                AutoStartActivity.overlayDialog.dismiss();
            }
            // The preference is written first, so the following read is true and the check only
            // stops a second start of an already running service.
            SettingsPrefs.setServiceOn(true);
            if (SettingsPrefs.getServiceOn() && !AutoStartActivity.isServiceRunning(this, NotificationService.class)) {
                startNotificationService(this);
            }
            // After access is granted the walk goes straight to the last step instead of
            // re-checking the earlier ones.
            if (AutoStartActivity.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !SettingsPrefs.getNeverShowAgain()) {
                showBackgroundRestrictionDialog();
            }
        }

        // 101 is the code used by openBatterySettings. The battery step is not repeated because
        // that method already stored setCheckPer(true), so the walk resumes at the autostart step.
        if (requestCode == 101) {
            if (!AutoStartActivity.startAutoStartSettings(this, 201)) {
                return;
            }
            if (android.os.Build.BRAND.toLowerCase().contains("honor") && !SettingsPrefs.getNeverShowAgainHoner() && !AutoStartActivity.autoStartFlag) {
                AutoStartActivity.autoStartFlag = true;
                showHonorPermissionDialog();
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    showAutoStartPrompt();
                } else {
                    if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                        showNotificationAccessDialog();
                    } else {
                        if (AutoStartActivity.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !SettingsPrefs.getNeverShowAgain()) {
                            showBackgroundRestrictionDialog();
                        }
                    }
                }
            }
        }
        // Returning from the autostart step with code 201 skips both the battery and autostart
        // steps and resumes at the brand notice.
        if (requestCode == 201) {
            if (android.os.Build.BRAND.toLowerCase().contains("honor") && !SettingsPrefs.getNeverShowAgainHoner() && !AutoStartActivity.autoStartFlag) {
                AutoStartActivity.autoStartFlag = true;
                showHonorPermissionDialog();
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    showAutoStartPrompt();
                } else {
                    if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                        showNotificationAccessDialog();
                    } else {
                        if (AutoStartActivity.isMiui() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !SettingsPrefs.getNeverShowAgain()) {
                            showBackgroundRestrictionDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from onCreate, so the permission chain below runs once before onResume runs it again.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        serviceLayout = findViewById(R.id.cl_service);
        animationLayout = findViewById(R.id.cl_animation);
        notificationLayout = findViewById(R.id.cl_notification);
        gestureLayout = findViewById(R.id.cl_gesture);

        previewView = findViewById(R.id.view_preview);
        serviceView = findViewById(R.id.view_service);
        animationView = findViewById(R.id.view_animation);
        gestureView = findViewById(R.id.view_gesture);
        notificationView = findViewById(R.id.view_noti);
        topSpaceView = findViewById(R.id.top_space);

        titleImage = findViewById(R.id.title);
        backgroundImage = findViewById(R.id.bg);

        previewButton = findViewById(R.id.btn_preview);
        menuButton = findViewById(R.id.btn_menu);

        // All six targets share this activity's onClick; the menu button has no touch listener and
        // so no highlight.
        serviceLayout.setOnClickListener(this);
        animationLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        gestureLayout.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        serviceLayout.setOnTouchListener(this);
        notificationLayout.setOnTouchListener(this);
        animationLayout.setOnTouchListener(this);
        gestureLayout.setOnTouchListener(this);
        previewButton.setOnTouchListener(this);

        // Screens at most 1280 pixels tall, or exactly 1920, get fixed heights of 50, 90 and 180
        // dp for the spacer, title and background. For example, a height of 1080 matches the first
        // test and 2400 matches neither.
        if (fullScreenHeight <= 1280 || fullScreenHeight == 1920) {
            topSpaceView.getLayoutParams().height = (int) dpToPixels(getResources(), 50);
            titleImage.getLayoutParams().height = (int) dpToPixels(getResources(), 90);
            backgroundImage.getLayoutParams().height = (int) dpToPixels(getResources(), 180);
        }
        // Layout is requested even when no height changed; for the matched sizes it applies the
        // edited params.
        topSpaceView.requestLayout();
        titleImage.requestLayout();
        backgroundImage.requestLayout();

        if (!checkBatteryRestriction()) {
            return;
        }
        if (!AutoStartActivity.startAutoStartSettings(this, 201)) {
            return;
        }
        if (android.os.Build.BRAND.toLowerCase().contains("honor") && !SettingsPrefs.getNeverShowAgainHoner() && !AutoStartActivity.autoStartFlag) {
            AutoStartActivity.autoStartFlag = true;
            showHonorPermissionDialog();
        } else {
            // Here the overlay check carries its own API 23 guard, because initViews has no
            // minimum-API annotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                showAutoStartPrompt();
            } else {
                if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getApplicationContext().getPackageName())) {
                    showNotificationAccessDialog();
                } else {
                    if (AutoStartActivity.isMiui() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !SettingsPrefs.getNeverShowAgain()) {
                        showBackgroundRestrictionDialog();
                    }
                }
            }
        }


    }

    @SuppressLint("SetTextI18n")
    public final boolean checkBatteryRestriction() {
        // The dialog appears only on isMiui devices until setCheckPer(true) is stored, which
        // happens when the allow button is tapped.
        if (AutoStartActivity.isMiui() && !SettingsPrefs.getCheckPer()) {
            overlayDialog = new Dialog(this);
            // The feature must be requested before setContentView.
            overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the user can back out; with the preference still unset the dialog
            // returns on the next resume.
            overlayDialog.setCancelable(true);
            overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            overlayDialog.setContentView(R.layout.view_draw_over_other_dialog_layout);
            TextView txtNote = overlayDialog.findViewById(R.id.txt_note);
            // The header is hidden and the shared overlay layout is reused, with a larger note
            // carrying the battery instruction.
            txtNote.setText("Please select Battery saver->No restriction option, otherwise Edge Notification will stop working.");
            txtNote.setTextSize(16f);
            TextView headerText = overlayDialog.findViewById(R.id.txt_header_dialog);
            headerText.setVisibility(View.GONE);
            ImageView btnAllow = overlayDialog.findViewById(R.id.btn_allow);
            btnAllow.setOnClickListener(this::openBatterySettings);
            WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
            // A dim of 0.7 darkens the screen behind the dialog to 70 percent.
            lp.dimAmount = 0.7f;
            overlayDialog.getWindow().setAttributes(lp);
            if (!overlayDialog.isShowing()) {
                overlayDialog.show();
            }
            // False tells each caller to stop the chain while this dialog is up.
            return false;
        }
        return true;
    }

    @SuppressLint("SetTextI18n")
    public void showHonorPermissionDialog() {
        // Each show method assigns a new Dialog to the shared static field, so later dismiss calls
        // reach only the newest one.
        overlayDialog = new Dialog(this);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the OK button closes it.
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overlayDialog.setContentView(R.layout.dialog_honor_permission);
        ImageView chkBox = overlayDialog.findViewById(R.id.chk_not_show_honor);

        chkBox.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                boolean flag;
                // The stored preference, not the image, decides the state, so each tap flips the
                // flag and the check image follows.
                if (SettingsPrefs.getNeverShowAgainHoner()) {
                    flag = false;
                    chkBox.setImageResource(R.mipmap.uncheck);
                } else {
                    chkBox.setImageResource(R.mipmap.check);
                    flag = true;
                }
                SettingsPrefs.setNeverShowAgainHoner(flag);
            }
        });

        ImageView btnOK = overlayDialog.findViewById(R.id.btn_ok_honor);
        // OK only dismisses the dialog; the walk continues on the next resume or activity result.
        btnOK.setOnClickListener(MainActivity::dismissDialog);
        WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(lp);
        if (!overlayDialog.isShowing()) {
            overlayDialog.show();
        }

    }

    public final void showNotificationAccessDialog() {
        overlayDialog = new Dialog(this);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable; the only way out is the allow button, which leads to the listener
        // settings.
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        overlayDialog.setContentView(R.layout.view_draw_over_other_dialog_layout);
        TextView headerText = overlayDialog.findViewById(R.id.txt_header_dialog);
        headerText.setText("Notification Access");
        TextView txtNote = overlayDialog.findViewById(R.id.txt_note);
        txtNote.setText(getResources().getString(R.string.notification_access));
        ImageView btnAllow = overlayDialog.findViewById(R.id.btn_allow);
        btnAllow.setVisibility(View.VISIBLE);
        // The handler dismisses this dialog and opens the settings screen for a result.
        btnAllow.setOnClickListener(view -> onNotificationAccessClicked(view));
        WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(lp);
        if (!overlayDialog.isShowing()) {
            overlayDialog.show();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public final void showBackgroundRestrictionDialog() {

        overlayDialog = new Dialog(this);
        overlayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlayDialog.setCancelable(false);
        overlayDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // This dialog uses its own layout with an OK button and a never-show-again checkbox.
        overlayDialog.setContentView(R.layout.view_permission_dialog_layout);
        ImageView btnOK = overlayDialog.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(view -> onPermissionConfirmed(view));
        CheckBox chkBox = overlayDialog.findViewById(R.id.chk_not_show);
        // Every toggle writes the checkbox state to the never-show-again preference, which the
        // final step of each chain reads.
        chkBox.setOnCheckedChangeListener((compoundButton, b) -> onNotShowAgainChanged(chkBox, compoundButton, b));
        WindowManager.LayoutParams lp = overlayDialog.getWindow().getAttributes();
        lp.dimAmount = 0.7f;
        overlayDialog.getWindow().setAttributes(lp);
        if (!overlayDialog.isShowing()) {
            overlayDialog.show();
        }

    }

    /**
     * Only the checkbox's current state is stored; the other two arguments are not read.
     */
    public static void onNotShowAgainChanged(CheckBox chkBox, CompoundButton compoundButton, boolean b) {
        SettingsPrefs.setNeverShowAgain(chkBox.isChecked());
    }


    private void onNotificationAccessClicked(View view) {
        awaitingSettingsResult = true;
        Toast.makeText(this, "Allow notification permission", Toast.LENGTH_SHORT).show();
        // The dialog is dismissed before launching, so it is not left open behind the settings
        // screen.
        overlayDialog.dismiss();
        // The request code must match the branch in onActivityResult.
        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), ServiceActivity.NOTIFICATION_SERVICE_ID);
    }

    private void onPermissionConfirmed(View view) {
        // Any exception from opening the vendor permission editor is swallowed, so the dialog
        // below is still dismissed.
        try {
            openMiuiPermissionEditor(MainActivity.this);
        } catch (Exception ignored) {

        }

        overlayDialog.dismiss();
    }

    private void openBatterySettings(View view) {
        // Stored before any launch, so checkBatteryRestriction passes on the next walk whatever
        // the user chooses in settings.
        SettingsPrefs.setCheckPer(true);
        Intent intent;
        try {
            awaitingSettingsResult = true;
            intent = new Intent();
            // The vendor battery screen is addressed by explicit component and given this
            // package's name and label. If starting it throws, the catch opens the app-details
            // settings screen for this package instead.
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            intent.putExtra("package_name", getPackageName());
            intent.putExtra("package_label", getText(R.string.app_name));
            // Both paths use request code 101 so onActivityResult resumes the chain the same way.
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            awaitingSettingsResult = true;
            intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, 101);
        }

        // The battery dialog is closed only after the settings screen has been started.
        AutoStartActivity.overlayDialog.dismiss();
    }

    /**
     * Static so it can serve as a method reference; it closes whichever dialog the shared field
     * holds at the time of the click.
     */
    public static void dismissDialog(View view) {

        AutoStartActivity.overlayDialog.dismiss();
    }

    private void openRateDialog(View view) {
        // The menu is closed first so the rating dialog is not shown beneath it.
        menuPopup.dismiss();
        AppRater.showRateDialog(MainActivity.this, R.layout.dialog_rate, 0, R.id.laterbtn, R.id.rateusbtn, "main");
    }

    private void openPrivacyPolicy(View view) {
        menuPopup.dismiss();
        startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
    }

    private void shareApp(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The app name is joined into the text first, then %s is replaced by this package name to
        // build the store link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Set Edge Lighting on Notification using this awesome " + getResources().getString(R.string.app_name) + " application. Click on the link to download now http://play.google.com/store/apps/details?id=%s", getPackageName()));
        // A chooser lets the user pick the sharing app, and the menu is closed after the share
        // starts.
        startActivity(Intent.createChooser(shareIntent, "Share using"));
        menuPopup.dismiss();
    }
}
