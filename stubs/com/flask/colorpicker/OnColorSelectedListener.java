// Stand-in for the colour picker com.flask.colorpicker (JitPack only, not served here): a small
// working replacement written from this app's callers.
package com.flask.colorpicker;

/** Called when a touch on the wheel or a slider ends. */
public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
