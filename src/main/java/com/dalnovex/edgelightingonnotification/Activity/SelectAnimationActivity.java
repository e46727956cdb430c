/*
 * Runs a full-screen picker that plays 35 numbered animation styles in an edge view and saves the
 * chosen number. Tapping a thumbnail sets the static selectedStyle, plays that style through
 * static EdgeEffectManager calls and, outside preview mode, highlights the thumbnail. Apply writes
 * the number to SettingsPrefs and closes the screen, first showing an interstitial ad if one has
 * finished loading. When the intent's "preview" extra equals "preview", every control is hidden
 * and a double tap closes the screen. The static fields selectedStyle, pendingStyle and isCreated,
 * plus flags read from AnimationSettingsActivity and LockScreenActivity, coordinate this screen
 * with the settings screen and with restart requests.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovex.edgelightingonnotification.R;

import app.autostart.AutoStartActivity;
import app.autostart.EdgeEffectManager;
import app.autostart.SettingsPrefs;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Every thumbnail and the back, apply and settings buttons send their clicks to the single onClick
 * of this class, which tells them apart by view id.
 */
public class SelectAnimationActivity extends AutoStartActivity implements View.OnClickListener {
    /**
     * Style to restore after the settings screen returns; copied from selectedStyle when settings
     * opens and reset from SettingsPrefs in onCreate.
     */
    public static int pendingStyle = 1;
    /**
     * Each field edgeAnimN is bound in onCreate to R.id.edge_animN, and a tap on it selects style
     * N.
     */
    public ImageView edgeAnim1;
    public ImageView edgeAnim10;
    public ImageView edgeAnim11;
    public ImageView edgeAnim12;
    public ImageView edgeAnim13;
    public ImageView edgeAnim14;
    public ImageView edgeAnim15;
    public ImageView edgeAnim16;
    public ImageView edgeAnim17;
    public ImageView edgeAnim18;
    public ImageView edgeAnim19;
    public ImageView edgeAnim2;
    public ImageView edgeAnim20;
    public ImageView edgeAnim21;
    public ImageView edgeAnim22;
    public ImageView edgeAnim23;
    public ImageView edgeAnim24;
    public ImageView edgeAnim25;
    public ImageView edgeAnim26;
    public ImageView edgeAnim27;
    public ImageView edgeAnim28;
    public ImageView edgeAnim29;
    public ImageView edgeAnim3;
    public ImageView edgeAnim30;
    public ImageView edgeAnim31;
    public ImageView edgeAnim32;
    public ImageView edgeAnim33;
    public ImageView edgeAnim34;
    public ImageView edgeAnim35;
    public ImageView edgeAnim4;
    public ImageView edgeAnim5;
    public ImageView edgeAnim6;
    public ImageView edgeAnim7;
    public ImageView edgeAnim8;
    public ImageView edgeAnim9;
    /**
     * Static, so it describes the activity class as a whole rather than this instance.
     */
    public static boolean isCreated = false;
    // Set when this instance hands over to a fresh one, whose onCreate runs before this onDestroy.
    public boolean isReplaced = false;
    /**
     * Style currently being previewed; it is static, so it outlives instances, and it reaches
     * SettingsPrefs only when Apply is pressed.
     */
    public static int selectedStyle = 1;
    public ImageView applyButton;
    public ImageView backButton;
    /**
     * Built on edgeView in onCreate before any style is played.
     */
    public EdgeEffectManager animController;
    /**
     * Thumbnail that scrollToAnimation last scrolled to; its default branch reuses it.
     */
    public ImageView selectedView;

    /**
     * Touch surface that receives the double-tap exit listener in preview mode.
     */
    public FrameLayout guiderView;
    public TextView exitHint;
    public ImageView settingsButton;
    public HorizontalScrollView horizontalScroll;
    /**
     * Null until a load succeeds, and null again after a failed load or after a shown ad is
     * dismissed.
     */
    public InterstitialAd interstitialAd;

    /**
     * Container handed to the EdgeEffectManager constructor, where the styles are drawn.
     */
    public FrameLayout edgeView;

