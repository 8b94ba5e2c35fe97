// Stand-in for AndroidSwipeLayout (com.daimajia.swipe): SwipeLayout, a row whose top ("surface")
// view, its last child, is dragged left to show the "bottom" view, its first child, laid against the
// right edge. It keeps its open/closed state and tells its listeners when it opens or closes.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the last child (the surface) by translationX between 0 and minus the first child's width;
 * onLayout pins that first child against the right edge. A horizontal drag past touch slop makes
 * the surface follow the finger. On release the row opens if the surface is past half the width,
 * and otherwise closes. A tap on an open row closes it. Listeners hear only real status changes.
 * The library can also drag from other edges and has several show modes; this stub handles only a
 * leftward pull.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    /** Told when the row has opened or closed. */
    public interface SwipeListener {
        /**
         * The library's SwipeListener also has start-open, start-close, update and hand-release
         * callbacks; this stub's has only onOpen and onClose.
         */
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final long SETTLE_MS = 200;

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private Status status = Status.Close;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveSurface(-bottomWidth(), smooth);
        setStatus(Status.Open);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveSurface(0, smooth);
        setStatus(Status.Close);
    }

    private void setStatus(Status newStatus) {
        if (status == newStatus) {
            return;
        }
        status = newStatus;
        for (SwipeListener listener : new ArrayList<>(listeners)) {
            if (newStatus == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private View surface() {
        return getChildCount() >= 2 ? getChildAt(getChildCount() - 1) : null;
    }

    private int bottomWidth() {
        if (getChildCount() < 2) {
            return 0;
        }
        View bottom = getChildAt(0);
        return bottom.getWidth() > 0 ? bottom.getWidth() : bottom.getMeasuredWidth();
    }

    private void moveSurface(float translation, boolean smooth) {
        View surface = surface();
        if (surface == null) {
            return;
        }
        surface.animate().cancel();
        if (smooth && isLaidOut()) {
            surface.animate().translationX(translation).setDuration(SETTLE_MS).start();
        } else {
            surface.setTranslationX(translation);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View bottomView = getChildAt(0);
            int width = bottomView.getMeasuredWidth();
            int end = right - left - getPaddingRight();
            bottomView.layout(end - width, bottomView.getTop(), end, bottomView.getBottom());
            View surface = surface();
            surface.animate().cancel();
            surface.setTranslationX(status == Status.Open ? -width : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (surface() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = surface();
        if (surface == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    float translation = startTranslation + ev.getX() - downX;
                    surface.setTranslationX(Math.max(-bottomWidth(), Math.min(0, translation)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    settle();
                } else if (status == Status.Open) {
                    // a tap on an open row closes it
                    close();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        View surface = surface();
        startTranslation = surface == null ? 0 : surface.getTranslationX();
        dragging = false;
    }

    /** A horizontal move past the touch slop starts a drag and keeps the parent from scrolling. */
    private boolean checkDragStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    /** A release past half of the bottom view opens the row, otherwise it closes. */
    private void settle() {
        View surface = surface();
        if (surface != null && bottomWidth() > 0 && surface.getTranslationX() < -bottomWidth() / 2f) {
            open();
        } else {
            close();
        }
    }
}
