/*
 * Shows one animated edge effect at a time inside a shared FrameLayout: constructing an
 * EdgeEffectManager stores the container and context in static fields, and each static show method
 * then clears that container, inflates one effect layout, configures its views and adds it back.
 * Configuration takes colors and border size from SettingsPrefs, picks GIF assets, Lottie raw
 * resources or drawables by an integer index, and in six of the effects first writes
 * ArrayColorGenerator.selecetdColor. The line effects share animateLightingEdge, which cycles a
 * line's hue and scales its height, and cancelOnDetach ties each endless hue animator to that
 * line's window attachment. A constructor call must come before any show method, since every one
 * of them reads the static context.
 */
package app.autostart;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.dalnovex.edgelightingonnotification.R;
import com.dalnovex.edgelightingonnotification.Views.NotchJava;
import com.dalnovex.edgelightingonnotification.grav.generator.paint.ArrayColorGenerator;
import com.doctoror.particlesdrawable.ParticlesView;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

/**
 * Extends FrameLayout but keeps its working state in static fields, so the show methods act on
 * whichever container the most recent constructor call stored; none of these methods adds an
 * instance of this class to that container.
 */
public class EdgeEffectManager extends FrameLayout {
    /**
     * Target of every show method; each call empties it and then adds one newly inflated effect
     * view, so it holds a single effect at a time.
     */
    public static FrameLayout container;
    /**
     * Used only to reach the application context for the inflater and the AssetManager for the
     * GIFs; while it is null, each show method throws a NullPointerException.
     */
    public static Context context;

    public EdgeEffectManager(FrameLayout container, @NonNull Context context) {
        super(context);

        // super(context) builds the FrameLayout itself, but these assignments overwrite the static
        // fields, so creating a second instance redirects all later show calls to the new
        // container and context.
        EdgeEffectManager.container = container;
        EdgeEffectManager.context = context;

    }

