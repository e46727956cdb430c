package com.dalnovex.edgelightingonnotification.Notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import com.dalnovex.edgelightingonnotification.R;

import java.lang.reflect.Method;

/**
 * Badge spec plus a base bitmap; drawCountBadge composites a circled count onto a new bitmap,
 * leaving the base bitmap untouched.
 */
public final class BadgeDrawable {

    public final Context context;
    public final int textColor;
    public final int fillColor;
    public final int strokeColor;
    public final float strokeWidth;
    public final float size;
    public final int gravity;
    public final float offset;

    public final Bitmap bitmap;

    /**
     * Construct a Badge Drawable with the given specs.
     *
     * @param context     context
     * @param textColor   text color
     * @param fillColor   fill color
     * @param strokeColor stroke color
     * @param strokeWidth stroke width
     * @param size        circle diameter in pixels
     * @param gravity     gravity
     * @param offset      padding in pixels
     * @param bitmap      the existing drawable we are trying to append badge over
     */
    private BadgeDrawable(Context context, int textColor, int fillColor, int strokeColor, float strokeWidth,
                          float size, int gravity, float offset, Bitmap bitmap) {
        this.context = context;
        this.textColor = textColor;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.size = size;
        this.gravity = gravity;
        this.offset = offset;
        this.bitmap = bitmap;
    }

    /**
     * Draws a badge on the supplied drawable.
     *
     * @param count badge count
     * @return composited drawable
     */
    public Drawable drawCountBadge(int count) {
        Resources res = context.getResources();
        // Zero skips all drawing and wraps the base bitmap as is; any other value, negative
        // included, is drawn as text.
        if (count == 0) {
            return new BitmapDrawable(res,bitmap);
        }


        // Output has the base bitmap's pixel size, so a badge larger than that bitmap is clipped.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // generate a bitmap in android
        Bitmap badgedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // creating a  canvas for drawing
        Canvas canvas = new Canvas(badgedBitmap);
        Rect dst = new Rect(0, 0, width, height);

        Paint paint = new Paint();
        paint.setAntiAlias(true);  // set anti alias for smooth images
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);


        // Draw original drawable being composited
        paint.setColor(fillColor);
        // The paint colour carries over to the oval below; drawBitmap itself takes only the
        // paint's alpha from it.
        canvas.drawBitmap(bitmap, dst, dst, paint);

        // Draw badge background
        RectF dstF = computeBadgeBounds(dst);
        // Filled, because this Paint keeps the default FILL style.
        canvas.drawOval(dstF, paint);


        // Draw stroke
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // A fresh Paint is needed so STROKE does not turn the background fill above into an
        // outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawOval(dstF, paint);

        // Draw text (count)
        float textSize = dstF.height() * 0.55f;
        // Text height is 55% of the badge height; e.g. a 40 px badge gives 22 px text.
        String text = String.valueOf(count);


        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // x is shifted left by half the text width because this TextPaint keeps the default LEFT
        // alignment.
        float x = dstF.centerX() - textPaint.measureText(text) / 2;
        // ascent is negative and descent positive, so subtracting their half-sum centres the
        // glyphs vertically; e.g. ascent -20, descent 6 gives y = centerY + 7.
        float y = dstF.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;

        canvas.drawText(text, x, y, textPaint);

