/*
 * Shows the price guide as a paged list and asks for more pages as the user scrolls. doRefresh
 * stores the caller's list and attaches a scroll listener that calls OnLoadMoreListener.onLoadMore
 * when the end is reached. The loading flag then blocks further requests until setLoaded clears
 * it. A null entry gets the loading row type, and every other entry is bound with its image,
 * title, date, price and change badge. The badge follows the shared "IsPercentage" preference, and
 * a tap on a row hands a ReleaseDetailsFragment to the hosting BaseActivity.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.PriceGuideModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Price tab list with pagination: each row shows a release's market price and its latest change;
 * null entries show the loading row. A tap opens the release details with its price chart.
 */
public class PriceGuideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns ITEM for a non-null entry and LOADING for a null one, and
     * onCreateViewHolder inflates the loading row for any type other than ITEM.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private Activity activity;
    /**
     * With 20 rows the last index is 19, and 20 <= 19 + 1 asks for the next page; at last index 18
     * the sum is 19, so nothing happens.
     */
    private int visibleThreshold = 1;
    /**
     * Refreshed from the layout manager on every scroll event and read only inside the scroll
     * listener.
     */
    private int totalItemCount, lastVisibleItem;
    /**
     * Set to true when a page is requested; only setLoaded sets it back to false.
     */
    private boolean loading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ArrayList<PriceGuideModel.Data> priceGuideList;

    public PriceGuideListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so entries the caller appends later show
     * after a notify call.
     */
    public void doRefresh(ArrayList<PriceGuideModel.Data> priceGuideList, RecyclerView recyclerView) {
        this.priceGuideList = priceGuideList;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public void onScroll(RecyclerView recyclerView) {
        // The list may be wrapped in an ad adapter, so the counts come from the layout manager,
        // which sees the wrapper's rows.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Loading starts when the last row is on screen; only setLoaded allows the
                    // next trigger.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // hide the keyboard of the search field once the user starts dragging the list
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        Utils.hideSoftKeyboard(activity);
                    }
                }
            });
        }
    }

    /**
     * Must follow each page load, otherwise paging stops.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_guide, parent, false);
            return new MyViewHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
        return new LoadingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder_, int position) {
        if (holder_ instanceof MyViewHolder) {
            // The position indexes priceGuideList directly, so the adapter's rows and the list
            // must line up one to one.
            final PriceGuideModel.Data data = priceGuideList.get(position);
            final MyViewHolder holder = (MyViewHolder) holder_;
            Utils.picassoLoadImage(data.image, holder.imgShoePreview);
            holder.txtTitleShoes.setText(data.title);
            holder.txtReleaseDate.setText(formatDate(data.event_date));
            holder.tvMarketPrice.setText("$" + Utils.numberFormat(2, data.market_price));
            // Green for a rise or no change, red for a fall, as on the release chart.
            holder.tvPriceChange.setBackground(ContextCompat.getDrawable(activity,
                    data.percentage_change >= 0 ? R.drawable.rounded_button_green : R.drawable.rounded_button_red));
            setChangeText(holder.tvPriceChange, data);

            // The badge switches every row, and the release chart, between percent and dollars;
            // the choice is kept in the same "IsPercentage" setting the chart screens use.
            holder.tvPriceChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setting defaults to true, so the first tap switches from percent to
                    // dollars.
                    boolean isPercent = PreferenceConnector.readBoolean(activity, "IsPercentage", true);
                    PreferenceConnector.writeBoolean(activity, "IsPercentage", !isPercent);
                    // Every row is rebound so that all badges show the new unit, not just the
                    // tapped one.
                    notifyDataSetChanged();
                }
            });

            holder.relItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The activity given to the constructor must be a BaseActivity, because the
                    // tap hands the fragment to its switchFragment.
                    ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The release id is sent as a string under "id".
                    bundle.putString("id", String.valueOf(data.id));
                    // Opened from the price guide, the details show the price chart right away.
                    bundle.putBoolean("isShowChart", true);
                    releaseDetailsFragment.setArguments(bundle);
                    ((BaseActivity) activity).switchFragment(releaseDetailsFragment);
                }
            });
        }
    }

    /**
     * Reads the preference on each bind, with the same default of true as the toggle. Percent is
     * shown with a trailing "%", and the amount is shown after "$ ".
     */
    private void setChangeText(TextView tvPriceChange, PriceGuideModel.Data data) {
        if (PreferenceConnector.readBoolean(activity, "IsPercentage", true)) {
            tvPriceChange.setText(Utils.numberFormat(2, data.percentage_change) + "%");
        } else {
            tvPriceChange.setText("$ " + Utils.numberFormat(2, data.amount_change));
        }
    }

    /**
     * "03/07/2020" (MM/dd/yyyy) becomes "MAR. 07, 2020"; any other text is shown as it is.
     */
    private String formatDate(String eventDate) {
        // A release with no date shows empty text rather than failing in the parser.
        if (eventDate == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("MM/dd/yyyy").parse(eventDate);
            // SimpleDateFormat built from a pattern alone uses the device's default locale for the
            // month name. The result is upper-cased, so "Mar" becomes "MAR".
            return new SimpleDateFormat("MMM. dd, yyyy").format(date).toUpperCase();
        } catch (ParseException e) {
            return eventDate;
        }
    }

    @Override
    public int getItemCount() {
        // With no list yet the adapter has no rows, so getItemViewType and onBindViewHolder are
        // not reached while priceGuideList is null.
        return (priceGuideList != null) ? priceGuideList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries count as rows too, so a footer entry at the end of the list is drawn as the
        // loading row.
        return priceGuideList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Looks up the row's views once when the row is inflated, and onBindViewHolder reuses them for
     * each item it shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgShoePreview;
        TextView txtTitleShoes, txtReleaseDate, tvMarketPrice, tvPriceChange;
        RelativeLayout relItem;

        public MyViewHolder(View v) {
            super(v);
            relItem = v.findViewById(R.id.rel_item);
            imgShoePreview = v.findViewById(R.id.imgShoePreview);
            txtTitleShoes = v.findViewById(R.id.txtTitleShoes);
            txtReleaseDate = v.findViewById(R.id.txtReleaseDate);
            tvMarketPrice = v.findViewById(R.id.tv_market_price);
            tvPriceChange = v.findViewById(R.id.tv_price_change);
        }
    }

    /**
     * onBindViewHolder binds nothing to this holder, so the loading row stays as inflated.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
