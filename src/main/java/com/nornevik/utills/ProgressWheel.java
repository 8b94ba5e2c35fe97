package com.nornevik.utills;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornevik.android.R;

/**
 * The app's loading indicator: an arc that turns round a faint rim while the view is shown. The
 * screens only show or hide it (setVisibility), so it spins from the start; the loading rows of
 * the lists call {@link #spin()} when they are bound, which starts the turn again from the top.
 * The arc grows and shrinks while it turns, like the platform's indeterminate spinner.
 */
public class ProgressWheel extends View {

    /** Turning speed of the arc, degrees per second. */
    private static final float SPIN_DEGREES_PER_SECOND = 230f;
    /** Time the arc takes to grow from its shortest to its longest length, and back. */
    private static final long BAR_CYCLE_MS = 460;
    private static final float BAR_MIN_SWEEP = 16f;
    private static final float BAR_MAX_SWEEP = 270f;
    private static final int DEFAULT_RADIUS_DP = 24;
    private static final int DEFAULT_BAR_WIDTH_DP = 3;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final int circleRadius;
    private final int barWidth;

    /**
     * True from the start, so a wheel that is only made visible turns without a call to spin().
     */
    private boolean spinning = true;
    private float startAngle;
    private float barSweep = BAR_MIN_SWEEP;
    private long cycleTime;
    private boolean growing = true;
    private long lastFrameTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circleRadius = dp(DEFAULT_RADIUS_DP);
        barWidth = dp(DEFAULT_BAR_WIDTH_DP);

        barPaint.setColor(ContextCompat.getColor(context, R.color.progress_wheel_bar));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(ContextCompat.getColor(context, R.color.progress_wheel_rim));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
    }

    /** Starts the wheel turning again from the top with the shortest arc. */
    public void spin() {
        spinning = true;
        startAngle = 0;
        barSweep = BAR_MIN_SWEEP;
        cycleTime = 0;
        growing = true;
        // Restarts the clock so the first frame after spin() does not jump by the time since the
        // last frame.
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bar width is added because the stroke is centred on the circle and half of it lies
        // outside the radius. By default this is 2 x 24 + 3 = 51 dp, plus padding.
        int wanted = 2 * circleRadius + barWidth;
        int width = resolveSize(wanted + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(wanted + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel keeps its own size and sits in the middle of whatever room it is given
        int innerWidth = w - getPaddingLeft() - getPaddingRight();
        int innerHeight = h - getPaddingTop() - getPaddingBottom();
        // Shrinks the circle to fit a smaller room but never grows it past circleRadius.
        float radius = Math.min(circleRadius, (Math.min(innerWidth, innerHeight) - barWidth) / 2f);
        float cx = getPaddingLeft() + innerWidth / 2f;
        float cy = getPaddingTop() + innerHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A hidden wheel stops posting frames in onDraw, so it has to be restarted here.
        if (visibility == VISIBLE) {
            // Time spent hidden does not count as turning
            lastFrameTime = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A full circle: drawArc with a 360-degree sweep draws the whole ring.
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        if (!spinning) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long delta = now - lastFrameTime;
        lastFrameTime = now;
        advance(delta);
        // The -90 puts angle 0 at twelve o'clock, since Canvas angles start at three o'clock.
        canvas.drawArc(circleBounds, startAngle - 90, barSweep, false, barPaint);
        // The frame loop ends once the view or an ancestor is hidden; onVisibilityChanged starts
        // it again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    /** Moves the arc on by the given time: it turns, and its length swings between min and max. */
    private void advance(long deltaMillis) {
        // A 16 ms frame turns the arc 16 x 230 / 1000 = 3.68 degrees.
        startAngle = (startAngle + deltaMillis * SPIN_DEGREES_PER_SECOND / 1000f) % 360f;
        cycleTime += deltaMillis;
        // The leftover time is kept; a frame of two cycles or more still flips the direction only
        // once.
        if (cycleTime >= BAR_CYCLE_MS) {
            cycleTime %= BAR_CYCLE_MS;
            growing = !growing;
        }
        float fraction = (float) cycleTime / BAR_CYCLE_MS;
        // Eases from 0 to 1 and is slow at both ends: fraction 0 gives 0, 0.5 gives 0.5, and 1
        // gives 1.
        float eased = (float) (Math.cos((fraction + 1) * Math.PI) / 2f + 0.5f);
        float length = BAR_MAX_SWEEP - BAR_MIN_SWEEP;
        if (growing) {
            barSweep = BAR_MIN_SWEEP + eased * length;
        } else {
            // While shrinking the tail catches up with the head, so the head keeps its place
            float newSweep = BAR_MAX_SWEEP - eased * length;
            // The head (startAngle + barSweep) stays put while the tail moves up to it. startAngle
            // may pass 360 here until the next frame's modulo.
            startAngle += barSweep - newSweep;
            barSweep = newSweep;
        }
    }

    private int dp(int value) {
        // Rounded to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
