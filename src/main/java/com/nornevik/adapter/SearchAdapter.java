/*
 * Lists search results as cards with an image, a title and the lowest price, and asks for the next
 * page when scrolling gets near the end. doRefresh stores the result list, attaches a scroll
 * listener to the RecyclerView and redraws. That listener calls the OnLoadMoreListener and sets
 * the shared loading flag, which blocks further requests until the caller runs setLoaded. A null
 * list entry is drawn as a loading row, and tapping a result opens a details fragment for its id
 * in the host activity.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.ui.ShopActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes from getItemViewType; onCreateViewHolder builds a loading row for any code
     * other than VIEW_TYPE_ITEM.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Rows from the end at which more results are requested; with 1 and 20 rows, the request fires
     * once position 19 is visible, since 20 <= 19 + 1.
     */
    private int visibleThreshold = 1;
    private int totalItemCount, lastVisibleItem;
    /**
     * True from a load-more request until setLoaded; while true, scrolling requests nothing.
     */
    private boolean loading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ArrayList<SearchResponseModel.Data> myFeedShoesList;
    /**
     * Cast to Activity when hiding the keyboard; taps only open details when it is a ShopActivity
     * or ReleaseActivity.
     */
    private Context mContext;

    public SearchAdapter(Context activity) {
        this.mContext = activity;
    }

    /**
     * Call after the layout manager is set, because onScroll only hooks up when a
     * WrapContentLinearLayoutManager is already in place; the whole data set is then redrawn.
     */
    public void doRefresh(ArrayList<SearchResponseModel.Data> myFeedShoesList, RecyclerView recyclerView) {
        this.myFeedShoesList = myFeedShoesList;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public void onScroll(RecyclerView recyclerView) {
        // With any other layout manager no load-more request is sent and dragging leaves the
        // keyboard open.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 10 rows with position 9 visible gives 10 <= 10 and fires; with
                    // position 8 visible, 10 <= 9 does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so no request can fire again
                        // until setLoaded runs.
                        loading = true;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // hide the keyboard once the user starts dragging the list
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The cast throws if the adapter was built with a non-Activity context.
                        Utils.hideSoftKeyboard((Activity) mContext);
                    }
                }
            });
        }
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_grid_item, parent, false);
            viewHolder = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        if (holder_ instanceof MyViewHolder) {
            // An exception while binding is only printed, so a recycled row may keep parts of the
            // item it showed before.
            try {
                final SearchResponseModel.Data data = myFeedShoesList.get(position);
                MyViewHolder holder = (MyViewHolder) holder_;
                try {
                    // The null check allows a layout without the image view, and an out-of-memory
                    // error while loading is printed instead of ending the bind.
                    if (holder.imgPopular != null)
                        Utils.picassoLoadImage(data.image, holder.imgPopular);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                holder.title.setText(data.title);
                if (data.prices != null) {
                    // A price is shown only when all three regional prices are positive; otherwise
                    // the label turns invisible but keeps its space.
                    if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                        holder.btnPrice.setVisibility(View.VISIBLE);
                        // Each price is rounded before taking the smallest: canada 120.4, world
                        // 125.0, usa 119.6 round to 120, 125, 120, so "$120" is shown.
                        int min = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                        holder.btnPrice.setText("$" + min);
                    } else {
                        holder.btnPrice.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.btnPrice.setVisibility(View.INVISIBLE);
                }
                holder.relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        // The release id is passed as a string under the key "id".
                        bundle.putString("id", String.valueOf(data.id));
                        releaseDetailsFragment.setArguments(bundle);
                        // With any other host the tap does nothing.
                        if (mContext instanceof ShopActivity) {
                            ((ShopActivity) mContext).switchFragment(releaseDetailsFragment);
                        } else if (mContext instanceof ReleaseActivity) {
                            ((ReleaseActivity) mContext).switchFragment(releaseDetailsFragment);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return (myFeedShoesList != null) ? myFeedShoesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressWheel) view.findViewById(R.id.progressBar1);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPopular;
        TextView btnPrice, title, condition;
        RelativeLayout relItem;

        public MyViewHolder(View v) {
            super(v);

            imgPopular = (ImageView) v.findViewById(R.id.imgPopular);
            btnPrice = (TextView) v.findViewById(R.id.btnPrice);
            title = (TextView) v.findViewById(R.id.title);
            condition =  v.findViewById(R.id.condition);
            relItem = (RelativeLayout) v.findViewById(R.id.main_content);

            // The shared item layout's condition label is always hidden in search results.
            condition.setVisibility(View.GONE);
        }
    }
}
