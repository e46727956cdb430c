/*
 * Checks BadgeDrawable through its builder. builder wires the same resources for every test, draw
 * unwraps the BitmapDrawable that drawCountBadge returns, and textSpan scans a bitmap for
 * near-white pixels inside the badge circle to find where the count was drawn. The first test
 * checks the badge bounds for two gravities and that building without a drawable throws
 * IllegalArgumentException. The second checks that count 0 returns the icon's own bitmap, while
 * other counts return a new bitmap of the same size with the fill colour and a centred count.
 * NATIVE graphics mode draws real pixels, which the pixel checks need.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import com.dalnovex.edgelightingonnotification.Notification.BadgeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The count badge of the lock screen's icons, built as IconsWrapper builds it: where it sits and what it draws. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "mdpi")
public class BadgeDrawableTest {

    static BadgeDrawable.BadgeBuilder builder(int gravity) {
        Context context = RuntimeEnvironment.getApplication();
        return new BadgeDrawable.BadgeBuilder(context).setBadgeDrawable(context.getDrawable(R.drawable.ic_circle_trans))
                .setSize(R.dimen.badge_size_big).setGravity(gravity).setTextColor(android.R.color.white)
                .setFillColor(R.color.badge_trans).setStrokeWidth(R.dimen.badge_border_size);
    }

    static Bitmap draw(BadgeDrawable badge, int count) {
        return ((BitmapDrawable) badge.drawCountBadge(count)).getBitmap();
    }

    /** Left and right ends of the white count inside the badge's ring, or {-1, -1} for none. */
    static int[] textSpan(Bitmap bitmap, RectF badge) {
        int[] span = {-1, -1};
        // Only pixels more than 4 px inside the badge's radius count, so the rim is left out.
        float inner = badge.width() / 2 - 4;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // Distance is measured from pixel centres (x + 0.5), and all three channels above
                // 200 counts as white even where anti-aliasing blends the text edges.
                if (Math.hypot(x + 0.5 - badge.centerX(), y + 0.5 - badge.centerY()) < inner
                        && Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200) {
                    if (span[0] < 0) span[0] = x;
                    span[1] = x;
                }
            }
        }
        return span;
    }

    @Test
    public void badgeSitsInsideTheIconByGravityInsetByTheStroke() {
        // 32 dp badge, 2 dp stroke, at mdpi on a 96 px icon.
        Rect icon = new Rect(0, 0, 96, 96);
        // Top-end: the 32 px badge stops 2 px in from the right and top of the 96 px icon, so left
        // = 96 - 2 - 32 = 62.
        assertEquals(new RectF(62, 2, 94, 34), builder(Gravity.TOP | Gravity.END).build().computeBadgeBounds(icon));
        assertEquals(new RectF(2, 62, 34, 94), builder(Gravity.BOTTOM | Gravity.START).build().computeBadgeBounds(icon));
        try {
            new BadgeDrawable.BadgeBuilder(RuntimeEnvironment.getApplication()).build();
            throw new AssertionError("built without a drawable");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void zeroLeavesTheIconBareAndOtherCountsAreDrawnWholeAndCentred() {
        BadgeDrawable badge = builder(Gravity.TOP | Gravity.END).build();
        Bitmap base = badge.bitmap;
        // A copy taken before any drawing, used later to prove that drawing a count leaves the
        // base bitmap untouched.
        Bitmap before = base.copy(Bitmap.Config.ARGB_8888, false);
        RectF bounds = badge.computeBadgeBounds(new Rect(0, 0, base.getWidth(), base.getHeight()));

        assertSame(base, draw(badge, 0));

        Bitmap three = draw(badge, 3);
        assertNotSame(base, three);
        assertTrue(before.sameAs(base));
        assertEquals(base.getWidth(), three.getWidth());
        assertEquals(base.getHeight(), three.getHeight());
        // The badge is filled with the fill colour: left of the count, inside the ring.
        int fill = three.getPixel((int) bounds.left + 6, (int) bounds.centerY());
        // Each channel may be 2 off, allowing for rounding when the colour is blended.
        assertEquals(0xE5, Color.red(fill), 2);
        assertEquals(0x39, Color.green(fill), 2);
        assertEquals(0x35, Color.blue(fill), 2);
        int[] small = textSpan(three, bounds);
        assertTrue(small[0] >= 0);
        // The middle of the span, (first + last + 1) / 2, must lie within 2 px of the badge
        // centre.
        assertEquals(bounds.centerX(), (small[0] + small[1] + 1) / 2f, 2f);

        // A large count is drawn with all its digits, up to the last one.
        assertFalse(draw(badge, 1000).sameAs(draw(badge, 1009)));
    }
}
