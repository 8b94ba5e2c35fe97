package com.nornevik.utills;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that tells its screen where the page is scrolled to, so the in-app browsers can hide
 * their toolbar while the reader scrolls down and bring it back on the way up, and that passes
 * its touches to a GestureDetector first (the browsers go back or close on a sideways fling).
 */
public class ObservableWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;
    private GestureDetector gestureDetector;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs first so the WebView's own scroll state is updated before the screen hears of it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // The new scroll position of the page, not the step since the last call: the
            // browsers compare it with the one they saw before
            onScrollChangedCallback.onScroll(l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The page still gets every touch, so it never misses the end of a scroll
        boolean handledByDetector = gestureDetector != null && gestureDetector.onTouchEvent(event);
        // super is evaluated first, so it runs whatever the detector returned. With the operands
        // swapped, a true from the detector would keep the touch from the page.
        return super.onTouchEvent(event) || handledByDetector;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        // One callback at a time: a new one replaces the last, and null stops the reports.
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        // Null stops touches going to a detector; the page still gets them.
        this.gestureDetector = gestureDetector;
    }

    /** Told the page's horizontal and vertical scroll position whenever the page scrolls. */
    public interface OnScrollChangedCallback {
        /**
         * dx and dy carry the page's scroll position l and t, as passed in onScrollChanged.
         */
        void onScroll(int dx, int dy);
    }
}
