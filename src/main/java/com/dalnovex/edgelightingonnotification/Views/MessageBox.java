/*
 * Builds a rounded dark card in code, with an icon on the left and a column of app name, title and
 * text on the right, and shows one NotificationListener.NotificationInfo in it.
 * setDataOnNotificationDialog fills the card and shows it. showDialog shows it again only while it
 * still holds an info. onTouchEvent turns a sideways drag into either a snap back or a slide-out
 * that ends in dismiss. dismiss clears the held info before broadcasting, so a later showDialog
 * finds nothing to show. Text sizes are read from SettingsPrefs once, at construction.
 */
package com.dalnovex.edgelightingonnotification.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovex.edgelightingonnotification.Service.NotificationListener;
import com.dalnovex.edgelightingonnotification.Utils.MyTextViewBold;
import com.dalnovex.edgelightingonnotification.Utils.MyTextViewRegular;

import app.autostart.SettingsPrefs;

import state.AuthSuccessHandler;

/**
 * Notification box of the lock and preview screens: app icon, app name, title and text of one
 * notification. Swiping it sideways hides it and asks NotificationListener to cancel that
 * notification. It starts hidden.
 */
public class MessageBox extends LinearLayout {
    private ImageView iconView;
    private TextView appNameText;
    private TextView titleText;
    private TextView messageText;
    /**
     * Null means nothing to show: showDialog then does nothing and dismiss sends no broadcast.
     */
    private NotificationListener.NotificationInfo notificationInfo;
    /**
     * A raw screen x, not a view-local one, because the view itself moves with translationX during
     * the drag and local coordinates would shift under the finger.
     */
    private float downX;

    public MessageBox(Context context) {
        super(context);
        init(context);
    }

    public MessageBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        new SettingsPrefs(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 12 dp value serves as the card's inner padding and as the gap between the icon and
        // the text column.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC202020"));
        background.setCornerRadius(dp(16));
        setBackground(background);

        iconView = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(40), dp(40));
        iconParams.setMargins(0, 0, padding, 0);
        addView(iconView, iconParams);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        // The stored box size (5 to 30 dp, chosen in NotificationActivity) is the title size
        float size = SettingsPrefs.getNotiBoxSize();
        // With a stored size of 20 the app name is 15 dp, the title 20 dp and the text 17 dp; only
        // the text may wrap, to at most three lines.
        appNameText = addText(column, new MyTextViewRegular(context), size * 0.75f, 1);
        titleText = addText(column, new MyTextViewBold(context), size, 1);
        messageText = addText(column, new MyTextViewRegular(context), size * 0.85f, 3);
        // Zero width with weight 1 gives the column all the width the icon leaves, so long text is
        // ellipsized instead of widening the card.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        setVisibility(GONE);
    }

    private TextView addText(LinearLayout column, TextView textView, float sizeDp, int maxLines) {
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        textView.setMaxLines(maxLines);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(textView);
        return textView;
    }

    private int dp(float value) {
        // The cast truncates: 12 dp at density 2.625 is 31.5 and becomes 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Fills the box from info and shows it. A null info leaves nothing to show, so the box hides.
     */
    public void setDataOnNotificationDialog(NotificationListener.NotificationInfo info) {
        notificationInfo = info;
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        Drawable icon = info.getIcon(getContext());
        if (icon != null && icon.getConstantState() != null) {
            // The icon row shows the same drawable; a copy keeps the two views' bounds apart.
            icon = icon.getConstantState().newDrawable().mutate();
        }
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : GONE);
        // Falls back to the package name when no app label is known.
        appNameText.setText(info.getAppLabel() != null ? info.getAppLabel() : info.getPackageName());
        titleText.setText(info.getTitle());
        messageText.setText(info.getText());
        // Empty title or text rows are removed so the card keeps no blank space for them.
        titleText.setVisibility(TextUtils.isEmpty(info.getTitle()) ? GONE : VISIBLE);
        messageText.setVisibility(TextUtils.isEmpty(info.getText()) ? GONE : VISIBLE);
        showDialog();
    }

    public void showDialog() {
        if (notificationInfo == null) {
            return;
        }
        // Cancelling a running slide-out also drops its end action, which would otherwise hide the
        // box and dismiss the newly shown notification; translation and alpha are reset because a
        // swipe may have left the box shifted or faded.
        animate().cancel();
        setTranslationX(0f);
        setAlpha(1f);
        setVisibility(VISIBLE);
    }

    /**
     * Follows a horizontal drag. Let go past a third of the width, the box slides out and the
     * notification is dismissed; otherwise it slides back.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                // Stops a running snap-back so it does not fight the new drag.
                animate().cancel();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                setTranslationX(dx);
                // Fades with distance: a drag of half the width gives alpha 0.5, and a full width
                // or more gives 0.
                setAlpha(1f - Math.min(1f, Math.abs(dx) / getWidth()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float distance = event.getRawX() - downX;
                // Only a release can dismiss; a cancelled gesture always snaps back. On a 900 px
                // wide box, a release 301 px off dismisses and one 300 px off returns.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > getWidth() / 3f) {
                    // Slides out toward the side the finger went, one full width away.
                    float end = distance > 0 ? getWidth() : -getWidth();
                    animate().translationX(end).alpha(0f).setDuration(150).withEndAction(this::dismiss);
                } else {
                    animate().translationX(0f).alpha(1f).setDuration(150);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Hides the box and sends NOTIFICATION_DISMISSED, which NotificationListener's DismissReceiver
     * turns into a cancel of the notification. The broadcast stays inside the process, so the
     * NotificationInfo (it holds a Drawable) is handed over as it is.
     */
    private void dismiss() {
        setVisibility(GONE);
        NotificationListener.NotificationInfo info = notificationInfo;
        // Cleared before the broadcast so the box no longer refers to the dismissed notification,
        // and a second call returns early.
        notificationInfo = null;
        if (info == null) {
            return;
        }
        Intent intent = new Intent("NOTIFICATION_DISMISSED");
        intent.putExtra("DATA", info);
        // A new registrar is made on each call, but LocalBroadcastManager.getInstance returns the
        // single instance for the process, so receivers registered through any other registrar
        // still get this intent.
        new AuthSuccessHandler.ReceiverRegistrar(getContext()).send(intent);
    }
}
