package com.nornevik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.utills.ProgressWheel;

import java.util.ArrayList;

/**
 * RecyclerViewAdapter with paging (CollectionFragment's grid): the list comes later through
 * doRefresh, and a null entry in it is drawn as a loading footer (grid_loading_item), the same
 * convention as ShopProductListAdapter. Rows are still filled by the caller through
 * OnViewBindListener.bindView(rowView, position).
 */
public class RecyclerLoadMoreAdapter extends RecyclerViewAdapter {

    /**
     * Must match the value super.onCreateViewHolder expects to be routed to; any other view type
     * gets the loading footer.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private int visibleThreshold = 1;
    private boolean loading;
    private OnLoadMoreListener mOnLoadMoreListener;

    public RecyclerLoadMoreAdapter(@LayoutRes int rowLayout, OnViewBindListener onViewBindListener) {
        // No list yet: getItemCount is 0 until doRefresh supplies one.
        super(null, rowLayout, onViewBindListener);
    }

    /**
     * Keeps the caller's list itself, so entries the caller adds or removes later show after a
     * notify call. With a RecyclerView, its scrolling is watched to ask for the next page; a null
     * RecyclerView leaves paging to the caller.
     */
    public void doRefresh(ArrayList<?> list, RecyclerView recyclerView) {
        this.list = list;
        if (recyclerView != null)
            onScroll(recyclerView);
        notifyDataSetChanged();
    }

    private void onScroll(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            return;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Asks once per page: loading stays set until the caller calls setLoaded.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null)
                        mOnLoadMoreListener.onLoadMore();
                    // Set after onLoadMore returns, so a setLoaded made inside onLoadMore itself
                    // is overwritten.
                    loading = true;
                }
            }
        });
    }

    /**
     * Called once a page has arrived, so the next scroll to the end may ask for another.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM)
            return super.onCreateViewHolder(parent, viewType);
        return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_loading_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Only asked for positions below getItemCount, so list is not null here.
        return list.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
        }
    }
}
