package com.nornevik.utills;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin lines between the photos of a grid, like a photo album: items that touch get the given
 * spacing between them, while the grid's outer edges and its first row get none. The space is
 * shared out so every column keeps the same width.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {

    private final int spacingPx;
    private final int columns;

    public ItemDecorationAlbumColumns(int spacingPx, int columns) {
        this.spacingPx = spacingPx;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // A view being removed has no layout position; it keeps the offsets it was given, all
        // zero.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Shares the spacing so every column loses the same width. With spacing 12 and 3 columns:
        // column 0 gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8 and 0. Each
        // column loses 8, and touching neighbours sum to 12.
        int column = position % columns;
        outRect.left = column * spacingPx / columns;
        outRect.right = spacingPx - (column + 1) * spacingPx / columns;
        // Every row but the first gets the gap above it, and none goes below, so the last row
        // meets the bottom edge.
        outRect.top = position >= columns ? spacingPx : 0;
        outRect.bottom = 0;
    }
}
