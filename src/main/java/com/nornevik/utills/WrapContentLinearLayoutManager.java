package com.nornevik.utills;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The LinearLayoutManager of the paged lists. Their adapters add a loading row and then swap it
 * for the next page from network callbacks; when the data and RecyclerView's bookkeeping get out
 * of step, the platform manager throws IndexOutOfBoundsException ("Inconsistency detected") in the
 * middle of a layout and the app dies. This one logs that layout pass and skips it; the next
 * notify lays the list out again. Predictive item animations are off for the same reason: they
 * replay positions of the old data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "WrapContentLinearLayoutManager";

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the layout still
            // ends the app.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The skipped pass may leave stale or missing rows on screen until the adapter's next
            // notify.
            Log.e(TAG, "layout skipped: adapter data changed without a matching notify", e);
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With false, RecyclerView runs simple appear and disappear animations without a
        // pre-layout over the old positions.
        return false;
    }
}
