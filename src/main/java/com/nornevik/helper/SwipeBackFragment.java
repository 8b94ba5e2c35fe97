package com.nornevik.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import com.nornevik.ui.BaseActivity;

/**
 * A screen the user can dismiss by dragging it to the right from its left edge: the content is
 * wrapped in a layout that follows the finger and pops the screen off the back stack once it has
 * been dragged past a third of its width.
 */
public abstract class SwipeBackFragment extends FragmentBase<BaseActivity> {

    /** Part of the width the content must be dragged (or flung) past to close the screen. */
    private static final float CLOSE_THRESHOLD = 1f / 3;

    /** Wraps {@code content} in the swipe-back layout; return the result from onCreateView. */
    protected View attachToSwipeBack(View content) {
        SwipeBackLayout layout = new SwipeBackLayout(content.getContext());
        // Fills the container that the content would otherwise have filled.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /** Called once the content has been swiped away. */
    protected void onSwipedBack() {
        // Settling can end after the fragment has been removed. Popping then would hit the wrong
        // back stack entry.
        if (isAdded()) {
            getParentFragmentManager().popBackStack();
        }
    }

    private class SwipeBackLayout extends FrameLayout {

        private final ViewDragHelper dragHelper;
        private View content;

        SwipeBackLayout(Context context) {
            super(context);
            setBackgroundColor(Color.TRANSPARENT);
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            // Only drags that begin at the left edge are tracked.
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            content = child;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Children keep their touches until the helper sees an edge drag begin.
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            // Claims the gesture so the rest of its events keep coming here.
            return true;
        }

        @Override
        public void computeScroll() {
            // Advances the settle animation one frame. True means the content is still moving.
            if (dragHelper.continueSettling(true)) {
                postInvalidateOnAnimation();
            }
        }

        private class DragCallback extends ViewDragHelper.Callback {
            private boolean closing;

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Touching the content never captures it. Only an edge drag does, so the screen
                // moves only from the edge.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                if (content != null) {
                    // content is the last added child. It is null until attachToSwipeBack adds
                    // one.
                    dragHelper.captureChildView(content, pointerId);
                }
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the left edge within 0..width: never left of its place, never past the
                // right side.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A range above zero lets the helper take the drag away from clickable children.
                return getWidth();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                int width = getWidth();
                // Any rightward fling closes the screen. Otherwise it must be past a third: at
                // width 900, left must exceed 300.
                closing = xvel > 0 || child.getLeft() > width * CLOSE_THRESHOLD;
                dragHelper.settleCapturedViewAt(closing ? width : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Pops only after settling off screen. A drag that settled back at 0 leaves
                // closing false.
                if (state == ViewDragHelper.STATE_IDLE && closing) {
                    closing = false;
                    onSwipedBack();
                }
            }
        }
    }
}
