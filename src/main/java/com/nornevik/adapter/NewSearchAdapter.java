/*
 * A RecyclerView adapter for search results: each non-null entry shows an image, a title, a
 * reformatted event date, and a "buy now from" price when all three regional prices are positive.
 * Null entries become loader rows. doRefresh stores the list, attaches a scroll listener when the
 * layout manager is a WrapContentLinearLayoutManager, and redraws every row. Near the end of the
 * list the listener calls the load-more callback once until setLoaded, and dragging hides the soft
 * keyboard. Tapping a row opens ReleaseDetailsFragment for the item's id in the hosting
 * ShopActivity or ReleaseActivity.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private OnLoadMoreListener mOnLoadMoreListener;

    private ArrayList<SearchResponseModel.Data> myFeedShoesList;
    private Context mContext;
    /**
     * Set when onLoadMore is triggered and cleared only by setLoaded, so that only one page is
     * requested at a time.
     */
    private boolean loading;
    /**
     * A load fires when the item count is at most the last visible position plus this value, for
     * example at position 9 of 10 items.
     */
    private int visibleThreshold = 1;
    private int totalItemCount;
    private int lastVisibleItem;

    public NewSearchAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * recyclerView must be non-null, because onScroll reads its layout manager; each call adds
     * another scroll listener.
     */
    public void doRefresh(ArrayList<SearchResponseModel.Data> myFeedsShoesList, RecyclerView recyclerView) {
        this.myFeedShoesList = myFeedsShoesList;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public  void onScroll(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even without a listener, so no further load is triggered until
                        // setLoaded.
                        loading = true;
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    {
                        // mContext must be an Activity, or this cast throws ClassCastException.
                        Utils.hideSoftKeyboard((Activity)mContext);
                    }
                }
            });

        }
    }
    /**
     * Call once the requested page has been added, so the next scroll to the end can trigger a
     * load again.
     */
    public void setLoaded() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any view type other than an item gets a loader row, which is inflated with the list as
        // parent so its root's layout params are kept.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_search_shoes, parent, false);
            vh=new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            vh=new LoadingViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only item rows are bound; loader rows get nothing here.
        if (holder instanceof MyViewHolder) {
            // Any exception while binding is printed and the rest of the row is left as it was.
            try {
                final SearchResponseModel.Data data = myFeedShoesList.get(position);
                MyViewHolder mHolder = (MyViewHolder) holder;
                try {
                    if (mHolder.imgPopular != null)
                        Utils.picassoLoadImage(data.image, mHolder.imgPopular);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                mHolder.title.setText(data.title);

                String dateInput = data.event_date;
                // The date goes from month/day/year numbers to an abbreviated month name with a
                // dot, then is upper-cased. SimpleDateFormat uses the device's default locale for
                // month names.
                SimpleDateFormat input = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat output = new SimpleDateFormat("MMM. dd, yyyy");
                Date d = null;
                try {
                    d = input.parse(dateInput);
                } catch (ParseException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (d != null) {
                    mHolder.condition.setText(output.format(d).toUpperCase());
                }

                if (data.prices!=null){

                    // The price is shown only when all three prices are above zero; otherwise, or
                    // when prices is null, the view is hidden.
                    if (data.prices.canada>0 && data.prices.usa > 0  &&  data.prices.world >0){
                        mHolder.btnPrice.setVisibility(View.VISIBLE);
                        // Each price is rounded before the minimum is taken: canada 120.4, world
                        // 110.0 and usa 99.6 become 120, 110 and 100, so the minimum is 100.
                        int minPrice = Math.min((int)Math.round(data.prices.canada), Math.min((int)Math.round(data.prices.world),(int) Math.round(data.prices.usa)));
                        String priceTxt = mContext.getString(R.string.buy_now_from)+" $" + (int)minPrice ;
                        SpannableString spannableString = new SpannableString(priceTxt);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF00FF00);
                        // Colours the text green from the first "$" to the end, so the amount
                        // stands out from the label.
                        spannableString.setSpan(colorSpan,priceTxt.indexOf("$"),priceTxt.length(),0);
                        mHolder.btnPrice.setText(spannableString);
                    }else  {
                        mHolder.btnPrice.setVisibility(View.GONE);
                    }
                }else {
                    mHolder.btnPrice.setVisibility(View.GONE);
                }

                mHolder.relItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ReleaseDetailsFragment detailsFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        // The fragment reads the item under the "id" key as a string.
                        bundle.putString("id", String.valueOf(data.id));
                        detailsFragment.setArguments(bundle);
                        // With any other host context the tap does nothing.
                        if (mContext instanceof ShopActivity)
                            ((ShopActivity) mContext).switchFragment(detailsFragment);
                        else if (mContext instanceof ReleaseActivity)
                            ((ReleaseActivity) mContext).switchFragment(detailsFragment);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public int getItemCount() {
        return myFeedShoesList != null ? myFeedShoesList.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, condition, btnPrice;
        ImageView imgPopular;
        RelativeLayout relItem;

        public MyViewHolder(View view) {
            super(view);
            imgPopular = (ImageView) view.findViewById(R.id.imgShoePreview);
            btnPrice = (TextView) view.findViewById(R.id.txtLowPrice);
            title = (TextView) view.findViewById(R.id.txtTitleShoes);
            condition = (TextView) view.findViewById(R.id.txtReleaseDate);
            relItem = (RelativeLayout) view.findViewById(R.id.rel_item);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry means a loader row; the list must be non-null when this is called.
        return myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

}
