package app.autostart;

import android.os.SystemClock;
import android.view.View;

/** Ignores a click that comes within a second of the previous click. */
public abstract class ThrottledClickListener implements View.OnClickListener {
    public static final long DEBOUNCE_MS = 1000L;
    public long lastClickTime;

    public abstract void onThrottledClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // The time is recorded even for ignored clicks. With taps at 0, 800 and 1600 ms, only the
        // first runs, since each later tap is within a second of the one before.
        long elapsed = now - lastClickTime;
        lastClickTime = now;
        if (elapsed <= DEBOUNCE_MS) {
            return;
        }
        onThrottledClick(v);
    }
}
