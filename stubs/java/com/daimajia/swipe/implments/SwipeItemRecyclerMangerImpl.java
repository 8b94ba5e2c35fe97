// Stand-in for AndroidSwipeLayout (com.daimajia.swipe): the item manager of a RecyclerSwipeAdapter.
// It remembers which positions are open across view recycling and, in Mode.Single, closes the
// other rows when one opens.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Remembers open rows by adapter position. bindView gives each SwipeLayout one weakly keyed
 * listener. While it restores the remembered state, that listener's position is -1, so the restore
 * itself is not recorded. In Single mode an opening row closes every other shown layout. setMode
 * forgets all state.
 */
public class SwipeItemRecyclerMangerImpl {

    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private final Map<SwipeLayout, PositionListener> listeners = new WeakHashMap<>();
    private Attributes.Mode mode = Attributes.Mode.Multiple;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        shownLayouts.clear();
    }

    /** Ties the row's SwipeLayout to position and shows it open or closed as remembered. */
    public void bindView(View view, int position) {
        int resId = adapter.getSwipeLayoutResourceId(position);
        View found = view.getId() == resId ? view : view.findViewById(resId);
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) found;
        PositionListener listener = listeners.get(layout);
        if (listener == null) {
            listener = new PositionListener();
            layout.addSwipeListener(listener);
            listeners.put(layout, listener);
        }
        listener.position = -1; // no state change is recorded while the view is being restored
        if (openPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        listener.position = position;
        shownLayouts.add(layout);
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new HashSet<>(shownLayouts)) {
            layout.close();
        }
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    private class PositionListener implements SwipeLayout.SwipeListener {
        int position = -1;

        @Override
        public void onOpen(SwipeLayout layout) {
            if (position < 0) {
                return;
            }
            if (mode == Attributes.Mode.Single) {
                openPositions.clear();
                for (SwipeLayout other : new HashSet<>(shownLayouts)) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }
            openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (position >= 0) {
                openPositions.remove(position);
            }
        }
    }
}
