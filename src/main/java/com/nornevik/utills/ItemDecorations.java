package com.nornevik.utills;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.adapter.SpannedGridLayoutManager;

import java.util.ArrayList;

/**
 * Spacing for the Explore "My Style" grid: between touching items only (none on the outer edges or
 * above the first row), shared out so the columns keep equal widths. Each item's block comes from
 * the grid's SpannedGridLayoutManager, which has placed the items (1x1 photos, 2x2 blocks at the
 * positions in {@code bigPositions}, which its span lookup reads, and the full-width loading row)
 * before it asks for these offsets.
 */
public class ItemDecorations extends RecyclerView.ItemDecoration {

    private final int spacingPx;
    private final int spanCount;

    public ItemDecorations(int spacingPx, int spanCount, ArrayList<Integer> bigPositions) {
        this.spacingPx = spacingPx;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Cells come only from SpannedGridLayoutManager, so a list under any other manager gets no
        // spacing.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof SpannedGridLayoutManager)) {
            return;
        }
        // In the album formula, cell.left and cell.right act as the first column and one past the
        // last. A 2x2 block over columns 1-2 of 3 with spacing 12 gets left 4 and right 0.
        Rect cell = ((SpannedGridLayoutManager) parent.getLayoutManager()).getCell(position);
        // A position with no cell keeps the zero offsets it came with.
        if (cell != null) {
            outRect.set(cell.left * spacingPx / spanCount, cell.top > 0 ? spacingPx : 0,
                    spacingPx - cell.right * spacingPx / spanCount, 0);
        }
    }
}