    /**
     * The load is asynchronous, so interstitialAd stays null until onAdLoaded runs. It is
     * requested once per onCreate, so after one ad is shown and cleared this instance does not
     * request another.
     */
    public void loadInterstitialAd() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        AdRequest adRequest = requestBuilder.build();
        // The ad unit id comes from a string resource; the callback runs later, after onCreate has
        // finished.
        InterstitialAd.load(SelectAnimationActivity.this, getString(R.string.imp_full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves the field null, which makes showInterstitialAd skip the ad.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    /**
     * Thumbnail clicks only change the static selectedStyle and play the style; nothing is stored
     * until Apply. Unknown ids fall through the switch and only reach the log line.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Check which view was clicked
        switch (v.getId()) {
            case R.id.btn_back_select_anim:
                onBackPressed();
                break;
            case R.id.btn_apply:
                try {
                    // Persists the previewed style; until this runs, SettingsPrefs still holds the
                    // style read in onCreate.
                    SettingsPrefs.setSelectedEdgeAnimation(selectedStyle);
                    Toast.makeText(SelectAnimationActivity.this, "Applied", Toast.LENGTH_SHORT).show();
                    // Going through onBackPressed means an applied choice also shows the
                    // interstitial, if loaded, before the screen finishes.
                    onBackPressed();
                } catch (OutOfMemoryError outOfMemoryError) {
                    Toast.makeText(SelectAnimationActivity.this, "Try again", Toast.LENGTH_SHORT).show();
                    // The error is rethrown after the toast, so the catch adds a message but does
                    // not recover.
                    throw outOfMemoryError;
                }
                break;
            // Example: tapping edge_anim7 sets selectedStyle to 7, plays showLottieAnimation(7)
            // and, in picker mode, shows the seventh thumbnail pressed.
            case R.id.edge_anim1:
                selectedStyle = 1;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim2:
                selectedStyle = 2;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim3:
                selectedStyle = 3;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim4:
                selectedStyle = 4;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim5:
                selectedStyle = 5;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim6:
                selectedStyle = 6;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim7:
                selectedStyle = 7;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim8:
                selectedStyle = 8;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim9:
                selectedStyle = 9;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim10:
                selectedStyle = 10;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim11:
                selectedStyle = 11;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim12:
                selectedStyle = 12;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim13:
                selectedStyle = 13;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim14:
                selectedStyle = 14;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim15:
                selectedStyle = 15;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim16:
                selectedStyle = 16;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim17:
                selectedStyle = 17;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim18:
                selectedStyle = 18;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim19:
                selectedStyle = 19;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim20:
                selectedStyle = 20;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim21:
                selectedStyle = 21;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim22:
                selectedStyle = 22;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim23:
                selectedStyle = 23;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim24:
                selectedStyle = 24;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim25:
                selectedStyle = 25;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim26:
                selectedStyle = 26;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim27:
                selectedStyle = 27;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim28:
                selectedStyle = 28;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim29:
                selectedStyle = 29;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim30:
                selectedStyle = 30;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim31:
                selectedStyle = 31;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim32:
                selectedStyle = 32;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim33:
                selectedStyle = 33;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim34:
                selectedStyle = 34;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.edge_anim35:
                selectedStyle = 35;
                applyAnimationStyle(selectedStyle);
                break;
            case R.id.btn_settings:
                // Stored so that, while AnimationSettingsActivity.backPressed is set, onResume and
                // onWindowFocusChanged scroll back to and replay this style when this screen
                // regains focus.
                pendingStyle = selectedStyle;
                Intent intent = new Intent(this, AnimationSettingsActivity.class);
                // The style number also travels to the settings screen as the "selected_style" int
                // extra.
                intent.putExtra("selected_style", selectedStyle);
                startActivity(intent);

                break;
        }
        // Logged after every click, including back and settings, with whatever selectedStyle holds
        // at that point.
        Log.e("-->", "selected : " + selectedStyle);
    }

    // Method to scroll HorizontalScrollView to a specific animation
    public void scrollToAnimation(int animationId) {
        // Looks the scroll view up by id again instead of using horizontalScroll; both refer to
        // R.id.horizontal_scroll_view.
        HorizontalScrollView scrollView = findViewById(R.id.horizontal_scroll_view);

        int animIdRes;
        // Maps style numbers 1 to 35 onto their thumbnail ids; any other number skips the lookup.
        switch (animationId) {
            case 1:
                animIdRes = R.id.edge_anim1;
                break;
            case 2:
                animIdRes = R.id.edge_anim2;
                break;
            case 3:
                animIdRes = R.id.edge_anim3;
                break;
            case 4:
                animIdRes = R.id.edge_anim4;
                break;
            case 5:
                animIdRes = R.id.edge_anim5;
                break;
            case 6:
                animIdRes = R.id.edge_anim6;
                break;
            case 7:
                animIdRes = R.id.edge_anim7;
                break;
            case 8:
                animIdRes = R.id.edge_anim8;
                break;
            case 9:
                animIdRes = R.id.edge_anim9;
                break;
            case 10:
                animIdRes = R.id.edge_anim10;
                break;
            case 11:
                animIdRes = R.id.edge_anim11;
                break;
            case 12:
                animIdRes = R.id.edge_anim12;
                break;
            case 13:
                animIdRes = R.id.edge_anim13;
                break;
            case 14:
                animIdRes = R.id.edge_anim14;
                break;
            case 15:
                animIdRes = R.id.edge_anim15;
                break;
            case 16:
                animIdRes = R.id.edge_anim16;
                break;
            case 17:
                animIdRes = R.id.edge_anim17;
                break;
            case 18:
                animIdRes = R.id.edge_anim18;
                break;
            case 19:
                animIdRes = R.id.edge_anim19;
                break;
            case 20:
                animIdRes = R.id.edge_anim20;
                break;
            case 21:
                animIdRes = R.id.edge_anim21;
                break;
            case 22:
                animIdRes = R.id.edge_anim22;
                break;
            case 23:
                animIdRes = R.id.edge_anim23;
                break;
            case 24:
                animIdRes = R.id.edge_anim24;
                break;
            case 25:
                animIdRes = R.id.edge_anim25;
                break;
            case 26:
                animIdRes = R.id.edge_anim26;
                break;
            case 27:
                animIdRes = R.id.edge_anim27;
                break;
            case 28:
                animIdRes = R.id.edge_anim28;
                break;
            case 29:
                animIdRes = R.id.edge_anim29;
                break;
            case 30:
                animIdRes = R.id.edge_anim30;
                break;
            case 31:
                animIdRes = R.id.edge_anim31;
                break;
            case 32:
                animIdRes = R.id.edge_anim32;
                break;
            case 33:
                animIdRes = R.id.edge_anim33;
                break;
            case 34:
                animIdRes = R.id.edge_anim34;
                break;
            case 35:
                animIdRes = R.id.edge_anim35;
                break;
            default:
                // selectedView is assigned only in this method, so this branch depends on an
                // earlier call that had a number from 1 to 35.
                scrollView.scrollTo(selectedView.getLeft() - 200, selectedView.getTop());
                return;
        }
        selectedView = findViewById(animIdRes);
        // Places the thumbnail's left edge 200 pixels in from the viewport's left: a thumbnail at
        // left 1000 gives scroll x 800. HorizontalScrollView clamps the value, so a thumbnail at
        // left 150 gives -50, which ends at scroll 0.
        scrollView.scrollTo(selectedView.getLeft() - 200, selectedView.getTop());
    }

    // Method to apply the selected animation style
    public void applyAnimationStyle(int style) {
        // Each style number calls one EdgeEffectManager entry point, and several styles share a
        // method that differs only by its argument; for example, styles 3, 4 and 10 call showGif
        // with 1, 8 and 6. A number outside 1 to 35 plays nothing new but still reaches the
        // refresh below.
        switch (style) {
            case 1:
                // Style 1 has two variants chosen by the stored edge mode: exactly "smooth" gives
                // the smooth wave, and any other value gives the dashed one.
                if (SettingsPrefs.getEdgeMode().equals("smooth")){
                    EdgeEffectManager.showWaveSmooth();
                }else {
                    EdgeEffectManager.showWaveDashed();
                }
                break;
            case 2:
                // Show animation style 2
                EdgeEffectManager.showTransparentImage(3);
                break;
            case 3:
                // Show animation style 3

                EdgeEffectManager.showGif(1);
                break;
            case 4:
                EdgeEffectManager.showGif(8);
                break;
            case 5:
                EdgeEffectManager.showTopLights();
                break;
            case 6:
                EdgeEffectManager.showBubbles2();
                break;
            case 7:
                EdgeEffectManager.showLottieAnimation(7);
                break;
            case 8:
                EdgeEffectManager.showLottieAnimation(1);
                break;
            case 9:
                EdgeEffectManager.showStarBubbles();
                break;
            case 10:
                EdgeEffectManager.showGif(6);
                break;
            case 11:
                EdgeEffectManager.showSquare();
                break;
            case 12:
                EdgeEffectManager.showLottieAnimation(6);
                break;
            case 13:
                EdgeEffectManager.showTransparentImage(4);
                break;
            case 14:
                EdgeEffectManager.showLottieAnimation(4);
                break;
            case 15:
                EdgeEffectManager.showLottieAnimation(5);
                break;
            case 16:
                EdgeEffectManager.showTransparentImage(1);
                break;
            case 17:
                EdgeEffectManager.showHeart();
                break;
            case 18:
                EdgeEffectManager.showTransparentImage(2);
                break;
            case 19:
                EdgeEffectManager.showCircle();
                break;
            case 20:
                EdgeEffectManager.showHeartBubbles();
                break;
            case 21:
                EdgeEffectManager.showParticleLines();
                break;
            case 22:
                EdgeEffectManager.showParticles();
                break;
            case 23:
                EdgeEffectManager.showGif(3);
                break;
            case 24:
                EdgeEffectManager.showParticleDots();
                break;
            case 25:
                EdgeEffectManager.showBubbles();
                break;
            case 26:
                EdgeEffectManager.showGif(2);
                break;
            case 27:
                EdgeEffectManager.showGif(5);
                break;
            case 28:
                EdgeEffectManager.showGif(7);
                break;
            case 29:
                EdgeEffectManager.showGif(4);
                break;
            case 30:
                EdgeEffectManager.showGif(9);
                break;
            case 31:
                EdgeEffectManager.showPulse();
                break;
            case 32:
                EdgeEffectManager.showLottieAnimation(3);
                break;
            case 33:
                EdgeEffectManager.showLightingCrash();
                break;
            case 34:
                EdgeEffectManager.showLinesOpposite();
                break;
            case 35:
                EdgeEffectManager.showLines();
                break;
        }
        // Highlighting is skipped in preview mode, where the thumbnail strip is hidden. The extra
        // is read on every call, so the launching intent must carry a "preview" string.
        if (!getIntent().getStringExtra("preview").equals("preview")) {
            refreshAnimationImages();
        }
    }

    /**
     * Shows the ad only if a load has completed; otherwise callers such as onBackPressed continue
     * without it.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(SelectAnimationActivity.this);
            // The callback is attached right after show. Its dismiss handler clears the field, so
            // the same ad object is not shown a second time.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Clear the stored ad
                    interstitialAd = null;
                }
            });
        }
    }

    // Method to refresh the animation images based on the selected style
    public void refreshAnimationImages() {

        // The settings button is hidden for exactly the fifteen styles that applyAnimationStyle
        // sends to showGif or showLottieAnimation (3, 4, 7, 8, 10, 12, 14, 15, 23, 26, 27, 28, 29,
        // 30, 32) and shown for the rest. A new style of either kind needs adding here to keep
        // that match.
        if (selectedStyle != 3 && selectedStyle != 4 && selectedStyle != 7 && selectedStyle != 8 && selectedStyle != 10 && selectedStyle != 12 && selectedStyle != 14 && selectedStyle != 15 && selectedStyle != 23 && selectedStyle != 26 && selectedStyle != 27 && selectedStyle != 28 && selectedStyle != 29 && selectedStyle != 30 && selectedStyle != 32) {
            settingsButton.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
        }

        // Every thumbnail is reset to its unpressed image first, so afterwards exactly one is
        // pressed, or none if selectedStyle is outside 1 to 35.
        edgeAnim1.setImageResource(R.mipmap.anm01_unpresed);
        edgeAnim2.setImageResource(R.mipmap.anm02_unpresed);
        edgeAnim3.setImageResource(R.mipmap.anm03_unpresed);
        edgeAnim4.setImageResource(R.mipmap.anm04_unpresed);
        edgeAnim5.setImageResource(R.mipmap.anm05_unpresed);
        edgeAnim6.setImageResource(R.mipmap.anm06_unpresed);
        edgeAnim7.setImageResource(R.mipmap.anm07_unpresed);
        edgeAnim8.setImageResource(R.mipmap.anm08_unpresed);
        edgeAnim9.setImageResource(R.mipmap.anm09_unpresed);
        edgeAnim10.setImageResource(R.mipmap.anm10_unpresed);
        edgeAnim11.setImageResource(R.mipmap.anm11_unpresed);
        edgeAnim12.setImageResource(R.mipmap.anm12_unpresed);
        edgeAnim13.setImageResource(R.mipmap.anm13_unpresed);
        edgeAnim14.setImageResource(R.mipmap.anm14_unpresed);
        edgeAnim15.setImageResource(R.mipmap.anm15_unpresed);
        edgeAnim16.setImageResource(R.mipmap.anm16_unpresed);
        edgeAnim17.setImageResource(R.mipmap.anm17_unpresed);
        edgeAnim18.setImageResource(R.mipmap.anm18_unpresed);
        edgeAnim19.setImageResource(R.mipmap.anm19_unpresed);
        edgeAnim20.setImageResource(R.mipmap.anm20_unpresed);
        edgeAnim21.setImageResource(R.mipmap.anm21_unpresed);
        edgeAnim22.setImageResource(R.mipmap.anm22_unpresed);
        edgeAnim23.setImageResource(R.mipmap.anm23_unpresed);
        edgeAnim24.setImageResource(R.mipmap.anm24_unpresed);
        edgeAnim25.setImageResource(R.mipmap.anm25_unpresed);
        edgeAnim26.setImageResource(R.mipmap.anm26_unpresed);
        edgeAnim27.setImageResource(R.mipmap.anm27_unpresed);
        edgeAnim28.setImageResource(R.mipmap.anm28_unpresed);
        edgeAnim29.setImageResource(R.mipmap.anm29_unpresed);
        // Slots 30, 32, 33 and 34 use image sets 33, 34, 30 and 32. The pressed switch below uses
        // the same pairing, so each slot toggles between matching art.
        edgeAnim30.setImageResource(R.mipmap.anm33_unpresed);
        edgeAnim31.setImageResource(R.mipmap.anm31_unpresed);
        edgeAnim32.setImageResource(R.mipmap.anm34_unpresed);
        edgeAnim33.setImageResource(R.mipmap.anm30_unpresed);
        edgeAnim34.setImageResource(R.mipmap.anm32_unpresed);
        edgeAnim35.setImageResource(R.mipmap.anm35_unpresed);

        // Reads the static selectedStyle, not the style argument given to applyAnimationStyle, so
        // replaying pendingStyle in onResume highlights whatever selectedStyle holds.
        switch (selectedStyle) {
            case 1:
                edgeAnim1.setImageResource(R.mipmap.anm01_presed);
                break;
            case 2:
                edgeAnim2.setImageResource(R.mipmap.anm02_presed);
                break;
            case 3:
                edgeAnim3.setImageResource(R.mipmap.anm03_presed);
                break;
            case 4:
                edgeAnim4.setImageResource(R.mipmap.anm04_presed);
                break;
            case 5:
                edgeAnim5.setImageResource(R.mipmap.anm05_presed);
                break;
            case 6:
                edgeAnim6.setImageResource(R.mipmap.anm06_presed);
                break;
            case 7:
                edgeAnim7.setImageResource(R.mipmap.anm07_presed);
                break;
            case 8:
                edgeAnim8.setImageResource(R.mipmap.anm08_presed);
                break;
            case 9:
                edgeAnim9.setImageResource(R.mipmap.anm09_presed);
                break;
            case 10:
                edgeAnim10.setImageResource(R.mipmap.anm10_presed);
                break;
            case 11:
                edgeAnim11.setImageResource(R.mipmap.anm11_presed);
                break;
            case 12:
                edgeAnim12.setImageResource(R.mipmap.anm12_presed);
                break;
            case 13:
                edgeAnim13.setImageResource(R.mipmap.anm13_presed);
                break;
            case 14:
                edgeAnim14.setImageResource(R.mipmap.anm14_presed);
                break;
            case 15:
                edgeAnim15.setImageResource(R.mipmap.anm15_presed);
                break;
            case 16:
                edgeAnim16.setImageResource(R.mipmap.anm16_presed);
                break;
            case 17:
                edgeAnim17.setImageResource(R.mipmap.anm17_presed);
                break;
            case 18:
                edgeAnim18.setImageResource(R.mipmap.anm18_presed);
                break;
            case 19:
                edgeAnim19.setImageResource(R.mipmap.anm19_presed);
                break;
            case 20:
                edgeAnim20.setImageResource(R.mipmap.anm20_presed);
                break;
            case 21:
                edgeAnim21.setImageResource(R.mipmap.anm21_presed);
                break;
            case 22:
                edgeAnim22.setImageResource(R.mipmap.anm22_presed);
                break;
            case 23:
                edgeAnim23.setImageResource(R.mipmap.anm23_presed);
                break;
            case 24:
                edgeAnim24.setImageResource(R.mipmap.anm24_presed);
                break;
            case 25:
                edgeAnim25.setImageResource(R.mipmap.anm25_presed);
                break;
            case 26:
                edgeAnim26.setImageResource(R.mipmap.anm26_presed);
                break;
            case 27:
                edgeAnim27.setImageResource(R.mipmap.anm27_presed);
                break;
            case 28:
                edgeAnim28.setImageResource(R.mipmap.anm28_presed);
                break;
            case 29:
                edgeAnim29.setImageResource(R.mipmap.anm29_presed);
                break;
            case 30:
                edgeAnim30.setImageResource(R.mipmap.anm33_presed);
                break;
            case 31:
                edgeAnim31.setImageResource(R.mipmap.anm31_presed);
                break;
            case 32:
                edgeAnim32.setImageResource(R.mipmap.anm34_presed);
                break;
            case 33:
                edgeAnim33.setImageResource(R.mipmap.anm30_presed);
                break;
            case 34:
                edgeAnim34.setImageResource(R.mipmap.anm32_presed);
                break;
            case 35:
                edgeAnim35.setImageResource(R.mipmap.anm35_presed);
                break;
            default:
                break;
        }
    }

    /**
     * Does not call the superclass. It shows a loaded interstitial if there is one and finishes;
     * both the back button and Apply exit this way, while the preview double tap does not.
     */
    @Override
    public void onBackPressed() {
        showInterstitialAd();
        finish();
    }

    /**
     * Sets up a fullscreen window, binds all views, loads the saved style into both statics, plays
     * it, then switches between preview and picker layouts based on the "preview" extra.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and dims whatever lies behind this window while it is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must run before setContentView, which is why the layout is inflated
        // only after the window setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The sticky immersive flags hide the status and navigation bars; a swipe shows them
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // On API 28 and above the window may draw into the display cutout on the short
                // edges; any exception here is only printed, and setup goes on.
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_select_animation);
        // The ad load starts here, so it can still be pending if the user leaves quickly.
        loadInterstitialAd();
        // The intent action and the static isCreated flag mark that an instance exists. isCreated
        // stays true until the onDestroy of an instance that no fresh one replaced.
        getIntent().setAction("Already created");
        isCreated = true;
        backButton = findViewById(R.id.btn_back_select_anim);
        backButton.setOnClickListener(this);
        applyButton = findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(this);
        settingsButton = findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(this);
        horizontalScroll = findViewById(R.id.horizontal_scroll_view);
        exitHint = findViewById(R.id.exit_hint);
        guiderView = findViewById(R.id.guider_view);
        edgeAnim1 = findViewById(R.id.edge_anim1);
        edgeAnim2 = findViewById(R.id.edge_anim2);
        edgeAnim3 = findViewById(R.id.edge_anim3);
        edgeAnim4 = findViewById(R.id.edge_anim4);
        edgeAnim5 = findViewById(R.id.edge_anim5);
        edgeAnim6 = findViewById(R.id.edge_anim6);
        edgeAnim7 = findViewById(R.id.edge_anim7);
        edgeAnim8 = findViewById(R.id.edge_anim8);
        edgeAnim9 = findViewById(R.id.edge_anim9);
        edgeAnim10 = findViewById(R.id.edge_anim10);
        edgeAnim11 = findViewById(R.id.edge_anim11);
        edgeAnim12 = findViewById(R.id.edge_anim12);
        edgeAnim13 = findViewById(R.id.edge_anim13);
        edgeAnim14 = findViewById(R.id.edge_anim14);
        edgeAnim15 = findViewById(R.id.edge_anim15);
        edgeAnim16 = findViewById(R.id.edge_anim16);
        edgeAnim17 = findViewById(R.id.edge_anim17);
        edgeAnim18 = findViewById(R.id.edge_anim18);
        edgeAnim19 = findViewById(R.id.edge_anim19);
        edgeAnim20 = findViewById(R.id.edge_anim20);
        edgeAnim21 = findViewById(R.id.edge_anim21);
        edgeAnim22 = findViewById(R.id.edge_anim22);
        edgeAnim23 = findViewById(R.id.edge_anim23);
        edgeAnim24 = findViewById(R.id.edge_anim24);
        edgeAnim25 = findViewById(R.id.edge_anim25);
        edgeAnim26 = findViewById(R.id.edge_anim26);
        edgeAnim27 = findViewById(R.id.edge_anim27);
        edgeAnim28 = findViewById(R.id.edge_anim28);
        edgeAnim29 = findViewById(R.id.edge_anim29);
        edgeAnim30 = findViewById(R.id.edge_anim30);
        edgeAnim31 = findViewById(R.id.edge_anim31);
        edgeAnim32 = findViewById(R.id.edge_anim32);
        edgeAnim33 = findViewById(R.id.edge_anim33);
        edgeAnim34 = findViewById(R.id.edge_anim34);
        edgeAnim35 = findViewById(R.id.edge_anim35);
        edgeView = findViewById(R.id.edge_view);

        // All 35 thumbnails share this activity as their click listener.
        edgeAnim1.setOnClickListener(this);
        edgeAnim2.setOnClickListener(this);
        edgeAnim3.setOnClickListener(this);
        edgeAnim4.setOnClickListener(this);
        edgeAnim5.setOnClickListener(this);
        edgeAnim6.setOnClickListener(this);
        edgeAnim7.setOnClickListener(this);
        edgeAnim8.setOnClickListener(this);
        edgeAnim9.setOnClickListener(this);
        edgeAnim10.setOnClickListener(this);
        edgeAnim11.setOnClickListener(this);
        edgeAnim12.setOnClickListener(this);
        edgeAnim13.setOnClickListener(this);
        edgeAnim14.setOnClickListener(this);
        edgeAnim15.setOnClickListener(this);
        edgeAnim16.setOnClickListener(this);
        edgeAnim17.setOnClickListener(this);
        edgeAnim18.setOnClickListener(this);
        edgeAnim19.setOnClickListener(this);
        edgeAnim20.setOnClickListener(this);
        edgeAnim21.setOnClickListener(this);
        edgeAnim22.setOnClickListener(this);
        edgeAnim23.setOnClickListener(this);
        edgeAnim24.setOnClickListener(this);
        edgeAnim25.setOnClickListener(this);
        edgeAnim26.setOnClickListener(this);
        edgeAnim27.setOnClickListener(this);
        edgeAnim28.setOnClickListener(this);
        edgeAnim29.setOnClickListener(this);
        edgeAnim30.setOnClickListener(this);
        edgeAnim31.setOnClickListener(this);
        edgeAnim32.setOnClickListener(this);
        edgeAnim33.setOnClickListener(this);
        edgeAnim34.setOnClickListener(this);
        edgeAnim35.setOnClickListener(this);

        // The effect manager must exist before applyAnimationStyle is first called a few lines
        // below.
        animController = new EdgeEffectManager(edgeView, this);
        // Both statics restart from the saved style, so a new instance drops any unsaved selection
        // that an earlier one left in selectedStyle.
        selectedStyle = SettingsPrefs.getSelectedEdgeAnimation();
        pendingStyle = SettingsPrefs.getSelectedEdgeAnimation();
        // The saved style starts playing at once in both modes.
        applyAnimationStyle(selectedStyle);

        // Preview mode hides every control and shows only the exit hint; the screen then closes
        // through the double-tap listener on guiderView.
        if (getIntent().getStringExtra("preview").equals("preview")) {
            applyButton.setVisibility(View.GONE);
            horizontalScroll.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            exitHint.setVisibility(View.VISIBLE);
            guiderView.setOnTouchListener(new EdgeTouchListener(SelectAnimationActivity.this));
        } else {
            applyButton.setVisibility(View.VISIBLE);
            horizontalScroll.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            exitHint.setVisibility(View.GONE);
            // In picker mode the settings button's visibility is left to refreshAnimationImages,
            // which sets it by style.
            refreshAnimationImages();
        }
    }

    /**
     * When isReplaced is true, the replacement started in onResume has already set isCreated, so
     * this instance leaves it alone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!isReplaced) {
            isCreated = false;
        }
    }

    @Override
    public void onResume() {
        // While the flag is set, every resume scrolls to and replays pendingStyle. The flag is not
        // cleared here.
        if (AnimationSettingsActivity.backPressed) {
            scrollToAnimation(pendingStyle);
            applyAnimationStyle(pendingStyle);
        }

        // A pending restart is consumed once. The flag is cleared, a new instance is started in
        // picker mode (its extra "select_anim" is not "preview"), and this one is marked replaced
        // and finishes.
        if (LockScreenActivity.isRestartPending) {
            LockScreenActivity.isRestartPending = false;
            Log.e("-->", "into recreation");
            startActivity(new Intent(SelectAnimationActivity.this, SelectAnimationActivity.class).putExtra("preview", "select_anim"));
            isReplaced = true;
            finish();
        }
        super.onResume();
    }

    /**
     * Runs on both gaining and losing focus, so the scroll is repeated each time. By the time the
     * window gains focus the thumbnails have been laid out, so getLeft returns real positions.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int animationId;
        // After a return from settings it scrolls to the style edited there; otherwise it scrolls
        // to the saved style, not to an unsaved selectedStyle.
        if (AnimationSettingsActivity.backPressed) {
            animationId = pendingStyle;
        } else {
            animationId = SettingsPrefs.getSelectedEdgeAnimation();
        }
        scrollToAnimation(animationId);
    }

    /**
     * Static setter that stores ad on the given instance and returns the same object, so it can be
     * used inside an expression.
     */
    public static InterstitialAd setInterstitialAd(SelectAnimationActivity selectAnimationActivity, InterstitialAd ad) {
        selectAnimationActivity.interstitialAd = ad;
        return ad;
    }

    /**
     * Lets guiderView react to gestures in preview mode; of the overridden callbacks only the
     * double tap does anything.
     */
    public class EdgeTouchListener implements View.OnTouchListener {
        public GestureDetector gestureDetector;

        public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public GestureListener() {
            }

            /**
             * Returning true claims the down event. onTouch returns the detector's result, so
             * false here would stop the rest of the gesture from arriving, and a double tap would
             * never be recognised.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Finishes directly rather than through onBackPressed, so no interstitial is shown
                // on this exit.
                finish();
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                // Flings are reported as unhandled.
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }
        }

        /**
         * The detector uses the given context for its touch-slop and timing settings.
         */
        public EdgeTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, new GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every touch event goes to the detector, and its result decides whether the view
            // keeps receiving the gesture.
            return this.gestureDetector.onTouchEvent(event);
        }
    }
}
