/*
 * Drives AnimationSettingsActivity and EdgeSettingActivity under Robolectric and checks both the
 * widgets and what they store in SettingsPrefs. openSettings opens the animation settings for a
 * style number, res reads which resource an ImageView's drawable was made from, and card reads a
 * CardView's colour. drag imitates a user dragging a SeekBar, and topCentreAlpha renders the notch
 * cover to a bitmap. The tests cover the colour-mode switch and the picker dialog, smooth versus
 * dashed, the notch toggle, and which rows each style shows. They also check how the edge bars
 * reshape the notch, how their values are clamped, and that a fresh screen reads them back.
 */
package com.dalnovex.edgelightingonnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalnovex.edgelightingonnotification.Activity.AnimationSettingsActivity;
import com.dalnovex.edgelightingonnotification.Activity.EdgeSettingActivity;
import com.dalnovex.edgelightingonnotification.Views.EdgeRainbowView;
import com.dalnovex.edgelightingonnotification.Views.NotchJava;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.autostart.SettingsPrefs;

/** The look of the edge (colours, smooth/dashed, notch) and its shape and speed. */
@RunWith(RobolectricTestRunner.class)
public class EdgeLookTest {

    static AnimationSettingsActivity openSettings(int style) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimationSettingsActivity.class)
                .putExtra("selected_style", style);
        AnimationSettingsActivity screen = Robolectric.buildActivity(AnimationSettingsActivity.class, intent).setup().get();
        // Runs whatever the screen posted with delays of up to two seconds before it is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return screen;
    }

    static int res(View view) {
        // Robolectric records the resource id each drawable was created from, so images are
        // compared by id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static int card(AnimationSettingsActivity screen, int id) {
        return ((CardView) screen.findViewById(id)).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void coloursThroughThePickerEdgeModeAndNotchToggle() {
        AnimationSettingsActivity screen = openSettings(1);
        TextView mode = screen.findViewById(R.id.txt_sub_color_mode);
        // Style 1 opens in preset mode, where the first colour slot is disabled.
        assertEquals("Preset", mode.getText().toString());
        assertFalse(screen.findViewById(R.id.cl_edge_color1).isEnabled());
        assertEquals(Color.parseColor("#0055FF"), card(screen, R.id.card_color2));

        // One click switches to custom mode and stores the change at once.
        screen.findViewById(R.id.cl_color_mode).performClick();
        assertEquals("Custom", mode.getText().toString());
        assertFalse(SettingsPrefs.getEdgeColorModePreset());
        screen.findViewById(R.id.cl_edge_color1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so the picker has a width and height to touch.
        ShadowLooper.idleMainLooper();
        ColorPickerView picker = dialog.findViewById(R.id.colorPickerView);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at a quarter of the width and a third of the height pick some
            // colour; the test only needs it to differ from the preset colour.
            MotionEvent event = MotionEvent.obtain(t, t, action, picker.getWidth() / 4f, picker.getHeight() / 3f, 0);
            picker.dispatchTouchEvent(event);
            event.recycle();
        }
        int picked = picker.getSelectedColor();
        assertNotEquals(Color.parseColor("#FF0055"), picked);
        // The dialog's code label shows the colour as #FF followed by six upper-case hex digits of
        // its RGB part.
        assertEquals(String.format("#FF%06X", picked & 0xFFFFFF),
                ((TextView) dialog.findViewById(R.id.txt_color_code)).getText().toString());
        // Apply closes the dialog and writes the colour to both the custom slot and the active
        // colour 1.
        dialog.findViewById(R.id.btn_apply).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(picked, (int) SettingsPrefs.getAnimSelectedColorCustom1());
        assertEquals(picked, (int) SettingsPrefs.getAnimSelectedColor1());
        assertEquals(picked, card(screen, R.id.card_color1));
        // Preset again: the animation takes the preset colours, the custom one is kept for later.
        screen.findViewById(R.id.cl_color_mode).performClick();
        assertEquals(Color.parseColor("#FF0055"), (int) SettingsPrefs.getAnimSelectedColor1());
        assertEquals(picked, (int) SettingsPrefs.getAnimSelectedColorCustom1());
        // Back in custom mode, the kept colour is active again.
        screen.findViewById(R.id.cl_color_mode).performClick();
        assertEquals(picked, (int) SettingsPrefs.getAnimSelectedColor1());

        assertEquals(R.mipmap.selected, res(screen.findViewById(R.id.img_smooth)));
        // Choosing dashed stores the mode string and swaps the selected and normal marks between
        // the two rows.
        screen.findViewById(R.id.ll_dashed).performClick();
        assertEquals("dashed", SettingsPrefs.getEdgeMode());
        assertEquals(R.mipmap.selected, res(screen.findViewById(R.id.img_dashed)));
        assertEquals(R.mipmap.normal, res(screen.findViewById(R.id.img_smooth)));

        // Notch off zeroes its shape and hides its rows in the edge settings.
        SettingsPrefs.setNotchWidth(120);
        // Non-zero sizes are set first, so the toggle's zeroing shows in the sum.
        SettingsPrefs.setNotchHeight(30);
        assertEquals(R.mipmap.check, res(screen.findViewById(R.id.btn_enable_notch)));
        screen.findViewById(R.id.cl_enable_notch).performClick();
        assertFalse(SettingsPrefs.getEnableNotch());
        assertEquals(0, SettingsPrefs.getNotchWidth() + SettingsPrefs.getNotchHeight());
        assertEquals(R.mipmap.uncheck, res(screen.findViewById(R.id.btn_enable_notch)));
        // A fresh edge-settings screen follows the toggle: the notch width row is gone and the
        // edge size bar remains.
        EdgeSettingActivity edge = Robolectric.buildActivity(EdgeSettingActivity.class).setup().get();
        assertEquals(View.GONE, edge.findViewById(R.id.ll_notch_width).getVisibility());
        assertEquals(View.VISIBLE, edge.findViewById(R.id.seekBar_stroke_size).getVisibility());
    }

    @Test
    public void eachStyleOffersItsOwnSettingsAndColourSlots() {
        int[] slots = {R.id.cl_edge_color1, R.id.cl_edge_color2, R.id.cl_edge_color3, R.id.cl_edge_color4, R.id.cl_edge_color5};
        // style -> notch row, smooth/dashed row, colour section, the five colour slots (1 = shown)
        int[][] expected = {
                {1, 1, 1, 1, 1, 1, 1, 1, 1},
                {35, 1, 0, 1, 1, 1, 1, 1, 1},
                {3, 0, 0, 0, -1, -1, -1, -1, -1},
                {21, 0, 0, 1, 0, 1, 0, 0, 0},
                {6, 0, 0, 1, 1, 1, 0, 0, 0},
                {24, 0, 0, 1, 1, 0, 0, 0, 0},
        };
        for (int[] row : expected) {
            AnimationSettingsActivity screen = openSettings(row[0]);
            int[] ids = {R.id.cl_enable_notch, R.id.cl_edge_mode, R.id.cl_color};
            // The five slots are checked only when the colour section is expected to be shown, so
            // the -1 entries of style 3 are never read.
            for (int i = 0; i < 3 + (row[3] == 1 ? 5 : 0); i++) {
                View view = screen.findViewById(i < 3 ? ids[i] : slots[i - 3]);
                // A 1 means visible; any other value means not visible.
                assertEquals("style " + row[0] + " item " + i, row[i + 1] == 1, view.getVisibility() == View.VISIBLE);
            }
        }
    }

    /**
     * The start and stop tracking callbacks around the change stand in for a finger drag; the test
     * shows that the screen ignores a progress change made outside them.
     */
    static void drag(EdgeSettingActivity screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress, true);
        listener.onStopTrackingTouch(bar);
    }

    static int progress(EdgeSettingActivity screen, int id) {
        return ((SeekBar) screen.findViewById(id)).getProgress();
    }

    /** Alpha of the notch cover just below the middle of its top edge. */
    static int topCentreAlpha(NotchJava notch) {
        Bitmap bitmap = Bitmap.createBitmap(notch.getWidth(), notch.getHeight(), Bitmap.Config.ARGB_8888);
        notch.draw(new Canvas(bitmap));
        // y = 4 lies inside the cut once there is one: opaque black gives 255, and the cut gives
        // 0.
        return Color.alpha(bitmap.getPixel(notch.getWidth() / 2, 4));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draggingTheBarsReshapesTheNotchAndTheValuesComeBack() {
        EdgeSettingActivity screen = Robolectric.buildActivity(EdgeSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        NotchJava notch = screen.findViewById(R.id.notch);
        // Bitmap.createBitmap refuses a zero size, so the notch must be laid out first.
        assertTrue(notch.getWidth() > 0);
        // Fully opaque at the top centre, because no notch is cut at the start.
        assertEquals(255, topCentreAlpha(notch));
        drag(screen, R.id.seekBar_width, 40);
        drag(screen, R.id.seekBar_height, 30);
        // Width 40 and height 30 open the cut, so the same pixel is now clear.
        assertEquals(0, topCentreAlpha(notch));
        drag(screen, R.id.seekBar_curve_top_radius, 10);
        drag(screen, R.id.seekBar_curve_bottom, 8);
        drag(screen, R.id.seekBar_top_corner_radius, 60);
        drag(screen, R.id.seekBar_bottom_corner_radius, 70);
        drag(screen, R.id.seekBar_stroke_size, 3);
        drag(screen, R.id.seekBar_edge_speed, 0);
        // The speed bar refuses 0: both the bar and the stored speed are raised to 1.
        assertEquals(1, progress(screen, R.id.seekBar_edge_speed));
        assertEquals(1L, SettingsPrefs.getSpeed());
        drag(screen, R.id.seekBar_edge_speed, 7);
        // Without a drag a progress change is ignored.
        ((SeekBar) screen.findViewById(R.id.seekBar_height)).setProgress(90);

        // Width and curve top are stored at three times the bar value (40 becomes 120, 10 becomes
        // 30); the other bars are stored as they are.
        assertEquals(120, SettingsPrefs.getNotchWidth());
        assertEquals(30, SettingsPrefs.getNotchHeight());
        assertEquals(30, SettingsPrefs.getCurveTopRadius());
        assertEquals(8, SettingsPrefs.getCurveBottomRadius());
        assertEquals(60, SettingsPrefs.getCornerTopRadius());
        assertEquals(70, SettingsPrefs.getCornerBottomRadius());
        // The edge size has a floor of 5, which is also the notch cover's inset.
        assertEquals(5, SettingsPrefs.getBorderSize());
        assertEquals(5, ((FrameLayout.LayoutParams) notch.getLayoutParams()).topMargin);
        assertEquals(7L, SettingsPrefs.getSpeed());
        // The running rainbow took the new speed without the screen being rebuilt.
        assertEquals(7L, ((EdgeRainbowView) screen.findViewById(R.id.rainbowView)).getSpeed());

        // A freshly built screen must put every bar back where it was dragged, with the edge size
        // at its floored value of 5.
        EdgeSettingActivity again = Robolectric.buildActivity(EdgeSettingActivity.class).setup().get();
        int[] ids = {R.id.seekBar_width, R.id.seekBar_height, R.id.seekBar_curve_top_radius, R.id.seekBar_curve_bottom,
                R.id.seekBar_top_corner_radius, R.id.seekBar_bottom_corner_radius, R.id.seekBar_stroke_size, R.id.seekBar_edge_speed};
        int[] expected = {40, 30, 10, 8, 60, 70, 5, 7};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], progress(again, ids[i]));
        }
        assertEquals(7L, ((EdgeRainbowView) again.findViewById(R.id.rainbowView)).getSpeed());
        // The notch shape is also rebuilt from the stored settings, so the top centre is clear
        // again.
        assertEquals(0, topCentreAlpha((NotchJava) again.findViewById(R.id.notch)));
    }
}
