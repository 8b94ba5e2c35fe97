package com.nornevik.helper;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a single tap from a double tap: a second tap within {@link #DOUBLE_CLICK_TIME_DELTA} ms
 * is a double click; otherwise the tap becomes a single click once that time has passed, so a
 * double tap never also counts as a single one.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    public static final long DOUBLE_CLICK_TIME_DELTA = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSingleClick;

    @Override
    public void onClick(final View v) {
        // A pending single click means this is the second tap within 300 ms. The single click is
        // cancelled and only the double click fires.
        if (pendingSingleClick != null) {
            handler.removeCallbacks(pendingSingleClick);
            pendingSingleClick = null;
            onDoubleClick(v);
            return;
        }
        pendingSingleClick = new Runnable() {
            @Override
            public void run() {
                // Cleared before the callback, so the next tap starts a new pair. A single click
                // always arrives 300 ms late.
                pendingSingleClick = null;
                onSingleClick(v);
            }
        };
        handler.postDelayed(pendingSingleClick, DOUBLE_CLICK_TIME_DELTA);
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
