/*
 * A TextView that loads NotoSans-Bold.ttf from the app's assets and applies it in each of its
 * three constructors, so the font is set whether the view is created in code or inflated from XML
 * with or without a default style attribute.
 */
package com.dalnovex.edgelightingonnotification.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewBold extends TextView {

    public MyTextViewBold(Context context) {
        super(context);
        applyBoldFont();
    }

    public MyTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();
    }

    public MyTextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyBoldFont();
    }

    /**
     * Builds a new Typeface from the asset file every time it is called, so each instance reads
     * the font again.
     */
    public final void applyBoldFont() {
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-Bold.ttf");
        setTypeface(boldTypeface);
    }
}