        return new BitmapDrawable(res,badgedBitmap);
    }

    /**
     * Places a size x size square inside bounds by gravity, inset by strokeWidth + offset so the
     * stroke stays inside; e.g. TOP|END, size 40, stroke 2 on a 100 px bitmap gives
     * (58,2)-(98,42).
     */
    public final RectF computeBadgeBounds(Rect bounds) {
        // First, figure out what size and gravity to use
        Rect outRect = new Rect();

        int badgeSize = (int) size;
        int badgeOffset = (int) ((int) strokeWidth + offset);
        Gravity.apply(gravity, badgeSize, badgeSize, bounds, badgeOffset, badgeOffset,
                outRect);
        return new RectF(outRect);
    }

    /**
     * Badge builder.
     */
    public static final class BadgeBuilder {

        /**
         * Defaults are resource ids, resolved through the setters inside build().
         */
        public static final int DEFAULT_TEXT_COLOR = R.color.design_bottom_navigation_shadow_color;
        public static final int DEFAULT_FILL_COLOR = R.color.custom_txt_color;
        public static final int DEFAULT_STROKE_COLOR = R.color.common_google_signin_btn_tint;
        public static final int DEFAULT_STROKE_WIDTH = R.dimen.design_bottom_navigation_label_padding;
        public static final int DEFAULT_SIZE = R.dimen.design_bottom_navigation_margin;
        public Integer textColor;
        public Integer fillColor;
        public Integer strokeColor;
        public Float strokeWidth;
        public Float size;
        public Integer gravity;
        public Bitmap badgeDrawable;
        public final Context context;
        public static Method isProjectedDrawableMethod;

        public BadgeBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the badge text color.
         *
         * @param colorId text color.
         * @return builder
         */
        public BadgeBuilder setTextColor(int colorId) {
            // Stores the resolved ARGB colour, not the id, so colorId must name a colour resource.
            textColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(colorId)
                    : context.getResources().getColor(colorId);
            return this;
        }

        /**
         * Set the badge fill color.
         *
         * @param colorId fill color
         * @return builder
         */
        public BadgeBuilder setFillColor(int colorId) {
            fillColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(colorId)
                    : context.getResources().getColor(colorId);

            return this;
        }

        /**
         * Set the badge stroke color.
         *
         * @param colorId stroke color
         * @return builder
         */
        public BadgeBuilder setStrokeColor(int colorId) {
            strokeColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.getColor(colorId)
                    : context.getResources().getColor(colorId);

            return this;
        }

        /**
         * Set the badge stroke width.
         *
         * @param dimenId stroke width resource id
         * @return builder
         */
        public BadgeBuilder setStrokeWidth(int dimenId) {
            // getDimensionPixelOffset truncates the pixel value to an int before it is stored as a
            // float.
            strokeWidth = (float) context.getResources().getDimensionPixelOffset(dimenId);
            return this;
        }

        /**
         * Set the badge size.
         *
         * @param dimenId size resource id
         * @return builder
         */
        public BadgeBuilder setSize(int dimenId) {
            size = (float) context.getResources().getDimensionPixelOffset(dimenId);
            return this;
        }

        /**
         * Set the badge gravity.
         *
         * @param gravity gravity
         * @return builder
         */
        public BadgeBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Sets the drawable the badge is drawn over.
         *
         * @param drawable drawable to use as a badge background
         * @return builder
         */
        public BadgeBuilder setBadgeDrawable(Drawable drawable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                resolveProjectedDrawable();
            // A BitmapDrawable's own bitmap is used directly, not copied; other drawables are
            // rendered at their intrinsic size.
            badgeDrawable = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                    : toBitmap(drawable);

            return this;
        }

        /**
         * Needs a positive intrinsic width and height; drawables without one report -1, and
         * createBitmap rejects non-positive sizes.
         */
        public final Bitmap toBitmap(Drawable drawable) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        // Looks up Drawable#isProjected() once; always returns null.
        public static Drawable resolveProjectedDrawable() {
            if (isProjectedDrawableMethod == null) {
                try {
                    isProjectedDrawableMethod = Drawable.class.getDeclaredMethod("isProjected");
                } catch (Exception e) {
                    Log.w("WrappedDrawableApi21", "Failed to retrieve Drawable#isProjected() method", e);
                }
            }
            return null;
        }

        /**
         * Build a badge based on the parameters in this builder. If the builder values are not set,
         * defaults will be used.
         *
         * @return badge
         */
        public BadgeDrawable build() {
            // The base bitmap is the only required field, so setBadgeDrawable must be called
            // before build().
            if (badgeDrawable == null)
                throw new IllegalArgumentException("Badge drawable/bitmap can not be null.");

            if (size == null)
                setSize(DEFAULT_SIZE);

            if (textColor == null)
                setTextColor(DEFAULT_TEXT_COLOR);

            if (fillColor == null)
                setFillColor(DEFAULT_FILL_COLOR);

            if (strokeColor == null)
                setStrokeColor(DEFAULT_STROKE_COLOR);

            if (strokeWidth == null)
                setStrokeWidth(DEFAULT_STROKE_WIDTH);

            if (gravity == null)
                setGravity(Gravity.TOP | Gravity.END);
            // offset is always 0 here, so the badge inset equals the stroke width alone.
            return new BadgeDrawable(context, textColor, fillColor, strokeColor, strokeWidth, size,
                    gravity, 0, badgeDrawable);
        }
    }
}