    /**
     * Loads one of nine GIF assets, chosen by edgeGifType, into the layout's GifImageView; a value
     * outside 1 to 9 matches no case, so the view keeps whatever image the layout gives it.
     */
    @SuppressLint({"ResourceType"})
    public static void showGif( int edgeGifType) {
//        show particular gif edge


        if(container !=null){
            // Removing the previous effect before adding the new one is what keeps the container
            // down to a single effect view.
            container.removeAllViews();
        }

        // The inflater comes from the application context, so the views are built with that
        // context rather than with the one passed to the constructor.
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout root's own layout params are dropped; addView later gives it
        // FrameLayout's default params of match-parent in both directions.
        final View mView = layoutInflater.inflate(R.layout.edge_view_gif_anim, null);
        GifImageView gifImageView = mView.findViewById(R.id.edge_gif);

        try {

            // Each case builds a fresh GifDrawable straight from the asset; its constructor throws
            // IOException when the asset cannot be read, which the catch below handles.
            pl.droidsonroids.gif.GifDrawable gifDrawable1;


            // The case numbers do not follow the asset numbering: for example case 3 loads anm18
            // and case 5 loads anm08.
            switch (edgeGifType) {
                case 1:
                    // Case 1 leaves the speed factor at its default of 1, so this GIF plays at its
                    // own frame timing.
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm01.gif");
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 2:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm02.gif");
                    // setSpeed scales playback by the factor: at 0.7 a frame stored as 100 ms is
                    // shown for about 143 ms.
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 3:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm18.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 4:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm03.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 5:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm08.gif");
                    // Case 5 plays slowest of all: at 0.3 a 100 ms frame lasts about 333 ms.
                    gifDrawable1.setSpeed(0.3f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 6:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm10.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 7:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm11.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 8:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm13.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
                case 9:
                    gifDrawable1 = new pl.droidsonroids.gif.GifDrawable(context.getAssets(), "finalGif/anm17.gif");
                    gifDrawable1.setSpeed(0.7f);
                    gifImageView.setImageDrawable(gifDrawable1);
                    break;
            }
        } catch (IOException e) {
            // On a read failure the stack trace is printed and execution carries on, so the
            // inflated layout is still added, just without the requested GIF.
            e.printStackTrace();
        }
        container.addView(mView);
    }

    /**
     * Sets selecetdColor to 5 and then adds the bubbles layout with no further setup of its views.
     */
    @SuppressLint("InflateParams")
    public static void showBubbles() {
//        show particular bubble like edge
        ArrayColorGenerator.selecetdColor = 5;
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // selecetdColor was written before this inflation, so its new value is already in place
        // when this layout's views are constructed.
        final View mView = layoutInflater.inflate(R.layout.edge_view_bubbles, null);
        container.addView(mView);

    }

    /**
     * Like showBubbles but with selecetdColor 2 and its own layout; here any exception while
     * getting the inflater, inflating or adding is caught and printed, leaving the container
     * already cleared.
     */
    public static void showBubbles2() {
//        show particular bubble like edge
        ArrayColorGenerator.selecetdColor = 2;
        if(container !=null){
            container.removeAllViews();
        }

        try {
            LayoutInflater layoutInflater =
                    (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View mView = layoutInflater.inflate(R.layout.edge_view_bubbles2, null);
            container.addView(mView);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same pattern as showBubbles, with selecetdColor 5 and the circle layout.
     */
    public static void showCircle() {

        ArrayColorGenerator.selecetdColor = 5;
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_circle, null);
        container.addView(mView);

    }

    /**
     * Loads the heart_comp Lottie composition into the layout's animation view, sets it to loop
     * and starts it before adding the layout; selecetdColor is left as it was.
     */
    public static void showHeart() {
//        show particular heart
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_heart, null);

        LottieAnimationView lottieAnimationView = mView.findViewById(R.id.lottie_anim1);
        lottieAnimationView.setAnimation(R.raw.heart_comp);
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();

        container.addView(mView);

    }


    /**
     * Same pattern as showBubbles, with selecetdColor 5 and the heart bubbles layout.
     */
    public static void showHeartBubbles() {
//        show heart like bubbles edge
        ArrayColorGenerator.selecetdColor = 5;
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_heart_bubbles, null);
        container.addView(mView);

    }


    /**
     * Same pattern as showBubbles, with selecetdColor 2 and the square layout.
     */
    public static void showSquare() {

        ArrayColorGenerator.selecetdColor = 2;
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_square, null);
        container.addView(mView);


    }

