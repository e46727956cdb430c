/*
 * A full-screen activity shows an edge-lighting animation, a clock, the date and notification
 * icons over the keyguard, and it closes on a configured gesture, a fingerprint, the back key or a
 * timeout. onCreate sets the window flags, binds the views and stores the activity, the icon strip
 * and the message box in static fields. setupLockScreen then registers the unlock and minute-tick
 * receivers, draws the clock, schedules the auto close, dims the screen and starts the chosen
 * animation. Static methods such as finishActivity and scheduleAutoClose reach the live screen
 * only through those static fields. onPause and onDestroy undo the brightness change and
 * unregister the receivers.
 */
package com.dalnovex.edgelightingonnotification.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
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
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import app.autostart.AutoStartActivity;
import app.autostart.EdgeEffectManager;
import app.autostart.FingerprintAuthCallback;
import app.autostart.SettingsPrefs;

import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Notification.IconsWrapper;
import com.dalnovex.edgelightingonnotification.Receiver.UnlockReceiver;
import com.dalnovex.edgelightingonnotification.Views.MessageBox;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import androidx.core.content.ContextCompat;

import state.AuthSuccessHandler;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Keeps the current activity and its views in static fields so that static callers can close or
 * refresh the screen. Static state therefore refers to whichever instance ran onCreate last.
 */
@SuppressLint("StaticFieldLeak")
public class LockScreenActivity extends AutoStartActivity {

    /**
     * Cleared in onCreate and set in onDestroy, only while SelectAnimationActivity.isCreated is
     * true.
     */
    public static boolean isRestartPending = false;
    /**
     * Set to true in onCreate and to false in onDestroy; pausing does not change it.
     */
    public static boolean isActivityVisible = false;
    /**
     * When true, the next onPause finishes the activity; onDestroy sets it back to false.
     */
    public static boolean shouldFinishOnPause = false;
    /**
     * Replaced with a new Handler each time the auto close is scheduled, so removeCallbacks must
     * be called on the old one first.
     */
    public static Handler hideHandler;
    /**
     * Assigned in onCreate; finishActivity and finishOnUiThread finish the activity through this
     * reference.
     */
    public static LockScreenActivity instance;
    /**
     * The static icon strip and message box are bound in onCreate, and the static helpers below
     * use them.
     */
    public static IconsWrapper iconsWrapper;
    public static MessageBox messageBox;
    public FrameLayout frameMain;
    public TextView timeText;
    public TextView dateText;
    public TextView guideText;
    public FrameLayout edgeView;
    public UnlockReceiver unlockReceiver;
    public EdgeEffectManager edgeController;
    public FingerprintManager fingerprintManager;
    public KeyguardManager keyguardManager;
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    public Cipher cipher;
    /**
     * Non-null only while registered; the null check in registerTimeTickReceiver prevents a second
     * registration.
     */
    public LockScreenActivity.TimeTickReceiver timeTickReceiver;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public Executor executor;
    /**
     * Finishes whichever instance is current when the delay runs out, not the one that posted it.
     */
    public static Runnable hideRunnable = () -> finishActivity();
    public Handler handler;

    public LockScreenActivity() {
    }

