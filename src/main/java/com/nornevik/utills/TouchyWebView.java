package com.nornevik.utills;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView for an article inside a scrolling screen: while a finger is on it, the parents are
 * asked not to take the touch over, so a swipe on the article moves the article instead of the
 * screen around it.
 */
public class TouchyWebView extends WebView {

    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on every event, not once, because a parent clears the request at each new
        // touch-down.
        requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
