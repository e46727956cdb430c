/*
 * A TextView that loads NotoSans-Regular.ttf from the app's assets and applies it in each of its
 * three constructors, so the font is set whether the view is created in code or inflated from XML
 * with or without a default style attribute.
 */
package com.dalnovex.edgelightingonnotification.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewRegular extends TextView {

    public MyTextViewRegular(Context context) {
        super(context);
        applyRegularFont();
    }

    public MyTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont();
    }

    public MyTextViewRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont();
    }

    /**
     * Builds a new Typeface from the asset file every time it is called, so each instance reads
     * the font again.
     */
    public final void applyRegularFont() {
        Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-Regular.ttf");
        setTypeface(regularTypeface);
    }
}
