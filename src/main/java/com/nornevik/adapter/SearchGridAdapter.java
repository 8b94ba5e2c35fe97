/*
 * Shows search results as a grid of tiles, each with a thumbnail, a title and the lowest price,
 * and asks for the next page when scrolling nears the end. doRefresh stores the list, attaches the
 * scroll listener and redraws. The listener fires the OnLoadMoreListener and sets the loading
 * flag, which the caller clears with setLoaded after the page is added. Null list entries become
 * loading rows. A tap opens a details fragment in a ShopActivity, ReleaseActivity or
 * ExploreActivity host.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.ExploreActivity;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.ui.ShopActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import java.util.ArrayList;

public class SearchGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes from getItemViewType; onCreateViewHolder treats every code except VIEW_TYPE_ITEM as a
     * loading row.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * With 1, 12 rows trigger a request once position 11 is the last visible one (12 <= 11 + 1).
     */
    private int visibleThreshold = 1;
    private int totalItemCount, lastVisibleItem;
    /**
     * Shared between the scroll listener and setLoaded; it stays true until the caller reports the
     * page loaded.
     */
    private boolean loading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ArrayList<SearchResponseModel.Data> myFeedShoesList;
    private Context mContext;

    public SearchGridAdapter(Context activity) {
        this.mContext = activity;
    }

    /**
     * The layout manager must be set before this call, otherwise onScroll attaches nothing; then
     * every row is redrawn.
     */
    public void doRefresh(ArrayList<SearchResponseModel.Data> myFeedShoesList, RecyclerView recyclerView) {
        this.myFeedShoesList = myFeedShoesList;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public void onScroll(RecyclerView recyclerView) {
        // GridLayoutManager extends LinearLayoutManager, so a grid passes this check as well.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 12 rows with last visible 10 gives 12 <= 11, so nothing yet; one
                    // more row scrolled into view fires the request.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even without a listener, so requests stay blocked until setLoaded.
                        loading = true;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // hide the keyboard once the user starts dragging the list
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // The cast requires the adapter to be built with an Activity.
                        Utils.hideSoftKeyboard((Activity) mContext);
                    }
                }
            });
        }
    }

    /**
     * Lets the next scroll near the end request another page.
     */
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_search, parent, false);
            viewHolder = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        // Loading rows are left unbound.
        if (holder_ instanceof MyViewHolder) {
            // Exceptions while binding are printed and the row keeps whatever was already in it;
            // an Error such as running out of memory is not caught here.
            try {
                final SearchResponseModel.Data data = myFeedShoesList.get(position);
                MyViewHolder holder = (MyViewHolder) holder_;
                // Tiles use thumb_ipad_master_image, not image.
                Utils.picassoLoadImage(data.thumb_ipad_master_image, holder.imgShoePreview);
                holder.txtTitleShoes.setText(data.title);
                if (data.prices != null) {
                    // All three regional prices must be positive for a price to appear; otherwise
                    // the label is removed from the layout with GONE.
                    if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                        holder.btnPrice.setVisibility(View.VISIBLE);
                        // The smallest of the three rounded prices wins: canada 89.5, world 92.2,
                        // usa 88.4 round to 90, 92, 88, so "$88" is shown.
                        int min = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                        String price = "$" + min;
                        holder.btnPrice.setText(price);
                    } else {
                        holder.btnPrice.setVisibility(View.GONE);
                    }
                } else {
                    holder.btnPrice.setVisibility(View.GONE);
                }
                // The listener is reset on each bind so it holds the item bound at this position.
                holder.relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        // The id travels as a string under the key "id".
                        bundle.putString("id", String.valueOf(data.id));
                        releaseDetailsFragment.setArguments(bundle);
                        // Hosts other than these three activities ignore the tap.
                        if (mContext instanceof ShopActivity) {
                            ((ShopActivity) mContext).switchFragment(releaseDetailsFragment);
                        } else if (mContext instanceof ReleaseActivity) {
                            ((ReleaseActivity) mContext).switchFragment(releaseDetailsFragment);
                        } else if (mContext instanceof ExploreActivity) {
                            ((ExploreActivity) mContext).switchFragment(releaseDetailsFragment);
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
        // An unset list means no rows.
        return (myFeedShoesList != null) ? myFeedShoesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries stand for loading rows.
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

    /**
     * Holds the tile views found once per inflated item_grid_search layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitleShoes, btnPrice;
        ImageView imgShoePreview;
        RelativeLayout relItem;

        public MyViewHolder(View v) {
            super(v);
            relItem = (RelativeLayout) v.findViewById(R.id.rel_item);
            imgShoePreview = (ImageView) v.findViewById(R.id.imgShoePreview);
            txtTitleShoes = (TextView) v.findViewById(R.id.txtTitleShoes);
            btnPrice = (TextView) v.findViewById(R.id.btnPrice);
        }
    }
}
