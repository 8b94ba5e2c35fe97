package com.nornevik.android.pageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * TextView for long texts (terms, descriptions) shown a few lines high inside a scrolling detail
 * screen: while a finger is on it and its text can scroll, the enclosing ScrollView leaves the
 * gesture to it, so the text scrolls instead of the page.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(true);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(true);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVerticalScrollBarEnabled(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		// Only text that overflows in either direction claims the gesture. Short text leaves the
		// parent free to scroll the page.
		if (parent != null && (canScrollVertically(1) || canScrollVertically(-1))) {
			int action = event.getActionMasked();
			// Held while the finger is down, handed back when it lifts
			parent.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		// Every event still goes to TextView. This method only changes whether the parent may
		// intercept.
		return super.onTouchEvent(event);
	}
}
