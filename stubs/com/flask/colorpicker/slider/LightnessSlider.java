// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.flask.colorpicker.ColorPickerView;

/** Black to the full colour; dragging sets the picker's lightness (HSV value). */
public class LightnessSlider extends AbsSlider {
    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float valueOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    @Override
    protected Shader barShader(float x0, float x1) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        return new LinearGradient(x0, 0f, x1, 0f, Color.BLACK, Color.HSVToColor(hsv), Shader.TileMode.CLAMP);
    }

    @Override
    protected void onValueChanged(ColorPickerView picker, float value) {
        picker.setLightness(value);
    }
}