    /**
     * Same pattern as showBubbles, with selecetdColor 1 and the star bubbles layout.
     */
    @SuppressLint("InflateParams")
    public static void showStarBubbles() {
//        show star like bubble edge
        ArrayColorGenerator.selecetdColor = 1;

        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_star_bubbles, null);
        container.addView(mView);

    }

    /**
     * Chooses one of seven raw Lottie compositions by idx; for an idx outside 1 to 7 no
     * composition is set here, yet loop and playAnimation still run on whatever the layout
     * declares.
     */
    public static void showLottieAnimation(int idx) {
//        show particular lottie animation edge
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_lotie_anim, null);
        LottieAnimationView lottieAnimationView = mView.findViewById(R.id.lottie_anim);

        switch (idx) {
            case 1:
                lottieAnimationView.setAnimation(R.raw.circle_ring);
                break;
            case 2:
                lottieAnimationView.setAnimation(R.raw.flower);
                break;
            case 3:
                lottieAnimationView.setAnimation(R.raw.wave);
                break;
            case 4:
                lottieAnimationView.setAnimation(R.raw.heart_loading);
                break;
            case 5:
                lottieAnimationView.setAnimation(R.raw.holi_colors);
                break;
            case 6:
                lottieAnimationView.setAnimation(R.raw.infinit_rainbow);
                break;
            case 7:
                lottieAnimationView.setAnimation(R.raw.particles);
                break;
        }

        // Looping and playback are set after the switch so every case shares them instead of
        // repeating them per branch.
        lottieAnimationView.loop(true);
        lottieAnimationView.playAnimation();
        container.addView(mView);

    }


    /**
     * Tints the ParticlesView dots with the first chosen color and its connecting lines with the
     * second, both read from SettingsPrefs once at call time; a later settings change shows only
     * after another call.
     */
    public static void showParticles() {

//        show particles edge
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_particles, null);
        ParticlesView particles = mView.findViewById(R.id.particles);

        particles.setDotColor(SettingsPrefs.getAnimSelectedColor1());
        particles.setLineColor(SettingsPrefs.getAnimSelectedColor2());



        container.addView(mView);

    }


    /**
     * Same as showParticles but with a dots-only layout, so only the dot color is set from the
     * first chosen color.
     */
    public static void showParticleDots() {

//        show particle dots edge
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_particles_dots, null);
        ParticlesView particles = mView.findViewById(R.id.particles);

        particles.setDotColor(SettingsPrefs.getAnimSelectedColor1());

        container.addView(mView);

    }

    /**
     * Lines-only counterpart of showParticles: only the line color is set, taken from the second
     * chosen color.
     */
    public static void showParticleLines() {

//        show particle lines edge
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_particles_lines, null);
        ParticlesView particles = mView.findViewById(R.id.particles);

        particles.setLineColor(SettingsPrefs.getAnimSelectedColor2());
        container.addView(mView);

    }


    /**
     * Shows one of four drawables chosen by transparentImage; any other value leaves the layout's
     * own image in place.
     */
    public static void showTransparentImage(int transparentImage) {

//        show transparent image edge
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_trans_img, null);
        ImageView imageView = mView.findViewById(R.id.img_transp);


        switch (transparentImage) {
            case 1:
                imageView.setImageResource(R.drawable.transp1);

                break;
            case 2:
                imageView.setImageResource(R.drawable.transp2);
                break;
            case 3:
                imageView.setImageResource(R.drawable.transp3);
                break;

            case 4:
                imageView.setImageResource(R.drawable.transp4);

                break;


        }


        container.addView(mView);

    }


    public static void showPulse() {

//        show pulse edge
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_pulse, null);

        // Two pulse images and their two overlays come from the same layout; only the pulse images
        // are tinted below.
        ImageView leftPulse = mView.findViewById(R.id.left_pulse);
        ImageView rightPulse = mView.findViewById(R.id.right_pulse);
        ImageView lOverlay = mView.findViewById(R.id.left_pulse_overlay);
        ImageView rOverlay = mView.findViewById(R.id.right_pulse_overlay);


        // Both pulses take the first chosen color as a color filter, while the overlays keep the
        // colors of their own drawables.
        leftPulse.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rightPulse.setColorFilter(SettingsPrefs.getAnimSelectedColor1());


        // One AlphaAnimation instance drives all four images, so they fade in step. With REVERSE
        // it runs from alpha 1 to 0 in 1000 ms and then back from 0 to 1, a 2000 ms cycle; being
        // linear, alpha is 0.75 at 250 ms.
        Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        animation.setDuration(1000); //1 second duration for each animation cycle
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        animation.setRepeatMode(Animation.REVERSE);
        leftPulse.setAnimation(animation);
        leftPulse.startAnimation(animation);
        rightPulse.setAnimation(animation);
        rightPulse.startAnimation(animation);
        lOverlay.setAnimation(animation);
        lOverlay.startAnimation(animation);
        rOverlay.setAnimation(animation);
        rOverlay.startAnimation(animation);


        container.addView(mView);
    }


    /**
     * Builds a frame of blinking lights from 3 top, 7 left, 7 right and 3 bottom pulse images,
     * each paired with an overlay image, all driven by a single alpha animation.
     */
    public static void showTopLights() {

//        show top lights edge
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_top_lights, null);

        ImageView tp1 = mView.findViewById(R.id.top_pulse1);
        ImageView tp2 = mView.findViewById(R.id.top_pulse2);
        ImageView tp3 = mView.findViewById(R.id.top_pulse3);

        ImageView to1 = mView.findViewById(R.id.top_pulse_overlay1);
        ImageView to2 = mView.findViewById(R.id.top_pulse_overlay2);
        ImageView to3 = mView.findViewById(R.id.top_pulse_overlay3);


        ImageView lp1 = mView.findViewById(R.id.left_pulse1);
        ImageView lp2 = mView.findViewById(R.id.left_pulse2);
        ImageView lp3 = mView.findViewById(R.id.left_pulse3);
        ImageView lp4 = mView.findViewById(R.id.left_pulse4);
        ImageView lp5 = mView.findViewById(R.id.left_pulse5);
        ImageView lp6 = mView.findViewById(R.id.left_pulse6);
        ImageView lp7 = mView.findViewById(R.id.left_pulse7);
        ImageView lo1 = mView.findViewById(R.id.left_pulse_overlay1);
        ImageView lo2 = mView.findViewById(R.id.left_pulse_overlay2);
        ImageView lo3 = mView.findViewById(R.id.left_pulse_overlay3);
        ImageView lo4 = mView.findViewById(R.id.left_pulse_overlay4);
        ImageView lo5 = mView.findViewById(R.id.left_pulse_overlay5);
        ImageView lo6 = mView.findViewById(R.id.left_pulse_overlay6);
        ImageView lo7 = mView.findViewById(R.id.left_pulse_overlay7);

        ImageView rp1 = mView.findViewById(R.id.right_pulse1);
        ImageView rp2 = mView.findViewById(R.id.right_pulse2);
        ImageView rp3 = mView.findViewById(R.id.right_pulse3);
        ImageView rp4 = mView.findViewById(R.id.right_pulse4);
        ImageView rp5 = mView.findViewById(R.id.right_pulse5);
        ImageView rp6 = mView.findViewById(R.id.right_pulse6);
        ImageView rp7 = mView.findViewById(R.id.right_pulse7);
        ImageView ro1 = mView.findViewById(R.id.right_pulse_overlay1);
        ImageView ro2 = mView.findViewById(R.id.right_pulse_overlay2);
        ImageView ro3 = mView.findViewById(R.id.right_pulse_overlay3);
        ImageView ro4 = mView.findViewById(R.id.right_pulse_overlay4);
        ImageView ro5 = mView.findViewById(R.id.right_pulse_overlay5);
        ImageView ro6 = mView.findViewById(R.id.right_pulse_overlay6);
        ImageView ro7 = mView.findViewById(R.id.right_pulse_overlay7);

        ImageView bp1 = mView.findViewById(R.id.bottom_pulse1);
        ImageView bp2 = mView.findViewById(R.id.bottom_pulse2);
        ImageView bp3 = mView.findViewById(R.id.bottom_pulse3);

        ImageView bo1 = mView.findViewById(R.id.bottom_pulse_overlay1);
        ImageView bo2 = mView.findViewById(R.id.bottom_pulse_overlay2);
        ImageView bo3 = mView.findViewById(R.id.bottom_pulse_overlay3);


        // The 20 pulse images all get the first chosen color as a color filter, with the
        // preference read once per image; the 20 overlay images are not given a filter.
        tp1.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        tp2.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        tp3.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp1.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp2.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp3.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp4.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp5.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp6.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        rp7.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp1.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp2.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp3.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp4.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp5.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp6.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        lp7.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        bp1.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        bp2.setColorFilter(SettingsPrefs.getAnimSelectedColor1());
        bp3.setColorFilter(SettingsPrefs.getAnimSelectedColor1());




        //Animation setup
        Animation animation = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        // With REVERSE each fade out takes 800 ms and each fade back in another 800 ms, a 1600 ms
        // cycle; at 400 ms alpha is 0.5.
        animation.setDuration(800); //0.8 second duration for each animation cycle
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        animation.setRepeatMode(Animation.REVERSE);
        // The same instance is attached to all 40 pulse and overlay images, so they share one
        // timing rather than each having its own.
        tp1.setAnimation(animation);
        tp2.startAnimation(animation);
        tp3.startAnimation(animation);
        to1.startAnimation(animation);
        to2.startAnimation(animation);
        to3.startAnimation(animation);
        lp1.setAnimation(animation);
        lp2.setAnimation(animation);
        lp3.setAnimation(animation);
        lp4.setAnimation(animation);
        lp5.setAnimation(animation);
        lp6.setAnimation(animation);
        lp7.setAnimation(animation);
        rp1.setAnimation(animation);
        rp2.setAnimation(animation);
        rp3.setAnimation(animation);
        rp4.setAnimation(animation);
        rp5.setAnimation(animation);
        rp6.setAnimation(animation);
        rp7.setAnimation(animation);
        ro1.setAnimation(animation);
        ro2.setAnimation(animation);
        ro3.setAnimation(animation);
        ro4.setAnimation(animation);
        ro5.setAnimation(animation);
        ro6.setAnimation(animation);
        ro7.setAnimation(animation);
        lo1.setAnimation(animation);
        lo2.setAnimation(animation);
        lo3.setAnimation(animation);
        lo4.setAnimation(animation);
        lo5.setAnimation(animation);
        lo6.setAnimation(animation);
        lo7.setAnimation(animation);
        bo1.setAnimation(animation);
        bo2.setAnimation(animation);
        bo3.setAnimation(animation);
        bp1.setAnimation(animation);
        bp2.setAnimation(animation);
        bp3.setAnimation(animation);


        container.addView(mView);

    }

    /**
     * Inflates the line layout, insets its NotchJava by the border size on every side and starts
     * animateLightingEdge in mode 0, so the line shrinks in height while its hue cycles.
     */
    public static void showLines() {

//        show lines edge
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_lines, null);
        NotchJava notchJava = mView.findViewById(R.id.notch);
        //For Set Margin to notch on row
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // The new params replace the ones from the layout file: match-parent in both directions
        // with equal margins, so a border size of 12 insets the notch by 12 px on each side, since
        // setMargins takes pixels.
        layoutParams.setMargins(SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize());
        notchJava.setLayoutParams(layoutParams);
        // The animations start before the view is attached; the listener from cancelOnDetach fires
        // only after the view has been attached and then removed, so clearing the container on the
        // next show call ends the hue cycle.
        animateLightingEdge(mView,0);


        container.addView(mView);

    }

    /**
     * Identical to showLines except for mode 1, so the line grows from zero height to full instead
     * of shrinking.
     */
    public static void showLinesOpposite() {
//        show lines edge, scaling the other way
        if(container !=null){
            container.removeAllViews();
        }
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_lines, null);
        NotchJava notchJava = mView.findViewById(R.id.notch);
        //For Set Margin to notch on row
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize());
        notchJava.setLayoutParams(layoutParams);
        animateLightingEdge(mView,1);

        container.addView(mView);

    }

    /**
     * Adds the dashed wave layout as it is, with no color, margin or animation setup and no change
     * to selecetdColor.
     */
    public static void showWaveDashed() {

        if(container !=null){
            container.removeAllViews();
        }


        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_wave_dashed, null);
        container.addView(mView);

    }


    /**
     * Reuses the line layout and its border margins but runs only the hue cycle of
     * animateLightingEdge, with no scale animation on the line.
     */
    public static void showLightingCrash() {
//        show color cycling lines edge
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_lines, null);
        NotchJava notchJava = mView.findViewById(R.id.notch);
        //For Set Margin to notch on row
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize());
        notchJava.setLayoutParams(layoutParams);
        View lHeader = mView.findViewById(R.id.lightingCrash);

        // hsv holds hue, saturation and value; saturation and value stay at 1 and only the hue
        // slot is rewritten each frame. The array reference is effectively final, so the lambda
        // can capture it while its contents change.
        float[] hsv = new float[]{0f, 1.0f, 1.0f};
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // Linear from 0 to 1 over 2000 ms: at 500 ms the fraction is 0.25, giving hue 90, and at
        // 1000 ms hue 180. Each repeat restarts from 0, and hue 360 and hue 0 are the same color,
        // so the wrap shows no jump.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(animation -> {
            // Update angle
            hsv[0] = 360f * animation.getAnimatedFraction();
            // Set line background color
            lHeader.setBackgroundColor(Color.HSVToColor(hsv));
        });
        valueAnimator.start();
        // Registered on the line itself, so when the next show call empties the container, this
        // line leaves the window and this animator is cancelled.
        cancelOnDetach(lHeader, valueAnimator);
        container.addView(mView);

    }


    /**
     * Adds the smooth wave layout with the same border margins on its NotchJava but starts no
     * animation here; it writes an error-level log entry first.
     */
    public static void showWaveSmooth() {

        Log.e("-->", "into update");
        if(container !=null){
            container.removeAllViews();
        }

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = layoutInflater.inflate(R.layout.edge_view_wave_smooth, null);
        NotchJava notchJava = mView.findViewById(R.id.notch);
        //For Set Margin to notch on row
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.setMargins(SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize(), SettingsPrefs.getBorderSize());
        notchJava.setLayoutParams(layoutParams);

        container.addView(mView);
    }


    /**
     * Runs two animations on the view with id lightingCrash inside mView: a ValueAnimator that
     * recolors its background through every hue every 2000 ms, and a view ScaleAnimation on its
     * height. mView must contain that id, or the call into cancelOnDetach throws a
     * NullPointerException.
     */
    public static void animateLightingEdge(View mView, int mode) {

        View lHeader = mView.findViewById(R.id.lightingCrash);
        float[] hsv = new float[]{0f, 1.0f, 1.0f};
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(2000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(animation -> {
            // Update angle
            hsv[0] = 360f * animation.getAnimatedFraction();
            // Set line background color
            lHeader.setBackgroundColor(Color.HSVToColor(hsv));
        });
        valueAnimator.start();
        cancelOnDetach(lHeader, valueAnimator);

        // Mode 0 scales Y from 1 to 0 and any nonzero mode from 0 to 1, while X stays at 1 either
        // way; the mode 0 object is built first and replaced when mode is nonzero.
        Animation a = new ScaleAnimation(1, 1, 1, 0f, 0, 0.5f); // 0.5f is the Y-POSITION OF THE OBJECT
        if (mode != 0) {
            a = new ScaleAnimation(1, 1, 0, 1f, 0, 0.5f); // 0.5f is the Y-POSITION OF THE OBJECT
        }

        // No interpolator is set, so the Animation default accelerate-decelerate curve applies,
        // and at 2100 ms of 4200 the height factor is 0.5. RESTART snaps back to the start value
        // each cycle rather than playing in reverse.
        a.setDuration(4200);
        a.setRepeatMode(Animation.RESTART);
        a.setRepeatCount(Animation.INFINITE);

        // The scale runs as a view animation while the ValueAnimator changes the background color,
        // so the two act on the same view independently of each other.
        lHeader.startAnimation(a);
    }

    /**
     * The hue cycles repeat forever, so each one ends when its line leaves the window: when the
     * next effect clears the container, or the screen closes.
     */
    private static void cancelOnDetach(View line, ValueAnimator animator) {
        line.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            // Attaching again does nothing, so once cancelled the hue cycle stays stopped even if
            // the same line is added back to a window.
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                // Cancelling stops further update callbacks, so the listener no longer sets the
                // background of the detached line.
                animator.cancel();
            }
        });
    }


}
