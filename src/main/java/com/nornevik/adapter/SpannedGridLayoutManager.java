package com.nornevik.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of square-based cells ({@code columns} wide, each cell {@code cellAspectRatio} as wide as
 * it is high) whose items may cover several columns and rows, as the {@link GridSpanLookup} says:
 * 1x1 photos, 2x2 featured photos, a full-width 3x1 loading row. Items are placed in adapter order,
 * row by row, each into the first free block it fits, so small items fill the gaps beside big ones.
 *
 * Every item is laid out: the Explore grid sits in a NestedScrollView that shows it at full
 * height, so there is nothing to recycle. On its own the grid scrolls by moving its children.
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    public static class SpanInfo {
        public final int columnSpan;
        public final int rowSpan;

        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    private final float cellAspectRatio;
    /** Per adapter position, the block it covers in cells: left and top column/row, right and bottom exclusive. */
    private final List<Rect> cells = new ArrayList<>();
    private int cellHeight;
    private int rowCount;
    private int scrollOffset;

    public SpannedGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        this.columns = columns;
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass scraps all children and lays out each item again from scratch, placing them
        // anew.
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        placeItems(itemCount);
        // placeItems has already cleared cells and set rowCount to 0, so an empty adapter leaves
        // nothing to show.
        if (itemCount == 0) {
            scrollOffset = 0;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // A 1080 px wide grid with 3 columns gives 360 px cells at ratio 1, or 480 px at 0.75.
        cellHeight = Math.round(width / (float) columns / cellAspectRatio);
        // Clamped again because the item count or view size may have changed since the last
        // scroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll()));

        Rect insets = new Rect();
        for (int position = 0; position < itemCount; position++) {
            Rect cell = cells.get(position);
            // Column edges are spread over the whole width so rounding leaves no gap at the end.
            int left = getPaddingLeft() + cell.left * width / columns;
            // A 1000 px width over 3 columns gives edges 0, 333, 666 and 1000.
            int right = getPaddingLeft() + cell.right * width / columns;
            // Tops subtract scrollOffset so a relayout keeps the current scroll position.
            int top = getPaddingTop() + cell.top * cellHeight - scrollOffset;
            int bottom = getPaddingTop() + cell.bottom * cellHeight - scrollOffset;

            View child = recycler.getViewForPosition(position);
            addView(child);
            calculateItemDecorationsForChild(child, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The child fills its block less decoration insets and margins; a negative result is
            // measured as 0.
            int childWidth = right - left - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
            int childHeight = bottom - top - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(child, left, top, right, bottom);
        }
    }

    /**
     * Fills {@link #cells} for the first itemCount positions: each block goes to the first row
     * (from the first one with a free cell) and column where all its cells are free.
     */
    private void placeItems(int itemCount) {
        // Example with 3 columns, a 2x2 item then three 1x1 items: the 2x2 takes columns 0 and 1
        // of rows 0 and 1, the 1x1 items take column 2 of row 0, then of row 1, then column 0 of
        // row 2.
        cells.clear();
        List<boolean[]> taken = new ArrayList<>();
        int firstOpenRow = 0;
        rowCount = 0;
        for (int position = 0; position < itemCount; position++) {
            SpanInfo span = spanLookup.getSpanInfo(position);
            // Clamped to 1..columns so an over-wide item still fits a row; rowSpan is at least 1.
            int colSpan = Math.max(1, Math.min(span.columnSpan, columns));
            int rowSpan = Math.max(1, span.rowSpan);
            int row = firstOpenRow;
            int col = -1;
            // This loop always ends: rows past the end of taken count as free, and colSpan never
            // exceeds columns.
            while (col < 0) {
                for (int c = 0; c + colSpan <= columns; c++) {
                    if (isFree(taken, row, c, colSpan, rowSpan)) {
                        col = c;
                        break;
                    }
                }
                if (col < 0) {
                    row++;
                }
            }
            for (int r = row; r < row + rowSpan; r++) {
                // Rows are added only as items reach them.
                while (taken.size() <= r) {
                    taken.add(new boolean[columns]);
                }
                for (int c = col; c < col + colSpan; c++) {
                    taken.get(r)[c] = true;
                }
            }
            cells.add(new Rect(col, row, col + colSpan, row + rowSpan));
            rowCount = Math.max(rowCount, row + rowSpan);
            // Only fully filled rows are skipped, so rows further down that still have gaps are
            // searched again for later items.
            while (firstOpenRow < taken.size() && isFull(taken.get(firstOpenRow))) {
                firstOpenRow++;
            }
        }
    }

    /** The block the item at this position covers, in cells, or null before it is placed. */
    public Rect getCell(int position) {
        // Reflects the last layout pass; null for positions not laid out then.
        return position < cells.size() ? cells.get(position) : null;
    }

    private boolean isFree(List<boolean[]> taken, int row, int col, int colSpan, int rowSpan) {
        // Rows beyond taken are free and are not read.
        for (int r = row; r < row + rowSpan && r < taken.size(); r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFull(boolean[] row) {
        for (boolean cell : row) {
            if (!cell) {
                return false;
            }
        }
        return true;
    }

    private int maxScroll() {
        // 10 rows of 360 px in a 1800 px tall view give a maximum scroll of 1800 px; 0 when the
        // content fits.
        return Math.max(0, rowCount * cellHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // Kept within 0..maxScroll; returning less than dy tells RecyclerView the edge was
        // reached.
        int newOffset = Math.max(0, Math.min(scrollOffset + dy, maxScroll()));
        int scrolled = newOffset - scrollOffset;
        scrollOffset = newOffset;
        // Children move opposite to the scroll: scrolling down by 50 px moves them 50 px up.
        offsetChildrenVertical(-scrolled);
        return scrolled;
    }

    /**
     * The first position whose block reaches below the top edge, or NO_POSITION when the grid is
     * empty.
     */
    public int getFirstVisibleItemPosition() {
        if (getItemCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        for (int position = 0; position < cells.size(); position++) {
            // Block bottom in pixels, measured from the top padding.
            if (cells.get(position).bottom * cellHeight > scrollOffset) {
                return position;
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
