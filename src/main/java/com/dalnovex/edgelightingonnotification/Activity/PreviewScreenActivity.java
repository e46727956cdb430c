/*
 * Runs a full-screen activity that keeps the screen on and shows a clock and date, the
 * notification icons and message box, and an edge-lighting animation chosen in settings. The
 * activity closes on a configured gesture. onCreate sets the window flags, binds the views,
 * publishes itself and the icon and message views through static fields, then calls initPreview.
 * initPreview dims the brightness, starts the minute-tick clock, queues the icon reload and
 * notification dialog, and starts the animation. The static helpers reach the running screen only
 * through those static fields, so they work only after onCreate has run. Brightness is dimmed on
 * resume and restored on pause and destroy, and the tick receiver registered by startClock is
 * unregistered in onDestroy.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.autostart.AutoStartActivity;
import app.autostart.EdgeEffectManager;
import app.autostart.SettingsPrefs;

import com.dalnovex.edgelightingonnotification.Notification.IconsWrapper;
import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Views.MessageBox;

import state.AuthSuccessHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PreviewScreenActivity
        extends Activity {
    /**
     * Set to true in onCreate and back to false in onDestroy.
     */
    public static boolean isActive = false;
    @SuppressLint("StaticFieldLeak")
    public static PreviewScreenActivity instance;
    /**
     * When true, the next onPause finishes the screen. onDestroy resets it so a later instance
     * starts with false.
     */
    public static boolean finishOnPause = false;
    /**
     * Static so that finishWhenIconsDone and showNotificationDialog can reach these views without
     * an instance; both are assigned in onCreate before initPreview runs.
     */
    public static IconsWrapper iconsWrapper;
    public static MessageBox messageBox;
    public FrameLayout mainLayout;
    public EdgeEffectManager edgeEffects;
    public FrameLayout edgeView;
    public TextView timeText, dateText;
    public Handler handler;
    public Runnable runnable;
    public TextView guideText;
    /**
     * Non-null exactly while the receiver is registered. registerTimeReceiver and
     * unregisterTimeReceiver use it to avoid double registration or double removal.
     */
    public TimeTickReceiver timeReceiver;

    /**
     * Posts its work to a Handler on the calling thread's looper, so when called from initPreview
     * it runs after onCreate returns. A thread without a looper makes new Handler() throw, which
     * the catch absorbs.
     */
    public static void showPreview() {
        try {
            new Handler().post(PreviewScreenActivity::finishWhenIconsDone);
            // With content privacy on, only the icon step is queued. With it off, the dialog also
            // needs show-content enabled and a current notification.
            if (!SettingsPrefs.getNotiContentPrivacy()) {
                if (!SettingsPrefs.getShowNotiContent()) return;
                if (AuthSuccessHandler.currentNotification != null) {
                    new Handler().post(PreviewScreenActivity::showNotificationDialog);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no instance has been created yet.
     */
    public static void finishPreview() {
        if (instance != null) {
            instance.finish();
        }
    }

    /**
     * Passes finish to reloadIcons as a callback, so the screen closes whenever the icon wrapper
     * invokes it. Needs both instance and iconsWrapper to be set by onCreate.
     */
    public static void finishWhenIconsDone() {
        iconsWrapper.reloadIcons(() -> instance.finish());
    }

    /**
     * Reads the notification held in AuthSuccessHandler; showPreview posts this call only after
     * checking that it is non-null.
     */
    public static void showNotificationDialog() {
        messageBox.setDataOnNotificationDialog(AuthSuccessHandler.currentNotification);
    }

    private void exitPreview() {
        this.finish();
    }

    /**
     * Gives control of the brightness back to the system setting. It only runs when brightness
     * boost is enabled, which is the same condition dimBrightness checks.
     */
    public void restoreBrightness() {
        if (SettingsPrefs.getBrightnessBoost()) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // BRIGHTNESS_OVERRIDE_NONE removes the per-window value, so the system brightness
                // applies again.
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Volume keys are swallowed while no music is playing
        if (audioManager != null && !audioManager.isMusicActive()) {
            try {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        // Returning true consumes the key, so the volume does not change while
                        // nothing is playing.
                        return true;
                    default:
                        return super.dispatchKeyEvent(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when music is active or no AudioManager is available, so the volume keys work
        // normally during playback.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Brightness is a 0 to 1 fraction of the maximum, so 0.7f means 70 percent. It applies only to
     * this window, and restoreBrightness undoes it under the same boost check.
     */
    public void dimBrightness() {
        if (SettingsPrefs.getBrightnessBoost()) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = 0.7f;
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void initPreview() {
        if (!SettingsPrefs.getGuideViewShowed()) {
            SettingsPrefs.setGuideViewShowed(true);
            guideText.setVisibility(View.VISIBLE);
            guideText.setText("");
            if (SettingsPrefs.getWakeOnDoubleTap()) {
                guideText.setText("Double tap on screen to exit!");
            }
            if (SettingsPrefs.getWakeOnSwipeUp()) {
                guideText.setText("Swipe up on screen to exit!");
            }
            if (SettingsPrefs.getWakeOnSwipeDown()) {
                guideText.setText("Swipe down on screen to exit!");
            }
            if (SettingsPrefs.getWakeOnSwipeLeft()) {
                guideText.setText("Swipe left on screen to exit!");
            }
            if (SettingsPrefs.getWakeOnSwipeRight()) {
                guideText.setText("Swipe right on screen to exit!");
            }
        }
        dimBrightness();
        updateClock();
        startClock();
        showPreview();
        iconsWrapper.reloadIcons(() -> finish());
        // edgeView is bound in onCreate before initPreview runs. applyEffect is called only after
        // the manager has been built on it.
        edgeEffects = new EdgeEffectManager(edgeView, this);
        applyEffect(SettingsPrefs.getSelectedEdgeAnimation());
    }

    /**
     * The receiver fires only at each minute change, so the clock is refreshed at once instead of
     * waiting up to a minute.
     */
    public final void startClock() {
        registerTimeReceiver();
        updateClock();
    }

    /**
     * Only ACTION_TIME_TICK triggers a refresh; null, empty or other actions are ignored.
     */
    public void onTimeTick(String string) {
        if (TextUtils.isEmpty(string)) return;
        if (string.equals(Intent.ACTION_TIME_TICK)) {
            updateClock();
        }
    }

    /**
     * The early return keeps a second receiver from being registered. ACTION_TIME_TICK reaches
     * only receivers registered in code, which is why this registration is needed.
     */
    public void registerTimeReceiver() {
        if (timeReceiver != null) return;
        IntentFilter ifTicker = new IntentFilter();
        ifTicker.addAction(Intent.ACTION_TIME_TICK);
        timeReceiver = new TimeTickReceiver();
        registerReceiver(timeReceiver, ifTicker);
    }

    public final void clearHandler() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        runnable = null;
        handler = null;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEEP_SCREEN_ON holds the display awake while the preview is showing; DIM_BEHIND dims
        // whatever lies under the window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Window features must be requested before setContentView; the layout is set further down
        // for that reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Immersive sticky mode hides the status and navigation bars; a swipe brings them back
        // only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_preview_screen);
        instance = this;
        isActive = true;
        // Constructed before any SettingsPrefs getter below is read.
        new SettingsPrefs(this);
        mainLayout = findViewById(R.id.fl_main);
        timeText = findViewById(R.id.txt_time);
        dateText = findViewById(R.id.txt_date);
        guideText = findViewById(R.id.txt_guide);

        // INVISIBLE rather than GONE keeps the space of the hidden clock, so the rest of the
        // layout does not shift.
        int clockVisibility = SettingsPrefs.getShowClockAndDate() ? View.VISIBLE : View.INVISIBLE;
        timeText.setVisibility(clockVisibility);
        dateText.setVisibility(clockVisibility);
        mainLayout.setOnTouchListener(new GestureTouchListener(this));
        edgeView = findViewById(R.id.edge_view);
        messageBox = findViewById(R.id.notifications_box);
        iconsWrapper = findViewById(R.id.icons_wrapper);
        // Runs only after both views are found, since it links the message box to the icon
        // wrapper.
        iconsWrapper.setMessageBox(PreviewScreenActivity.messageBox);
        // Called last because it uses guideText, edgeView, iconsWrapper and messageBox, all bound
        // above.
        initPreview();
    }

    @Override
    public void onDestroy() {
        // Restores brightness, clears the static flags, removes the tick receiver and drops
        // pending handler work before the activity is torn down.
        restoreBrightness();
        finishOnPause = false;
        isActive = false;
        unregisterTimeReceiver();
        clearHandler();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Brightness is restored whenever the preview leaves the foreground, so other screens do
        // not inherit the 70 percent value.
        restoreBrightness();
        if (finishOnPause) {
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reapplies the dim each time the screen returns, to pair with the restore in onPause.
        dimBrightness();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                // The system can clear the immersive flags, for example after the bars are
                // revealed, so they are set again whenever focus returns.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void applyEffect(int selectedEdgeAnimation) {
        // Maps the stored animation number, 1 to 35, to one EdgeEffectManager call; any other
        // value starts no animation.
        switch (selectedEdgeAnimation) {
            case 1 -> {
                // Only the exact string "smooth" picks the smooth wave; any other mode gives the
                // dashed one.
                if (SettingsPrefs.getEdgeMode().equals("smooth")) {
                    EdgeEffectManager.showWaveSmooth();
                } else {
                    EdgeEffectManager.showWaveDashed();
                }
            }
            case 2 -> EdgeEffectManager.showTransparentImage(3);
            case 3 -> EdgeEffectManager.showGif(1);
            case 4 -> EdgeEffectManager.showGif(8);
            case 5 -> EdgeEffectManager.showTopLights();
            case 6 -> EdgeEffectManager.showBubbles2();
            case 7 -> EdgeEffectManager.showLottieAnimation(7);
            case 8 -> EdgeEffectManager.showLottieAnimation(1);
            case 9 -> EdgeEffectManager.showStarBubbles();
            case 10 -> EdgeEffectManager.showGif(6);
            case 11 -> EdgeEffectManager.showSquare();
            case 12 -> EdgeEffectManager.showLottieAnimation(6);
            case 13 -> EdgeEffectManager.showTransparentImage(4);
            case 14 -> EdgeEffectManager.showLottieAnimation(4);
            case 15 -> EdgeEffectManager.showLottieAnimation(5);
            case 16 -> EdgeEffectManager.showTransparentImage(1);
            case 17 -> EdgeEffectManager.showHeart();
            case 18 -> EdgeEffectManager.showTransparentImage(2);
            case 19 -> EdgeEffectManager.showCircle();
            case 20 -> EdgeEffectManager.showHeartBubbles();
            case 21 -> EdgeEffectManager.showParticleLines();
            case 22 -> EdgeEffectManager.showParticles();
            case 23 -> EdgeEffectManager.showGif(3);
            case 24 -> EdgeEffectManager.showParticleDots();
            case 25 -> EdgeEffectManager.showBubbles();
            case 26 -> EdgeEffectManager.showGif(2);
            case 27 -> EdgeEffectManager.showGif(5);
            case 28 -> EdgeEffectManager.showGif(7);
            case 29 -> EdgeEffectManager.showGif(4);
            case 30 -> EdgeEffectManager.showGif(9);
            case 31 -> EdgeEffectManager.showPulse();
            case 32 -> EdgeEffectManager.showLottieAnimation(3);
            case 33 -> EdgeEffectManager.showLightingCrash();
            case 34 -> EdgeEffectManager.showLinesOpposite();
            case 35 -> EdgeEffectManager.showLines();
        }
    }

    /**
     * Setting the field back to null lets registerTimeReceiver register again later.
     */
    public void unregisterTimeReceiver() {
        if (timeReceiver == null) return;
        unregisterReceiver(timeReceiver);
        timeReceiver = null;
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public final void updateClock() {
        // The '&' separates the time from the AM/PM marker so the marker can be upper-cased. For
        // example, "09:05&pm" becomes "09:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm&a");
        Date currentTime = Calendar.getInstance().getTime();
        String strDate = sdf.format(currentTime);
        String[] timeSplit = strDate.split("&");
        String finalTime = timeSplit[0] + " " + timeSplit[1].toUpperCase();
        timeText.setText(finalTime);
        // Gives the date with an abbreviated month and no year.
        dateText.setText(DateUtils.formatDateTime(getApplicationContext(), Calendar.getInstance().getTime().getTime(), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        timeText.setTextColor(SettingsPrefs.getColor());
        dateText.setTextColor(SettingsPrefs.getColor());
        // Stored font size is divided by 1.33, so a setting of 40 gives about 30.08 sp.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (SettingsPrefs.getFontSize() / 1.33));
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (SettingsPrefs.getFontSize() / 1.33));
        // The selected font style is used as an index into AutoStartActivity.fontList.
        timeText.setTypeface(AutoStartActivity.fontList.get(SettingsPrefs.getSelectedFontStyle()));
        dateText.setTypeface(AutoStartActivity.fontList.get(SettingsPrefs.getSelectedFontStyle()));
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it calls onTimeTick on the activity that registered it. Empty actions are
     * dropped before the call.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            onTimeTick(action);
        }
    }

    /**
     * Sends every touch on the main layout to a GestureDetector and returns that detector's
     * result.
     */
    public class GestureTouchListener implements View.OnTouchListener {
        public GestureDetector gestureDetector;

        public GestureTouchListener(Context context) {
            super();
            gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
            /**
             * Integer division happens first: a sensitivity of 5 gives 5/2=2, then 200; a
             * sensitivity of 1 gives 0, so any movement passes. Both values are read once, when
             * the listener is built in onCreate.
             */
            public final int distanceThreshold = (SettingsPrefs.getSwipeSensitivity() / 2) * 100;

            public final int velocityThreshold = (SettingsPrefs.getSwipeSensitivity() / 2) * 100;

            public SwipeGestureListener() {
                super();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (SettingsPrefs.getWakeOnDoubleTap()) {
                    finish();
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > this.distanceThreshold && Math.abs(velocityX) > this.velocityThreshold) {
                            if (diffX > 0.0F) {
                                if (SettingsPrefs.getWakeOnSwipeRight()) {
                                    finish();
                                }
                            } else if (SettingsPrefs.getWakeOnSwipeLeft()) {
                                finish();
                            }
                        }
                    } else if (Math.abs(diffY) > this.distanceThreshold && Math.abs(velocityY) > this.velocityThreshold) {
                        if (diffY > 0.0F) {
                            if (SettingsPrefs.getWakeOnSwipeDown()) {
                                finish();
                            }
                        } else if (SettingsPrefs.getWakeOnSwipeUp()) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }
        }
    }
}
