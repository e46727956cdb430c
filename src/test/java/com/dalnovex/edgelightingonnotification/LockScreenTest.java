/*
 * Opens LockScreenActivity from the intent NotificationListener started and checks what it shows
 * and how it closes. That covers the clock, one icon per app with a count badge, the message box a
 * tapped icon opens and a sideways swipe dismisses, the timeout that restarts with new
 * notifications, the chosen close gesture, and a long press with a keystore holding only a secret
 * key. It also checks that unlock closes the screen only with a secure lock. The touch helpers
 * build MotionEvent sequences with explicit times so the gesture handling sees real swipes and
 * double taps. Native graphics give drawables real pixels for the badge comparisons.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.Activity.LockScreenActivity;
import com.dalnovex.edgelightingonnotification.Notification.IconsWrapper;
import com.dalnovex.edgelightingonnotification.Service.NotificationListener;
import com.dalnovex.edgelightingonnotification.Views.MessageBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.KeyGenerator;

import app.autostart.SettingsPrefs;
import state.AuthSuccessHandler;

/** The lock screen the listener starts, its icons, message box, gestures, timeout and unlock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    /**
     * A second package, so the icons split into two apps.
     */
    static final String MAIL = "com.example.mail";

    @Before
    @After
    public void resetSharedState() {
        ListenerTest.reset();
        // Style 1's rainbow turns forever, and Robolectric's visible() then runs the clock 20 s on.
        new SettingsPrefs(RuntimeEnvironment.getApplication());
        SettingsPrefs.setSelectedEdgeAnimation(2);
    }

    /** The lock screen exactly as the listener starts it. */
    static LockScreenActivity open() {
        // Consumes the next started activity and asserts it is the lock screen before building it
        // with the same intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        // Runs work posted during setup so views are laid out and filled before the checks.
        ShadowLooper.idleMainLooper();
        return lock;
    }

    /**
     * A single-pointer event with the given down time and event time, recycled once dispatched.
     */
    static void touch(View view, int action, long down, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Four moves at 10 ms steps, evenly spaced along the line, then up at 50 ms. From x 10 to 10 +
     * 0.6w, for example, each move adds 0.15w.
     */
    static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, x0, y0);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, t, t + 10 * i, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        }
        touch(view, MotionEvent.ACTION_UP, t, t + 50, x1, y1);
    }

    /**
     * Two 50 ms taps whose downs are 150 ms apart, well inside the platform's default double-tap
     * timeout of 300 ms.
     */
    static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, t, t, x, y);
        touch(view, MotionEvent.ACTION_UP, t, t + 50, x, y);
        touch(view, MotionEvent.ACTION_DOWN, t + 150, t + 150, x, y);
        touch(view, MotionEvent.ACTION_UP, t + 150, t + 200, x, y);
    }

    /**
     * Walks the tree depth-first and returns true if any TextView with exactly this text is shown.
     * A matching but hidden view does not stop the search.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The count badge is drawn as the icon's foreground; anything other than a BitmapDrawable
     * fails the cast.
     */
    static Bitmap badge(View icon) {
        return ((BitmapDrawable) icon.getForeground()).getBitmap();
    }

    @Test
    public void showsClockIconsWithCountsAndTheTappedMessageWhichASwipeDismisses() {
        NotificationListener listener = ListenerTest.startListener();
        ListenerTest.post(listener, ListenerTest.OTHER, 1, "First");
        StatusBarNotification second = ListenerTest.post(listener, ListenerTest.OTHER, 2, "Second");
        ListenerTest.post(listener, MAIL, 3, "Mail");
        LockScreenActivity lock = open();

        TextView time = lock.findViewById(R.id.txt_time);
        // Twelve-hour time with two-digit hours and minutes and an AM or PM suffix.
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        assertTrue(time.isShown());
        IconsWrapper icons = lock.findViewById(R.id.icons_wrapper);
        // Three notifications from two packages give two icons, one per package.
        assertEquals(2, icons.getChildCount());
        // Two active notifications of the chat app get a count badge; the single mail one shows the bare circle.
        Bitmap bare = ((BitmapDrawable) lock.getDrawable(R.drawable.ic_circle_trans)).getBitmap();
        assertFalse(bare.sameAs(badge(icons.getChildAt(0))));
        assertTrue(bare.sameAs(badge(icons.getChildAt(1))));

        MessageBox box = lock.findViewById(R.id.notifications_box);
        assertFalse(box.isShown());
        // Tapping the chat icon opens its latest notification, "Second".
        icons.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shows(box, "Second"));
        assertTrue(shows(box, "text of Second"));

        // A rightward swipe over 60% of the box width that barely moves vertically; the 500 ms
        // idle lets the dismissal finish.
        swipe(box, 10, 10, 10 + box.getWidth() * 0.6f, 12);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(box.isShown());
        // The swiped notification is cancelled in the shade, and the other two stay active.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            assertFalse(sbn.getKey().equals(second.getKey()));
        }
        assertEquals(2, listener.getActiveNotifications().length);
    }

    @Test
    public void closesAfterTheTimeoutAndOnTheChosenGestureOnly() {
        NotificationListener listener = ListenerTest.startListener();
        // Only swiping up closes the screen, and the guide text says so.
        SettingsPrefs.setWakeOnDoubleTap(false);
        SettingsPrefs.setWakeOnSwipeUp(true);
        ListenerTest.post(listener, MAIL, 1, "Mail");
        LockScreenActivity lock = open();
        assertEquals("Swipe up on screen to exit!", ((TextView) lock.findViewById(R.id.txt_guide)).getText().toString());
        // Timeout setting 3 (the default) is 30 s.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        // At 29 s the screen is still open; by 31 s it has closed.
        assertFalse(lock.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());

        // A notification arriving while it shows (screen on) restarts the 30 s from then.
        ListenerTest.post(listener, MAIL, 2, "Mail again");
        lock = open();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        PowerManager power = (PowerManager) lock.getSystemService(Context.POWER_SERVICE);
        // With the screen on, the next post starts no new lock screen and only restarts the timer
        // of the one already open.
        shadowOf(power).setIsInteractive(true);
        ListenerTest.post(listener, MAIL, 3, "Mail at 20 s");
        // At 35 s after opening, but only 15 s after the restart, the screen is still open. At 31
        // s after the restart it has closed.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertFalse(lock.isFinishing());
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(lock.isFinishing());

        // The screen is turned off again, so the next post starts a new lock screen.
        shadowOf(power).setIsInteractive(false);
        ListenerTest.post(listener, MAIL, 4, "Mail once more");
        lock = open();
        View screen = lock.findViewById(R.id.fl_main);
        // A double tap and a downward swipe are both ignored; only the upward swipe closes.
        doubleTap(screen, 5, 200);
        swipe(screen, 5, 40, 5, 440);
        assertFalse(lock.isFinishing());
        swipe(screen, 5, 440, 5, 40);
        assertTrue(lock.isFinishing());
    }

    /** The platform keystore as the lock screen leaves it once its AES key is made: a secret key, no certificate. */
    public static class SecretKeyStore extends KeyStoreSpi {
        /**
         * Static, so every instance the provider creates shares the same entries. The test clears
         * them in its finally block.
         */
        static final Map<String, Key> KEYS = new HashMap<>();
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        /**
         * The store holds no certificates, so every certificate lookup returns null.
         */
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        public Date engineGetCreationDate(String alias) { return null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Raw encoded keys and certificate entries are not supported and throw.
         */
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Store and load do nothing; the entries live only in KEYS.
         */
        public void engineStore(OutputStream stream, char[] password) { }
        public void engineLoad(InputStream stream, char[] password) { }
    }

    @Test
    public void longPressWithOnlyTheSecretKeyShowsNoError() throws Exception {
        // Registered under the "AndroidKeyStore" type, so a keystore lookup of that type resolves
        // to SecretKeyStore.
        Provider keystore = new Provider("AndroidKeyStore", "1", "test") {
            { put("KeyStore.AndroidKeyStore", SecretKeyStore.class.getName()); }
        };
        Security.addProvider(keystore);
        try {
            // An AES key is put in advance under the alias the lock screen uses.
            SecretKeyStore.KEYS.put("SECURITY_KEY_TRUE_EDGE", KeyGenerator.getInstance("AES").generateKey());
            SettingsPrefs.setFingerprintUnlock(2);
            ListenerTest.post(ListenerTest.startListener(), MAIL, 1, "Mail");
            View screen = open().findViewById(R.id.fl_main);
            long t = SystemClock.uptimeMillis();
            // A down with no up, held for a second so the long-press timeout passes.
            touch(screen, MotionEvent.ACTION_DOWN, t, t, 5, 200);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // No toast means the long press produced no error message.
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            // Removed in finally, so later tests get the default keystore lookup even if an
            // assertion fails.
            Security.removeProvider("AndroidKeyStore");
            SecretKeyStore.KEYS.clear();
        }
    }

    @Test
    public void unlockClosesTheLockScreenOnlyWithASecureLock() {
        ListenerTest.post(ListenerTest.startListener(), MAIL, 1, "Mail");
        LockScreenActivity lock = open();

        // Without a secure lock, the unlock broadcast leaves the lock screen open.
        AuthSuccessHandler.noSecureLock = true;
        lock.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertFalse(lock.isFinishing());

        AuthSuccessHandler.noSecureLock = false;
        // With a secure lock, the same broadcast closes it.
        lock.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertTrue(lock.isFinishing());
    }
}
