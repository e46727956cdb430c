/*
 * Draws one filled black path: a rectangle whose four corners are rounded by the top and bottom
 * corner radii, with an optional rounded cut in the middle of its top edge. onDraw walks the
 * outline clockwise and calls addCorner for each corner. Between the two top corners it calls
 * addNotch, provided SettingsPrefs has the notch enabled and both notch sizes are positive. Each
 * setter stores its value in the field and in SettingsPrefs, then invalidates so the next draw
 * uses it; init reads the same settings back. Out-of-range values are not refused but clamped at
 * draw time to fit the current size.
 */
package com.dalnovex.edgelightingonnotification.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.autostart.SettingsPrefs;

/**
 * Black screen-shaped cover laid over an edge effect. Its callers inset it by the border size with
 * layout margins, so the coloured view beneath shows only as the lit edge around it, at its
 * rounded corners, and (with the notch option on) around the notch cut at its top centre. All
 * sizes are pixels and start from the stored settings.
 */
public class NotchJava extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF arcRect = new RectF();
    private int notchWidth;
    private int notchHeight;
    private int curveTopRadius;
    private int curveBottomRadius;
    private int cornerTopRadius;
    private int cornerBottomRadius;
    private float borderSize;

    public NotchJava(Context context) {
        super(context);
        init(context);
    }

    public NotchJava(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        new SettingsPrefs(context);
        notchWidth = SettingsPrefs.getNotchWidth();
        notchHeight = SettingsPrefs.getNotchHeight();
        curveTopRadius = SettingsPrefs.getCurveTopRadius();
        curveBottomRadius = SettingsPrefs.getCurveBottomRadius();
        cornerTopRadius = SettingsPrefs.getCornerTopRadius();
        cornerBottomRadius = SettingsPrefs.getCornerBottomRadius();
        borderSize = SettingsPrefs.getBorderSize();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setNotchWidth(int notchWidth) {
        this.notchWidth = notchWidth;
        SettingsPrefs.setNotchWidth(notchWidth);
        invalidate();
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
        SettingsPrefs.setNotchHeight(notchHeight);
        invalidate();
    }

    public void setCurveTopRadius(int curveTopRadius) {
        this.curveTopRadius = curveTopRadius;
        SettingsPrefs.setCurveTopRadius(curveTopRadius);
        invalidate();
    }

    public void setCurveBottomRadius(int curveBottomRadius) {
        this.curveBottomRadius = curveBottomRadius;
        SettingsPrefs.setCurveBottomRadius(curveBottomRadius);
        invalidate();
    }

    public void setCornerTopRadius(int cornerTopRadius) {
        this.cornerTopRadius = cornerTopRadius;
        SettingsPrefs.setCornerTopRadius(cornerTopRadius);
        invalidate();
    }

    public void setCornerBottomRadius(int cornerBottomRadius) {
        this.cornerBottomRadius = cornerBottomRadius;
        SettingsPrefs.setCornerBottomRadius(cornerBottomRadius);
        invalidate();
    }

    /**
     * The inset itself comes from the caller's margins; here the border widens the notch cut so
     * the edge runs around the notch as wide as along the sides.
     */
    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        // Stored truncated: 3.7 is saved as 3, while this instance keeps drawing with 3.7.
        SettingsPrefs.setBorderSize((int) borderSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // Before layout the size is 0, and nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Each radius is capped at half the shorter side, so the corners never overlap
        float top = Math.min(cornerTopRadius, Math.min(w, h) / 2f);
        // On a 300 x 600 px view a corner radius of 200 becomes 150, so the two top arcs meet at
        // the centre of the top edge.
        float bottom = Math.min(cornerBottomRadius, Math.min(w, h) / 2f);

        // Clockwise from the left end of the top-left corner
        path.reset();
        // path.arcTo joins each arc to the current point with a straight line, so the straight
        // sides between corners need no lineTo of their own.
        path.moveTo(0, top);
        addCorner(0, 0, top, 180f);
        // The enable flag is read on every draw, so toggling it shows at the next invalidate.
        if (SettingsPrefs.getEnableNotch() && notchWidth > 0 && notchHeight > 0) {
            addNotch(w, h, top);
        }
        // Top-right corner: its square starts 2 * top from the right edge, and the arc runs from
        // 270 degrees (straight up) to 0.
        addCorner(w - 2 * top, 0, top, 270f);
        // The bottom corners use the bottom radius, with arcs starting at 0 (right) and 90
        // (straight down).
        addCorner(w - 2 * bottom, h - 2 * bottom, bottom, 0f);
        addCorner(0, h - 2 * bottom, bottom, 90f);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Quarter circle of radius r inside the square whose top-left is (left, top), from startAngle
     * clockwise. With r 0 that square is the corner point itself, so a straight line goes there.
     */
    private void addCorner(float left, float top, float r, float startAngle) {
        if (r <= 0) {
            path.lineTo(left, top);
            return;
        }
        arcRect.set(left, top, left + 2 * r, top + 2 * r);
        path.arcTo(arcRect, startAngle, 90f);
    }

    /**
     * Cuts the notch into the top edge, centred: the notch width plus a border each side, as deep
     * as the notch height. The top curve rounds where the cut leaves the top edge, the bottom curve
     * rounds the cut's two lower corners.
     */
    private void addNotch(float w, float h, float cornerTop) {
        float centre = w / 2f;
        // The half-width is capped so the cut never reaches into the top corner arcs: on a 300 px
        // wide view with a top radius of 40, half is at most 110.
        float half = Math.min(notchWidth / 2f + borderSize, centre - cornerTop);
        // The cut is never deeper than half the view height.
        float depth = Math.min(notchHeight, h / 2f);
        // A half of 0 or less, which occurs when the corners take the whole top edge, leaves the
        // edge straight.
        if (half <= 0) {
            return;
        }
        // The top curve must fit in half the depth and in the flat stretch beside the cut: with
        // centre 150, corner 40 and half 70 it is at most 40. The max with 0 turns a negative
        // stored radius into a sharp corner.
        float curveTop = Math.max(0f, Math.min(curveTopRadius, Math.min(depth / 2f, centre - cornerTop - half)));
        // The bottom curve gets only the depth the top curve left and at most the half-width, so
        // the two lower curves can meet at the centre but never cross.
        float curveBottom = Math.max(0f, Math.min(curveBottomRadius, Math.min(depth - curveTop, half)));
        float left = centre - half;
        float right = centre + half;

        // Each quadTo uses the cut's corner point as its control point, rounding it: from (left -
        // curveTop, 0) via (left, 0) to (left, curveTop).
        path.lineTo(left - curveTop, 0);
        path.quadTo(left, 0, left, curveTop);
        path.lineTo(left, depth - curveBottom);
        path.quadTo(left, depth, left + curveBottom, depth);
        path.lineTo(right - curveBottom, depth);
        path.quadTo(right, depth, right, depth - curveBottom);
        path.lineTo(right, curveTop);
        path.quadTo(right, 0, right + curveTop, 0);
    }
}
