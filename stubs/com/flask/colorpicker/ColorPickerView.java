// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

/**
 * A hue/saturation wheel: the angle of a touch picks the hue, its distance from the centre the
 * saturation; lightness (HSV value) and alpha come from the sliders.
 */
public class ColorPickerView extends View {
    private final float[] hsv = {0f, 0f, 1f};
    private int alpha = 255;
    private final List<OnColorChangedListener> changeListeners = new ArrayList<>();
    private final List<OnColorSelectedListener> selectListeners = new ArrayList<>();
    private LightnessSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx, cy, radius = 1f;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        // Custom XML attributes are not read here, so layout settings such as an initial colour,
        // wheel type or density have no effect. The library's view reads them.
        super(context, attrs);
        shadePaint.setColor(Color.BLACK);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void setColor(int color, boolean callback) {
        Color.colorToHSV(color, hsv);
        alpha = Color.alpha(color);
        updateSliders(null);
        invalidate();
        if (callback) {
            notifyChanged();
        }
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        changeListeners.add(listener);
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        selectListeners.add(listener);
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        updateSliders(null);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        updateSliders(null);
    }

    /** Called by the lightness slider while it is dragged (0 = black, 1 = full colour). */
    public void setLightness(float lightness) {
        hsv[2] = clamp(lightness);
        updateSliders(lightnessSlider);
        invalidate();
        notifyChanged();
    }

    /** Called by the alpha slider while it is dragged (0 = transparent, 1 = opaque). */
    public void setAlphaValue(float value) {
        alpha = Math.round(clamp(value) * 255f);
        updateSliders(alphaSlider);
        invalidate();
        notifyChanged();
    }

    /** Called when a touch on the wheel or a slider ends. */
    public void notifySelected() {
        int color = getSelectedColor();
        for (OnColorSelectedListener l : new ArrayList<>(selectListeners)) l.onColorSelected(color);
    }

    private void notifyChanged() {
        int color = getSelectedColor();
        for (OnColorChangedListener l : new ArrayList<>(changeListeners)) l.onColorChanged(color);
    }

    private void updateSliders(View source) {
        int color = getSelectedColor();
        if (lightnessSlider != null && lightnessSlider != source) lightnessSlider.setColor(color);
        if (alphaSlider != null && alphaSlider != source) alphaSlider.setColor(color);
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth(), h = getMeasuredHeight();
        int size = (w == 0 || h == 0) ? Math.max(w, h) : Math.min(w, h);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? w : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cx = w / 2f;
        cy = h / 2f;
        radius = Math.max(1f, Math.min(w, h) / 2f - 12f * getResources().getDisplayMetrics().density);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) hues[i] = Color.HSVToColor(new float[]{(i * 60f) % 360f, 1f, 1f});
        wheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
        whitePaint.setShader(new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws a smooth gradient disc, whereas the library draws its wheel as rings of small
        // coloured dots.
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        canvas.drawCircle(cx, cy, radius, whitePaint);
        shadePaint.setAlpha(Math.round((1f - hsv[2]) * 255f));
        canvas.drawCircle(cx, cy, radius, shadePaint);
        double angle = Math.toRadians(hsv[0]);
        float mx = cx + (float) Math.cos(angle) * hsv[1] * radius;
        float my = cy + (float) Math.sin(angle) * hsv[1] * radius;
        float r = 8f * getResources().getDisplayMetrics().density;
        markerPaint.setColor(getSelectedColor());
        canvas.drawCircle(mx, my, r, markerPaint);
        ringPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mx, my, r, ringPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                float dx = event.getX() - cx, dy = event.getY() - cy;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                hsv[0] = hue < 0 ? hue + 360f : hue;
                hsv[1] = clamp((float) Math.hypot(dx, dy) / radius);
                updateSliders(null);
                invalidate();
                notifyChanged();
                return true;
            case MotionEvent.ACTION_UP:
                notifySelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
