/*
 * Fills the view with a sweep-gradient rainbow and spins it by rotating the shader's local matrix
 * on each frame. The speed read from SettingsPrefs at construction sets the duration of an
 * endlessly repeating ValueAnimator, which writes angle and invalidates. onDraw then rotates the
 * gradient by that angle about the view centre. The animator exists only while the view is
 * attached: attaching starts it, detaching cancels it, and applySpeed rebuilds it so a new speed
 * takes hold with no jump in angle. Nothing is drawn until onSizeChanged has created the shader.
 */
package com.dalnovex.edgelightingonnotification.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import app.autostart.SettingsPrefs;

/**
 * Rainbow filling the whole view that turns around the view centre. A NotchJava laid over it
 * leaves only its edge visible. Speed 1 turns once in TURN_MILLIS; speed n turns n times as fast.
 */
public class EdgeRainbowView extends View {
    private static final long TURN_MILLIS = 10000L;
    private static final long MIN_TURN_MILLIS = 300L;
    private static final int[] RAINBOW = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Null while the view is detached, and between stop and the next applySpeed.
     */
    private ValueAnimator animator;
    private float angle;
    private long speed;

    public EdgeRainbowView(Context context) {
        super(context);
        init(context);
    }

    public EdgeRainbowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The instance is thrown away; only the static getSpeed is used afterwards.
        new SettingsPrefs(context);
        setSpeed(SettingsPrefs.getSpeed());
    }

    /**
     * Takes effect at the next applySpeed. Values below 1 become 1.
     */
    public void setSpeed(long speed) {
        this.speed = Math.max(1L, speed);
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Restarts the turning at the current speed, from the angle reached so far. A view that is
     * not on screen only stops; it starts turning once attached.
     */
    public void applySpeed() {
        stop();
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }
        // Starting from the current angle rather than 0 keeps the rainbow where it is when the
        // speed changes.
        animator = ValueAnimator.ofFloat(angle, angle + 360f);
        // Integer division: speed 3 gives 10000 / 3 = 3333 ms per turn, while speed 50 would give
        // 200 ms and is raised to the 300 ms floor.
        animator.setDuration(Math.max(MIN_TURN_MILLIS, TURN_MILLIS / speed));
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            // The modulo keeps angle in [0, 360), so a restart from it never begins at a growing
            // value.
            angle = ((Float) animation.getAnimatedValue()) % 360f;
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applySpeed();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    private void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paint.setShader(new SweepGradient(w / 2f, h / 2f, RAINBOW, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Shader shader = paint.getShader();
        if (shader == null) {
            return;
        }
        // Rotating the shader rather than the canvas keeps the drawn rectangle fixed while the
        // colours turn under it.
        matrix.setRotate(angle, getWidth() / 2f, getHeight() / 2f);
        shader.setLocalMatrix(matrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
