/*
 * A TextView that loads NotoSans-SemiBold.ttf from the app's assets and applies it in each of its
 * three constructors, so the font is set whether the view is created in code or inflated from XML
 * with or without a default style attribute.
 */
package com.dalnovex.edgelightingonnotification.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextViewSemiBold extends TextView {

    public MyTextViewSemiBold(Context context) {
        super(context);
        applySemiBoldFont();
    }

    public MyTextViewSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySemiBoldFont();
    }

    public MyTextViewSemiBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applySemiBoldFont();
    }

    /**
     * Builds a new Typeface from the asset file every time it is called, so each instance reads
     * the font again.
     */
    public final void applySemiBoldFont() {
        Typeface semiBoldTypeface = Typeface.createFromAsset(getContext().getAssets(), "NotoSans-SemiBold.ttf");
        setTypeface(semiBoldTypeface);
    }
}