    /**
     * Restarts the auto-close timer, then posts the icon reload with its finishing runnable and,
     * if allowed, the notification content. Each post goes to the looper of the calling thread, so
     * the work runs after the current callback, such as onCreate, returns.
     */
    public static void scheduleAutoClose() {
        try {
            // A timeout setting of 0 disables auto close. Otherwise the pending close is removed
            // and a fresh handler posts it again, so each call restarts the delay.
            if (SettingsPrefs.getTimeout() > 0) {
                if (hideHandler != null) {
                    hideHandler.removeCallbacks(hideRunnable);
                }
                hideHandler = new Handler();
                hideHandler.postDelayed(hideRunnable, getTimeoutMillis());
            }

            // finishOnUiThread reads the static instance and iconsWrapper, so both must already be
            // set by onCreate.
            new Handler().post(() -> finishOnUiThread());

            // Content is shown only when privacy mode is off, showing content is on and
            // AuthSuccessHandler holds a current notification; otherwise nothing is posted.
            if (!SettingsPrefs.getNotiContentPrivacy()) {
                if (SettingsPrefs.getShowNotiContent()) {
                    if (AuthSuccessHandler.currentNotification != null) {
                        new Handler().post(() -> showNotificationDialog());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
        }

    }

    /**
     * Maps the stored timeout choice to milliseconds. For example, choice 4 gives 60000 (one
     * minute) and 12 gives 3600000 (one hour). Choice 0 returns 0, and any value outside 1 to 12
     * falls through the switch and is returned unchanged.
     */
    public static int getTimeoutMillis() {
        int timeout = SettingsPrefs.getTimeout();
        switch(SettingsPrefs.getTimeout()) {
            case 1:
                timeout = 10000;
                break;
            case 2:
                timeout = 15000;
                break;
            case 3:
                timeout = 30000;
                break;
            case 4:
                timeout = 60000;
                break;
            case 5:
                timeout = 120000;
                break;
            case 6:
                timeout = 300000;
                break;
            case 7:
                timeout = 600000;
                break;
            case 8:
                timeout = 900000;
                break;
            case 9:
                timeout = 1200000;
                break;
            case 10:
                timeout = 1500000;
                break;
            case 11:
                timeout = 1800000;
                break;
            case 12:
                timeout = 3600000;
        }

        return timeout;
    }

    /**
     * Hands IconsWrapper a runnable that finishes the static instance; IconsWrapper decides when
     * that runnable runs.
     */
    public static void finishOnUiThread() {
        iconsWrapper.reloadIcons(new Runnable() {
            @Override
            public void run() {
                LockScreenActivity.instance.finish();
            }
        });
    }

    /**
     * Fills the message box with AuthSuccessHandler.currentNotification; scheduleAutoClose posts
     * this only after checking that the value is non-null.
     */
    public static void showNotificationDialog() {
        messageBox.setDataOnNotificationDialog(AuthSuccessHandler.currentNotification);
    }

    private void finishSelf() {
        this.finish();
    }

    public static void finishLockScreen() {
        finishActivity();
    }

    /**
     * Does nothing unless brightness boost is on, matching dimBrightness, so the override is only
     * removed when it could have been set.
     */
    public void resetBrightness() {
        if (SettingsPrefs.getBrightnessBoost()) {
            try {
                WindowManager.LayoutParams layout = this.getWindow().getAttributes();
                // Hands brightness back to the system setting. It undoes the fixed 0.7 applied in
                // dimBrightness.
                layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                this.getWindow().setAttributes(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * screenBrightness uses a 0 to 1 scale, so 0.7 fixes this window at 70 percent while the boost
     * setting is on. onResume and setupLockScreen apply it, and onPause and onDestroy remove it.
     */
    public void dimBrightness() {
        if (SettingsPrefs.getBrightnessBoost()) {
            try {
                WindowManager.LayoutParams layout = this.getWindow().getAttributes();
                layout.screenBrightness = 0.7F;
                this.getWindow().setAttributes(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the prompt on the executor field, so assignExecutor must run first; onLongPress does
     * this just before calling. Only success acts, by closing the screen; errors and failed
     * matches are ignored.
     */
    public void initBiometricPrompt() {
        biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errorString) {
            }

            @Override
            public void onAuthenticationFailed() {
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                finish();
            }
        });
    }

    /**
     * Wraps startFingerprintListener and shows a long toast if it throws.
     */
    @RequiresApi(
        api = Build.VERSION_CODES.M
    )
    public void startFingerprintAuth() {
        try {
            startFingerprintListener();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, this.getString(R.string.fingerprint_error_a), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Gets the keyguard and fingerprint services, creates the secret key, initializes the cipher
     * with it and hands the cipher to FingerprintAuthCallback as a CryptoObject. That order is
     * needed because initCipher reads the keyStore field that createSecretKey assigns.
     */
    @RequiresApi(
        api = Build.VERSION_CODES.M
    )
    public void startFingerprintListener() {
        try {
            keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager)this.getSystemService(Context.FINGERPRINT_SERVICE);
            Objects.requireNonNull(fingerprintManager);
            // Missing hardware, permission or enrolled fingerprints silently skip fingerprint
            // unlock.
            if (fingerprintManager.isHardwareDetected() && FingerprintAuthCallback.checkSelfPermission(this, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED && fingerprintManager.hasEnrolledFingerprints()) {
                // Keys that require user authentication can only be generated while a secure lock
                // screen is set, so without one no key is made and no scan starts.
                if (keyguardManager.isKeyguardSecure()) {
                    this.createSecretKey();
                    // A false result means the key was permanently invalidated, and in that case
                    // no scan is started.
                    if (this.initCipher()) {
                        FingerprintAuthCallback helper = new FingerprintAuthCallback(this);
                        helper.startAuthentication(fingerprintManager, new FingerprintManager.CryptoObject(cipher));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Volume keys are swallowed unless music is playing
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        AudioManager mgr = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null && !mgr.isMusicActive()) {
            try {
                int keyCode = event.getKeyCode();
                // Volume up and down are consumed here so they do nothing on this screen while no
                // music plays. If AudioManager is unavailable, every key passes through.
                return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || super.dispatchKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher and initializes it for encryption with the keystore's secret
     * key. It returns true on success and false when the key has been permanently invalidated. Any
     * other failure is rethrown as a RuntimeException, which startFingerprintListener catches.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // keyStore is the field assigned by createSecretKey, so that method has to run before
            // this one.
            keyStore.load(null);
            SecretKey key = (SecretKey)keyStore.getKey("SECURITY_KEY_TRUE_EDGE", null);
            // The key requires user authentication, so the cipher only becomes usable once the
            // fingerprint has been verified.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (IOException | InvalidKeyException | KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException | CertificateException e) {
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException, so the
            // multi-catch above takes it and it is singled out here.
            if (e instanceof KeyPermanentlyInvalidatedException) {
                return false;
            } else {
                throw new RuntimeException("Failed to init Cipher", e);
            }
        }
    }

    /**
     * Returns null when the alias holds no key pair (it is absent, or holds the secret key) or the
     * keystore cannot be read, so callers must check for null.
     */
    public final KeyPair getKeyPair(String keyStoreKey) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.entryInstanceOf(keyStoreKey, KeyStore.PrivateKeyEntry.class)) {
                PublicKey publicKey = keyStore.getCertificate(keyStoreKey).getPublicKey();
                PrivateKey privateKey = (PrivateKey)keyStore.getKey(keyStoreKey, null);
                return new KeyPair(publicKey, privateKey);
            }
        } catch (KeyStoreException | UnrecoverableKeyException | CertificateException | IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns a SHA256withECDSA signature initialized with the private key stored under the alias.
     * It returns null when getKeyPair finds no key pair or when initialization fails, and
     * onLongPress shows the biometric prompt only for a non-null result.
     */
    public Signature createSignature(String keyStoreKey) {
        Signature signature = null;
        KeyPair keyPair = this.getKeyPair(keyStoreKey);
        if (keyPair != null) {
            try {
                signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(keyPair.getPrivate());
            } catch (NoSuchAlgorithmException | InvalidKeyException e) {
                e.printStackTrace();
            }
        }

        return signature;
    }

    /**
     * Runs once from onCreate. It shows the one-time gesture hint, registers the unlock receiver,
     * draws the clock and starts the minute ticks. It then schedules the auto close, dims the
     * screen, reloads the icons and starts the selected edge animation.
     */
    @SuppressLint({"SetTextI18n"})
    @RequiresApi(
        api = Build.VERSION_CODES.M
    )
    public void setupLockScreen() {
        // The flag is saved before the hint is shown, so the hint appears on the first lock screen
        // only.
        if (!SettingsPrefs.getGuideViewShowedLockScreen()) {
            SettingsPrefs.setGuideViewShowedLockScreen(true);
            guideText.setVisibility(TextView.VISIBLE);
            guideText.setText("");
            // Each enabled gesture overwrites the text, so only the last enabled one is shown. For
            // example, with double tap and swipe left both on, the hint reads "Swipe left on
            // screen to exit!".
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

            // Fingerprint modes 2 (long press) and 1 (sensor) append a second line to whichever
            // gesture hint was chosen above.
            if (SettingsPrefs.getFingerprintUnlock() == 2) {
                guideText.setText(guideText.getText() + "\n" + "or" + "\n Long press on screen for finger detection");
            }

            if (SettingsPrefs.getFingerprintUnlock() == 1) {
                guideText.setText(guideText.getText() + "\n" + "or" + "\n scan your finger on fingerprint sensor for finger detection");
            }
        }

        // The null check keeps the USER_PRESENT receiver to one registration per activity;
        // onDestroy unregisters it.
        if (this.unlockReceiver == null) {
            this.unlockReceiver = new UnlockReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_PRESENT");
            this.registerReceiver(this.unlockReceiver, filter);
        }

        this.updateTimeDisplay();

        this.refreshLockScreen();
        // When the timeout is above 0, this creates hideHandler, and onCreate relies on that field
        // being non-null afterwards.
        LockScreenActivity.scheduleAutoClose();
        this.dimBrightness();
        iconsWrapper.reloadIcons(() -> finish());

        // The edge controller is built on edgeView before applyAnimation calls the static
        // EdgeEffectManager effects.
        this.edgeController = new EdgeEffectManager(edgeView, this);
        this.applyAnimation(SettingsPrefs.getSelectedEdgeAnimation());
    }

    /**
     * Starts the minute-tick receiver if it is not already registered and redraws the clock and
     * date at once.
     */
    public final void refreshLockScreen() {
        this.registerTimeTickReceiver();
        this.updateTimeDisplay();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    /**
     * Puts the window into immersive full screen, keeps the screen on and shows it over the
     * keyguard. It then binds the views into fields, sets the clock visibility from the settings
     * and attaches the gesture listener before setupLockScreen starts everything else.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    @RequiresApi(
        api = Build.VERSION_CODES.N
    )
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen, kept on and shown over the keyguard
        Window w = this.getWindow();
        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        w.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        w.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        // From Android P the layout may extend into short-edge display cutouts, so the edge
        // animation can reach the screen corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        this.setContentView(R.layout.activity_lock_screen);
        // The static state is reset and this instance is published before any static helper could
        // use it.
        isRestartPending = false;
        instance = this;
        isActivityVisible = true;
        // SettingsPrefs is constructed with this context before any of its getters are read below.
        new SettingsPrefs(this);
        this.frameMain = this.findViewById(R.id.fl_main);
        this.timeText = this.findViewById(R.id.txt_time);
        this.dateText = this.findViewById(R.id.txt_date);
        this.guideText = this.findViewById(R.id.txt_guide);
        if (SettingsPrefs.getShowClockAndDate()) {
            this.timeText.setVisibility(TextView.VISIBLE);
            this.dateText.setVisibility(TextView.VISIBLE);
        } else {
            this.timeText.setVisibility(TextView.INVISIBLE);
            this.dateText.setVisibility(TextView.INVISIBLE);
        }

        // All gestures are read from the root frame; see GestureTouchListener for how each gesture
        // closes the screen.
        this.frameMain.setOnTouchListener(new LockScreenActivity.GestureTouchListener(this));
        this.edgeView = this.findViewById(R.id.edge_view);
        messageBox = this.findViewById(R.id.notifications_box);
        iconsWrapper = this.findViewById(R.id.icons_wrapper);
        // The message box is linked to the icon strip before setupLockScreen reloads the icons.
        iconsWrapper.setMessageBox(messageBox);
        this.setupLockScreen();
        // Under the same timeout condition, setupLockScreen has already called scheduleAutoClose,
        // which assigned hideHandler, so the field is not null here. This restarts the delay from
        // the end of onCreate.
        if (SettingsPrefs.getTimeout() > 0) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler = new Handler();
            hideHandler.postDelayed(hideRunnable, getTimeoutMillis());
        }

    }

    /**
     * Undoes what onCreate and setupLockScreen set up: it restores brightness, unregisters both
     * receivers and clears pending handler work. It also marks a restart as pending when
     * SelectAnimationActivity exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        shouldFinishOnPause = false;
        if (SelectAnimationActivity.isCreated) {
            isRestartPending = true;
        }

        isActivityVisible = false;
        this.resetBrightness();
        this.unregisterTimeTickReceiver();
        // The overridden unregisterReceiver only logs a failure, so an unregistered or null
        // receiver does not crash teardown.
        this.unregisterReceiver(this.unlockReceiver);
        this.clearHandler();
    }

    /**
     * Brightness is restored on every pause, and the activity is finished if shouldFinishOnPause
     * was set.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.resetBrightness();
        if (shouldFinishOnPause) {
            try {
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Briefly wake the screen if it has gone off
        PowerManager manager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        Objects.requireNonNull(manager);
        // The wake lock uses ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on when it is
        // not interactive.
        if (!manager.isInteractive()) {
            PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
            Objects.requireNonNull(pm);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TE:wakelock");
            wl.acquire(500L);
            wl.release();
        }

    }

    /**
     * Reapplies the 0.7 brightness that onPause removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.dimBrightness();
    }

    /**
     * Reapplies the immersive flags from onCreate each time the window regains focus, so the
     * system bars are hidden again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the TIME_TICK action redraws the clock; empty or other actions are ignored.
     */
    public void onTimeTick(String action) {
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("android.intent.action.TIME_TICK")) {
                this.updateTimeDisplay();
            }
        }
    }

    /**
     * TIME_TICK is sent once a minute to receivers registered at run time, and the registration
     * lasts until unregisterTimeTickReceiver.
     */
    public void registerTimeTickReceiver() {
        if (this.timeTickReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.TIME_TICK");
            this.timeTickReceiver = new LockScreenActivity.TimeTickReceiver();
            this.registerReceiver(this.timeTickReceiver, intentFilter);
        }
    }

    /**
     * Drops every pending callback and message on the handler field, then releases it; a null
     * handler is allowed.
     */
    public final void clearHandler() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        this.handler = null;
    }

    /**
     * Generates an AES key in the Android keystore under the alias that initCipher reads. It runs
     * again on each fingerprint attempt, and a failure only logs, after which initCipher finds no
     * usable key.
     */
    @RequiresApi(
        api = Build.VERSION_CODES.M
    )
    public final void createSecretKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyStore.load(null);
            // The key may only encrypt, uses CBC with PKCS7 padding to match the cipher in
            // initCipher, and can only be used after the user authenticates.
            keyGenerator.init((new KeyGenParameterSpec.Builder("SECURITY_KEY_TRUE_EDGE", KeyProperties.PURPOSE_ENCRYPT)).setBlockModes("CBC").setUserAuthenticationRequired(true).setEncryptionPaddings("PKCS7Padding").build());
            keyGenerator.generateKey();
        } catch (InvalidAlgorithmParameterException | KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | IOException | CertificateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a stored animation number from 1 to 35 to one static EdgeEffectManager effect. Any
     * other number starts no animation.
     */
    public void applyAnimation(int animationId) {
        switch(animationId) {
            case 1:
                // Animation 1 draws a smooth wave when the edge mode is "smooth" and a dashed wave
                // for any other mode.
                if (SettingsPrefs.getEdgeMode().equals("smooth")) {
                    EdgeEffectManager.showWaveSmooth();
                } else {
                    EdgeEffectManager.showWaveDashed();
                }
                break;
            case 2:
                EdgeEffectManager.showTransparentImage(3);
                break;
            case 3:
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
        }

    }

    /**
     * Unregisters the minute-tick receiver and sets the field to null so that
     * registerTimeTickReceiver can register it again.
     */
    public void unregisterTimeTickReceiver() {
        if (this.timeTickReceiver != null) {
            this.unregisterReceiver(this.timeTickReceiver);
            this.timeTickReceiver = null;
        }

    }

    /**
     * Swallows the exception thrown for a receiver that is not registered, so both teardown paths
     * can call this without a guard.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            super.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Redraws the time and date in the saved color, size and font. It runs on creation and on each
     * minute tick.
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public final void updateTimeDisplay() {
        Date now = Calendar.getInstance().getTime();
        // The & marks where the time is split from the AM/PM marker. For example, "09:05&pm"
        // splits into "09:05" and "pm", and the display shows "09:05 PM".
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm&a");
        String time = dateFormat.format(now);
        String[] parts = time.split("&");
        this.timeText.setText(parts[0] + " " + parts[1].toUpperCase());
        this.dateText.setText(DateUtils.formatDateTime(this.getApplicationContext(), Calendar.getInstance().getTime().getTime(), DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
        this.timeText.setTextColor(SettingsPrefs.getColor());
        this.dateText.setTextColor(SettingsPrefs.getColor());
        // The saved font size is scaled down by 1.33, so a setting of 20 gives about 15.04 sp.
        this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (SettingsPrefs.getFontSize() / 1.33));
        this.dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (SettingsPrefs.getFontSize() / 1.33));
        // The saved font style is used as an index into AutoStartActivity.fontList, so it must be
        // within that list's range.
        this.timeText.setTypeface(AutoStartActivity.fontList.get(SettingsPrefs.getSelectedFontStyle()));
        this.dateText.setTypeface(AutoStartActivity.fontList.get(SettingsPrefs.getSelectedFontStyle()));
    }

    /**
     * Static accessors for the prompt fields, which onLongPress uses through the outer instance.
     */
    public static BiometricPrompt.PromptInfo getPromptInfo(LockScreenActivity lockScreenActivity) {
        return lockScreenActivity.promptInfo;
    }

    public static BiometricPrompt.PromptInfo setPromptInfo(LockScreenActivity lockScreenActivity, BiometricPrompt.PromptInfo promptInfo) {
        lockScreenActivity.promptInfo = promptInfo;
        return promptInfo;
    }

    public static BiometricPrompt getBiometricPrompt(LockScreenActivity lockScreenActivity) {
        return lockScreenActivity.biometricPrompt;
    }

    /**
     * Stores the executor that initBiometricPrompt will pass to the BiometricPrompt, and returns
     * the same executor.
     */
    public static Executor assignExecutor(LockScreenActivity lockScreenActivity, Executor executor) {
        lockScreenActivity.executor = executor;
        return executor;
    }

    /**
     * Passes every touch on the main frame to a GestureDetector and reports its result back to the
     * view.
     */
    public class GestureTouchListener implements View.OnTouchListener {
        public GestureDetector gestureDetector;

        public GestureTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, new LockScreenActivity.GestureTouchListener.GestureListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return this.gestureDetector.onTouchEvent(event);
        }

        /**
         * Turns double taps, long presses and flings into closing the screen, each depending on
         * its setting.
         */
        public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
            public final int swipeDistanceThreshold;
            public final int swipeVelocityThreshold;

            public GestureListener() {
                // Integer division happens first, so sensitivity 5 gives 5 / 2 = 2, then 200
                // pixels and 200 pixels per second. Sensitivity 1 gives 0, so any fling passes.
                this.swipeDistanceThreshold = SettingsPrefs.getSwipeSensitivity() / 2 * 100;
                this.swipeVelocityThreshold = SettingsPrefs.getSwipeSensitivity() / 2 * 100;
            }


            /**
             * Returning true on the down event makes onTouch report it as handled, so the view
             * keeps sending the rest of the gesture to the detector.
             */
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            /**
             * Only fingerprint mode 2 reacts to a long press. It starts the sensor scan through
             * startFingerprintAuth and then tries a BiometricPrompt.
             */
            @Override
            @RequiresApi(
                api = Build.VERSION_CODES.M
            )
            public void onLongPress(MotionEvent e) {
                if (SettingsPrefs.getFingerprintUnlock() == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // With the outer check at 2, this inner test is always true, so
                    // startFingerprintAuth runs on every long press in mode 2.
                    if (SettingsPrefs.getFingerprintUnlock() != 0 && SettingsPrefs.getFingerprintUnlock() != 1) {
                        startFingerprintAuth();
                    }

                    try {
                        assignExecutor(LockScreenActivity.this, ContextCompat.getMainExecutor(LockScreenActivity.this));
                        initBiometricPrompt();
                        // The prompt is shown only when a private key entry exists under this
                        // alias, because createSignature returns null otherwise.
                        Signature signature = createSignature("SECURITY_KEY_TRUE_EDGE");
                        if (signature != null) {
                            BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
                            builder.setTitle("Scan your fingerprint");
                            builder.setSubtitle("To exit from screen!");
                            builder.setDescription("Use your fingerprint");
                            builder.setNegativeButtonText("CANCEL");
                            promptInfo = builder.build();
                            biometricPrompt.authenticate(promptInfo);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(LockScreenActivity.this, LockScreenActivity.this.getString(R.string.fingerprint_error_a), Toast.LENGTH_LONG).show();
                    }

                    super.onLongPress(e);
                }
            }

            /**
             * Closes the screen on a double tap when that gesture is enabled; otherwise the tap is
             * ignored.
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (SettingsPrefs.getWakeOnDoubleTap()) {
                    finish();
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            /**
             * The larger of the horizontal and vertical movement decides the axis, and both the
             * distance and the velocity on that axis must exceed the thresholds. For example,
             * dx=300, dy=-50 and velocityX=1200 with thresholds of 200 count as a right swipe,
             * which closes the screen only if swipe right is enabled.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                try {
                    float distanceY = e2.getY() - e1.getY();
                    float distanceX = e2.getX() - e1.getX();
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (Math.abs(distanceX) > (float)this.swipeDistanceThreshold && Math.abs(velocityX) > (float)this.swipeVelocityThreshold) {
                            if (distanceX > 0.0F) {
                                if (SettingsPrefs.getWakeOnSwipeRight()) {
                                    finish();
                                }
                            } else if (SettingsPrefs.getWakeOnSwipeLeft()) {
                                finish();
                            }
                        }
                    } else if (Math.abs(distanceY) > (float)this.swipeDistanceThreshold && Math.abs(velocityY) > (float)this.swipeVelocityThreshold) {
                        if (distanceY > 0.0F) {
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

                // Returns false even after closing the screen, so flings are never reported as
                // consumed.
                return false;
            }
        }
    }

    /**
     * An inner receiver that passes each non-empty action to onTimeTick on the activity that
     * registered it.
     */
    public class TimeTickReceiver extends BroadcastReceiver {
        public TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                LockScreenActivity.this.onTimeTick(action);
            }
        }
    }
}
