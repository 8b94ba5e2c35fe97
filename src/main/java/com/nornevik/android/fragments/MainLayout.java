package com.nornevik.android.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Root of the sliding-menu screen. Its first child is the menu, its second the content (title bar
 * and the current page). The content fills the screen and covers the menu; toggleMenu() slides the
 * content to the right to uncover the menu along the left edge, and slides it back.
 */
public class MainLayout extends LinearLayout {

	// Share of the width the open menu takes
	private static final float MENU_WIDTH_RATIO = 0.8f;
	/**
	 * Length of every slide in ms, however far it goes. A toggle half-way through a slide still
	 * takes this long.
	 */
	private static final int SLIDING_DURATION = 300;
	// Delay between two animation steps, in ms
	private static final int FRAME_DELAY = 16;

	/**
	 * SHOWING and HIDING mean a slide is under way. The menu view is GONE only in HIDDEN, after a
	 * hide has finished.
	 */
	private enum MenuState {
		HIDDEN, SHOWING, SHOWN, HIDING
	}

	private View menu;
	private View content;
	private int menuWidth;
	// How far the content is moved to the right now
	private int contentXOffset;
	private MenuState currentMenuState = MenuState.HIDDEN;
	private final Scroller menuScroller;

	private final Runnable menuRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset must run before getCurrX, or the position would not advance.
			// Once it returns false, getCurrX holds the final offset, so the last frame still
			// lands exactly on the target.
			boolean isScrolling = menuScroller.computeScrollOffset();
			contentXOffset = menuScroller.getCurrX();
			if (isScrolling) {
				postDelayed(this, FRAME_DELAY);
			} else {
				onMenuSlidingComplete();
			}
			// The offset is applied only in onLayout, so every animation step needs a new layout
			// pass, not just a redraw.
			requestLayout();
		}
	};

	public MainLayout(Context context) {
		this(context, null);
	}

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		menuScroller = new Scroller(context, new DecelerateInterpolator());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menu = getChildAt(0);
		content = getChildAt(1);
		// Starts GONE so the closed menu is neither measured nor laid out until the first toggle.
		menu.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// For example, a width of 1080 px gives a menu of 864 px, and that is also the content
		// offset when the menu is open.
		menuWidth = (int) (width * MENU_WIDTH_RATIO);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (menu.getVisibility() != View.GONE) {
			menu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		if (currentMenuState == MenuState.SHOWN) {
			// keeps the menu open across a size change (e.g. rotation)
			contentXOffset = menuWidth;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		if (menu.getVisibility() != View.GONE) {
			menu.layout(0, 0, menuWidth, height);
		}
		content.layout(contentXOffset, 0, contentXOffset + (right - left), height);
	}

	/** Opens the menu when it is closed or closing, closes it otherwise. */
	public void toggleMenu() {
		int target;
		if (currentMenuState == MenuState.HIDDEN || currentMenuState == MenuState.HIDING) {
			currentMenuState = MenuState.SHOWING;
			// Made visible before the slide starts, so the next measure and layout include it
			// while the content uncovers it.
			menu.setVisibility(View.VISIBLE);
			target = menuWidth;
		} else {
			currentMenuState = MenuState.HIDING;
			target = 0;
		}
		// Stops any slide in progress. Otherwise two runnables would step the same scroller and
		// finish it twice.
		removeCallbacks(menuRunnable);
		menuScroller.forceFinished(true);
		// Starts from the current offset, so a toggle during a slide reverses from where the
		// content is rather than jumping.
		menuScroller.startScroll(contentXOffset, 0, target - contentXOffset, 0, SLIDING_DURATION);
		post(menuRunnable);
		invalidate();
	}

	private void onMenuSlidingComplete() {
		if (currentMenuState == MenuState.SHOWING) {
			currentMenuState = MenuState.SHOWN;
		} else if (currentMenuState == MenuState.HIDING) {
			currentMenuState = MenuState.HIDDEN;
			// Hidden only once the content covers it again. Hiding it earlier would leave an empty
			// strip during the slide.
			menu.setVisibility(View.GONE);
		}
	}

	/** True while the menu is open or opening, so Back closes it before leaving the screen. */
	public boolean isMenuShown() {
		return currentMenuState == MenuState.SHOWN || currentMenuState == MenuState.SHOWING;
	}
}
