// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.flask.colorpicker.ColorPickerView;

/** Transparent to the opaque colour; dragging sets the picker's alpha. */
public class AlphaSlider extends AbsSlider {
    public AlphaSlider(Context context) {
        this(context, null);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float valueOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    protected Shader barShader(float x0, float x1) {
        // No checkered pattern is drawn behind this gradient, unlike the library's alpha slider.
        int opaque = color | 0xFF000000;
        return new LinearGradient(x0, 0f, x1, 0f, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onValueChanged(ColorPickerView picker, float value) {
        picker.setAlphaValue(value);
    }
}
