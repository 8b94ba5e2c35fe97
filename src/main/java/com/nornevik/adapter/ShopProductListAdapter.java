/*
 * Lists shop products as a grid of cards with an image, a title and the lowest price, and asks for
 * the next page when scrolling nears the end. doRefresh stores the list, attaches the scroll
 * listener and redraws. The listener calls the OnLoadMoreListener and sets the loading flag until
 * the caller runs setLoaded. A null entry becomes a loading cell, and a tap opens a details
 * fragment inside the ShopActivity host.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.ShopActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import java.util.ArrayList;

public class ShopProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Holds the same object as mContext, cast to Activity at construction.
     */
    private Activity activity;
    /**
     * With 1 and 16 products, the request fires when position 15 is the last visible cell (16 <=
     * 15 + 1).
     */
    private int visibleThreshold = 1;
    private int totalItemCount, lastVisibleItem;
    /**
     * Blocks repeat requests between a load-more call and setLoaded.
     */
    private boolean loading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ArrayList<ShopModel.Data> myFeedShoesList;
    private Context mContext;

    /**
     * The cast throws ClassCastException unless an Activity is passed.
     */
    public ShopProductListAdapter(Context activity) {
        this.activity = (Activity) activity;
        this.mContext = activity;
    }

    /**
     * Needs the GridLayoutManager already set on recyclerView, since onScroll hooks up nothing
     * otherwise; the whole grid is redrawn afterwards.
     */
    public void doRefresh(ArrayList<ShopModel.Data> myFeedShoesList, RecyclerView recyclerView) {
        this.myFeedShoesList = myFeedShoesList;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public void onScroll(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets load-more and keyboard handling; any other layout manager
        // gets neither.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 16 cells and cells up to position 14 on screen, 16 <= 15 holds
                    // and the request fires.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set whether or not a listener exists, so nothing fires again before
                        // setLoaded.
                        loading = true;
                    }

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // hide the keyboard once the user starts dragging the list
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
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
            // Loading cells use a grid-specific layout, whose progress view has the id
            // progressBar.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        // No exception handler wraps this bind, so an exception in it propagates to RecyclerView.
        if (holder_ instanceof MyViewHolder) {
            final ShopModel.Data data = myFeedShoesList.get(position);
            MyViewHolder holder = (MyViewHolder) holder_;
            try {
                // Uses image when it is non-empty and falls back to thumb_ipad_master_image; an
                // out-of-memory error while loading is printed and the bind continues.
                if (holder.imgPopular != null)
                    if (data.image != null && data.image.length() > 0) {
                        Utils.picassoLoadImage(data.image, holder.imgPopular);
                    } else{
                        Utils.picassoLoadImage(data.thumb_ipad_master_image, holder.imgPopular);
                    }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            holder.title.setText(data.title);

            // The date label in the shared item layout is always hidden for products.
            holder.date.setVisibility(View.GONE);

            if (data.prices != null) {
                // A price shows only if all three regional prices are positive; otherwise the
                // label is invisible but keeps its space.
                if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                    holder.btnPrice.setVisibility(View.VISIBLE);
                    // Rounded prices compete for the minimum: canada 150.0, world 149.5, usa 155.3
                    // become 150, 150, 155, so "$150" is shown.
                    int min = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                    holder.btnPrice.setText("$" + min);
                } else {
                    holder.btnPrice.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.btnPrice.setVisibility(View.INVISIBLE);
            }

            // Replaced on each bind so it refers to the current item.
            holder.relItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The id is passed as a string under the key "id", and the host must be a
                    // ShopActivity since the cast that follows is unconditional.
                    bundle.putString("id", String.valueOf(data.id));
                    releaseDetailsFragment.setArguments(bundle);
                    ((ShopActivity) mContext).switchFragment(releaseDetailsFragment);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (myFeedShoesList != null) ? myFeedShoesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty or unset list the method returns 0, a code onCreateViewHolder would treat
        // as a loading cell.
        if (myFeedShoesList != null && myFeedShoesList.size() > 0) {
            return myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
        } else {
            return 0;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPopular;
        TextView btnPrice, title, date, condition;
        RelativeLayout relItem;

        public MyViewHolder(View v) {
            super(v);

            imgPopular = (ImageView) v.findViewById(R.id.imgPopular);
            date = (TextView) v.findViewById(R.id.date);
            btnPrice = (TextView) v.findViewById(R.id.btnPrice);
            title = (TextView) v.findViewById(R.id.title);
            condition = (TextView) v.findViewById(R.id.condition);
            relItem = (RelativeLayout) v.findViewById(R.id.main_content);

            // Condition is hidden on every product card.
            condition.setVisibility(View.GONE);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
        }
    }

}
