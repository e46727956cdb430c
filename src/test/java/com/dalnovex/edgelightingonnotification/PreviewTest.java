/*
 * Checks, under Robolectric with native graphics, that the home screen's preview button opens
 * PreviewScreenActivity, and that for each of three stored edge animation styles the preview
 * builds the same view tree in edge_view as SelectAnimationActivity does in preview mode. effect
 * turns a view tree into a string of types, ids, sampled colours and Lottie layer names. shown
 * polls that string until no Lottie view is still loading, so the two screens can be compared with
 * plain string equality. The last preview built is then used for the gesture checks.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalnovex.edgelightingonnotification.Activity.MainActivity;
import com.dalnovex.edgelightingonnotification.Activity.PreviewScreenActivity;
import com.dalnovex.edgelightingonnotification.Activity.SelectAnimationActivity;
import com.doctoror.particlesdrawable.ParticlesView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.autostart.SettingsPrefs;

/** The home screen's preview plays the applied style as the picker does and closes on the chosen gesture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    /**
     * Annotated both Before and After, so whatever ListenerTest.reset clears is cleared before
     * this test runs and again after it, whichever test class runs next.
     */
    @Before
    @After
    public void resetSharedState() {
        ListenerTest.reset();
    }

    /** What an effect shows: each view's type and id, an image's colour, a Lottie file's layer, the particles' colours. */
    static String effect(View view) {
        // Starts with the simple class name, e.g. GifImageView, so the string does not depend on
        // package names.
        StringBuilder s = new StringBuilder(view.getClass().getSimpleName());
        // Views without an id add nothing here, and ids are written as entry names such as
        // lottie_anim rather than raw ints.
        if (view.getId() != View.NO_ID) s.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof LottieAnimationView) {
            LottieAnimationView lottie = (LottieAnimationView) view;
            // A null composition means Lottie has not finished reading its file, and the word
            // loading is what shown waits on; otherwise the first layer's name stands for the
            // file, e.g. circle_ring.
            s.append(' ').append(lottie.getComposition() == null ? "loading" : lottie.getComposition().getLayers().get(0).getName());
        } else if (view instanceof ParticlesView) {
            ParticlesView particles = (ParticlesView) view;
            // Both colours are written as eight hex digits, alpha first, joined by a slash.
            s.append(String.format(" %08x/%08x", particles.getDotColor(), particles.getLineColor()));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            s.append(String.format(" %08x", ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(0, 0)));
        }
        // Children are appended in order, each in parentheses, so two trees match only if their
        // nesting and child order match too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(" (").append(effect(((ViewGroup) view).getChildAt(i))).append(')');
            }
        }
        return s.toString();
    }

    /** The effect in the screen's edge_view, once Lottie has read its file on its worker thread. */
    static String shown(Activity activity) throws InterruptedException {
        String effect = effect(activity.findViewById(R.id.edge_view));
        // Polls up to 300 times at 10 ms, about three seconds, idling the main looper each time so
        // the parsed composition is delivered. After that the string is returned even if it still
        // contains loading, and the comparison then fails.
        for (int i = 0; i < 300 && effect.contains("loading"); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            effect = effect(activity.findViewById(R.id.edge_view));
        }
        return effect;
    }

    @Test
    public void playsTheAppliedStyleAsThePickerDoesAndClosesOnTheChosenGesture() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_preview).performClick();
        // Robolectric records this intent but does not launch it, so it is reused below to build a
        // fresh preview for each style.
        Intent previewIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(PreviewScreenActivity.class.getName(), previewIntent.getComponent().getClassName());

        // A GIF, a Lottie file and the particle lines.
        int[] styles = {3, 8, 21};
        // Substrings that the picker's rendering must contain, in the same order as styles;
        // contains makes each one a prefix check, not a full match.
        String[] views = {"GifImageView", "LottieAnimationView lottie_anim circle_ring", "ParticlesView particles 00000000/"};
        // Ends up holding the preview for the last style, 21, which the gesture checks use.
        PreviewScreenActivity preview = null;
        for (int i = 0; i < styles.length; i++) {
            // Both screens are created after the style is stored, so each picks it up during
            // setup.
            SettingsPrefs.setSelectedEdgeAnimation(styles[i]);
            ActivityController<SelectAnimationActivity> picker = Robolectric.buildActivity(SelectAnimationActivity.class,
                    new Intent(home, SelectAnimationActivity.class).putExtra("preview", "preview")).setup();
            String expected = shown(picker.get());
            // The picker's lifecycle is ended before the preview for the same style is created.
            picker.pause().stop().destroy();
            // The whole rendering is passed as the failure message, so a mismatch shows what was
            // actually drawn.
            assertTrue(expected, expected.contains(views[i]));
            preview = Robolectric.buildActivity(PreviewScreenActivity.class, previewIntent).setup().get();
            // Exact equality: the same views, ids, layer name and sampled colours on both screens.
            assertEquals(expected, shown(preview));
        }

        // Double tap is the default gesture; a swipe is not chosen.
        View screen = preview.findViewById(R.id.fl_main);
        LockScreenTest.swipe(screen, 300, 200, 10, 210);
        // isFinishing is read right after the gesture without idling the looper, because finish
        // sets it at once.
        assertFalse(preview.isFinishing());
        LockScreenTest.doubleTap(screen, 100, 200);
        assertTrue(preview.isFinishing());
    }
}
