package com.nornevik.android.pageindicator;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.nornevik.android.R;

/**
 * A row of dots under an image pager, one per page, the current page's dot dark and the others
 * light. It follows the pager it is given as the user swipes; {@link #notifyDataSetChanged()}
 * makes it count the pages again after the pager's adapter has changed.
 * <p>
 * The main version's screens use androidx's ViewPager and the older screens the support library's
 * {@code android.support.v4.view.ViewPager}, two unrelated classes, so there is a
 * {@code setViewPager} for each.
 */
public class SimpleViewPagerIndicator extends View {

    /** What the dots need to know of either kind of pager. */
    private interface Pager {
        int getPageCount();

        int getCurrentItem();

        void stopListening();
    }

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private Pager pager;
    private int pageCount;
    private int currentPage;

    public SimpleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        radius = res.getDimension(R.dimen.page_indicator_radius);
        gap = res.getDimension(R.dimen.page_indicator_gap);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.page_indicator_selected));
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.page_indicator_unselected));
    }

    /** Follows an androidx pager (main version). */
    public void setViewPager(final ViewPager viewPager) {
        // Held in a final local so stopListening removes exactly the listener added here.
        final ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        };
        viewPager.addOnPageChangeListener(listener);
        follow(new Pager() {
            @Override
            public int getPageCount() {
                // A pager without an adapter counts as zero pages: nothing is drawn and the
                // measured width is padding only.
                return viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
            }

            @Override
            public int getCurrentItem() {
                return viewPager.getCurrentItem();
            }

            @Override
            public void stopListening() {
                viewPager.removeOnPageChangeListener(listener);
            }
        });
    }

    /** Follows a support-library pager (older screens). */
    public void setViewPager(final android.support.v4.view.ViewPager viewPager) {
        final android.support.v4.view.ViewPager.SimpleOnPageChangeListener listener =
                new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        showPage(position);
                    }
                };
        viewPager.addOnPageChangeListener(listener);
        follow(new Pager() {
            @Override
            public int getPageCount() {
                return viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
            }

            @Override
            public int getCurrentItem() {
                return viewPager.getCurrentItem();
            }

            @Override
            public void stopListening() {
                viewPager.removeOnPageChangeListener(listener);
            }
        });
    }

    /** Counts the pages again and marks the pager's current one. */
    public void notifyDataSetChanged() {
        // Width depends on the page count, so a new layout is needed only when the count changes.
        // A new current page needs only a redraw.
        int oldCount = pageCount;
        pageCount = pager != null ? pager.getPageCount() : 0;
        currentPage = pager != null ? pager.getCurrentItem() : 0;
        if (oldCount != pageCount) {
            requestLayout();
        }
        invalidate();
    }

    private void follow(Pager newPager) {
        // A list row binds the same indicator again and again: only the latest pager is followed
        if (pager != null) {
            // Without this the previous pager's listener would keep moving the dots of this view.
            pager.stopListening();
        }
        pager = newPager;
        // Reads the count and current page from the new pager at once, instead of waiting for its
        // first page change.
        notifyDataSetChanged();
    }

    private void showPage(int position) {
        if (position != currentPage) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a radius of 4, a gap of 8 and 3 pages give 3·8 + 2·8 = 40 px before
        // padding. One page still reserves one dot's width although onDraw draws none.
        float dotsWidth = pageCount > 0 ? pageCount * 2 * radius + (pageCount - 1) * gap : 0;
        int width = resolveSize((int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Always one dot high plus padding, even with no pages.
        int height = resolveSize((int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single picture needs no dots
        if (pageCount < 2) {
            return;
        }
        float dotsWidth = pageCount * 2 * radius + (pageCount - 1) * gap;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row in the padded width; x is the centre of the first dot. With an inner
        // width of 100 and a row of 40, the first centre is 30 + radius from the left padding.
        float x = getPaddingLeft() + (innerWidth - dotsWidth) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < pageCount; i++) {
            // When currentPage lies outside 0..pageCount-1, every dot is drawn light.
            canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint : unselectedPaint);
            x += 2 * radius + gap;
        }
    }
}
