// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker;

/** Called while the picked colour changes (dragging the wheel or a slider). */
public interface OnColorChangedListener {
    void onColorChanged(int color);
}
