package com.nornevik.utills;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spacing for the Explore "My Style" grid, where most photos take one cell and the positions in
 * {@code bigPositions} take a 2x2 block. The list is the one the grid's span lookup fills as it
 * goes (ExploreFragment.checkPositionForSpan), so this decoration sees the same blocks as the
 * layout. It places the items as the grid does, row by row into the first free cells, to know
 * each item's column, and then puts the spacing between touching items only (none on the outer
 * edges or above the first row), shared out so the columns keep equal widths.
 */
public class ItemDecorations extends RecyclerView.ItemDecoration {

    private static final int BIG_SPAN = 2;

    private final int spacingPx;
    private final int spanCount;
    private final ArrayList<Integer> bigPositions;

    public ItemDecorations(int spacingPx, int spanCount, ArrayList<Integer> bigPositions) {
        this.spacingPx = spacingPx;
        this.spanCount = spanCount;
        this.bigPositions = bigPositions;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int[] cell = placeOf(position);
        int row = cell[0];
        int column = cell[1];
        int span = spanOf(position);
        outRect.left = column * spacingPx / spanCount;
        outRect.right = spacingPx - (column + span) * spacingPx / spanCount;
        outRect.top = row > 0 ? spacingPx : 0;
        outRect.bottom = 0;
    }

    private int spanOf(int position) {
        return bigPositions != null && bigPositions.contains(position) ? Math.min(BIG_SPAN, spanCount) : 1;
    }

    /** Row and column of the item's top-left cell, filling the grid as the layout does. */
    private int[] placeOf(int position) {
        List<boolean[]> taken = new ArrayList<>();
        int firstOpenRow = 0;
        int[] place = {0, 0};
        for (int p = 0; p <= position; p++) {
            int span = spanOf(p);
            place = firstFit(taken, firstOpenRow, span);
            for (int r = place[0]; r < place[0] + span; r++) {
                boolean[] cells = rowAt(taken, r);
                for (int c = place[1]; c < place[1] + span; c++) {
                    cells[c] = true;
                }
            }
            while (firstOpenRow < taken.size() && isFull(taken.get(firstOpenRow))) {
                firstOpenRow++;
            }
        }
        return place;
    }

    private int[] firstFit(List<boolean[]> taken, int fromRow, int span) {
        for (int r = fromRow; ; r++) {
            for (int c = 0; c + span <= spanCount; c++) {
                if (fits(taken, r, c, span)) {
                    return new int[]{r, c};
                }
            }
        }
    }

    private boolean fits(List<boolean[]> taken, int row, int column, int span) {
        for (int r = row; r < row + span; r++) {
            if (r >= taken.size()) {
                return true;
            }
            for (int c = column; c < column + span; c++) {
                if (taken.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean[] rowAt(List<boolean[]> taken, int row) {
        while (taken.size() <= row) {
            taken.add(new boolean[spanCount]);
        }
        return taken.get(row);
    }

    private boolean isFull(boolean[] cells) {
        for (boolean cell : cells) {
            if (!cell) {
                return false;
            }
        }
        return true;
    }
}
