// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

/** A horizontal gradient bar with a round handle at the current value (0 left .. 1 right). */
public abstract class AbsSlider extends View {
    protected ColorPickerView colorPicker;
    protected int color = Color.WHITE;
    protected float value = 1f;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    protected AbsSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(3f * density);
    }

    public void setColorPicker(ColorPickerView colorPicker) {
        this.colorPicker = colorPicker;
    }

    /** Shows this colour: the bar's gradient and the handle position follow it. */
    public void setColor(int color) {
        this.color = color;
        value = valueOf(color);
        invalidate();
    }

    /** The handle position for a colour. */
    protected abstract float valueOf(int color);

    /** The bar's gradient from x0 to x1 for the current colour. */
    protected abstract Shader barShader(float x0, float x1);

    /** Passes a dragged value on to the picker. */
    protected abstract void onValueChanged(ColorPickerView picker, float value);

    private float inset() {
        return Math.min(getHeight() / 2f, 12f * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.round(36f * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = inset(), x0 = r, x1 = Math.max(r, getWidth() - r), cy = getHeight() / 2f;
        barPaint.setShader(barShader(x0, x1));
        canvas.drawRect(x0, cy - r / 2f, x1, cy + r / 2f, barPaint);
        float x = x0 + value * (x1 - x0);
        handlePaint.setColor(Color.GRAY);
        canvas.drawCircle(x, cy, r * 0.75f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                float r = inset(), span = getWidth() - 2f * r;
                value = span <= 0f ? 0f : Math.max(0f, Math.min(1f, (event.getX() - r) / span));
                invalidate();
                if (colorPicker != null) onValueChanged(colorPicker, value);
                return true;
            case MotionEvent.ACTION_UP:
                if (colorPicker != null) colorPicker.notifySelected();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
