package com.nornevik.utills;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same gap on every side of each item of a grid: two neighbours sit twice the offset
 * apart, and the outer items the offset from the list's edge.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // Converted to pixels once, for the density of the context passed in.
        itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces what the base class set. Neighbours end up two offsets apart but outer items
        // only one from the edge; padding the list by the offset would even this out.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
