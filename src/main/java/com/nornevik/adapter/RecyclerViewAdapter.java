package com.nornevik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list adapter that knows no item type: each row inflates the layout given to the constructor
 * and the caller fills it through OnViewBindListener.bindView(rowView, position), reading its own
 * list at that position (ReleaseFragment and ExploreFragment use it for the best-seller strip).
 * RecyclerLoadMoreAdapter adds a loading footer on top of it.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int rowLayout;
    private final OnViewBindListener onViewBindListener;
    /**
     * Protected so RecyclerLoadMoreAdapter can swap in the caller's list; entries added or removed
     * later show after a notify call.
     */
    protected ArrayList<?> list;

    public RecyclerViewAdapter(ArrayList<?> list, @LayoutRes int rowLayout, OnViewBindListener onViewBindListener) {
        this.list = list;
        this.rowLayout = rowLayout;
        this.onViewBindListener = onViewBindListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses rowLayout; subclasses handle their other types
        // before calling this.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of other types, such as the loading footer, and rows without a listener are left
        // as inflated.
        if (holder instanceof ItemViewHolder && onViewBindListener != null)
            onViewBindListener.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public interface OnViewBindListener {
        void bindView(View view, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
