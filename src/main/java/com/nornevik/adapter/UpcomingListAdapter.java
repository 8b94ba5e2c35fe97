/*
 * Shows a paged list of release items in a RecyclerView, with a footer spinner while more pages
 * load and an ad banner inside one fixed row. The caller passes a list to doRefresh, which stores
 * it, attaches the scroll listener and redraws the list. The scroll listener calls
 * OnLoadMoreListener when the last rows come into view and then stays quiet until the caller calls
 * setLoaded. A null entry in the list is drawn as a loading row; every other entry is bound by
 * setData, which also sets what a tap on that row opens.
 */
package com.nornevik.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nornevik.android.R;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.ui.SocialLikeFollowActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UpcomingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder; any code
     * other than VIEW_TYPE_ITEM gets a loading row.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * The only list position whose row shows its ad container; every other row hides it.
     */
    private final int AD_POS = 20;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Blocks further load-more calls until setLoaded clears it.
     */
    private boolean loading;
    /**
     * How many rows before the end of the list trigger a load.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private ArrayList<SearchResponseModel.Data> myFeedShoesList;
    private Context mContext;
    private String TAG = UpcomingListAdapter.class.getName();

    public UpcomingListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is held by reference, not copied, so later changes to it show up after the next
     * notify call.
     */
    public void doRefresh(ArrayList<SearchResponseModel.Data> myFeedShoesList, RecyclerView recyclerViewReleases) {
        this.myFeedShoesList = myFeedShoesList;
        // The listener is attached only if the RecyclerView uses WrapContentLinearLayoutManager.
        onScroll(recyclerViewReleases);
        notifyDataSetChanged();
    }

    public void onScroll(@NonNull RecyclerView recyclerViewReleases) {
        if (recyclerViewReleases.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerViewReleases
                    .getLayoutManager();
            recyclerViewReleases
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Fires once the last visible row is within visibleThreshold of the
                            // end. For example, with 10 items and the last visible position at 9,
                            // 10 <= 9 + 1, so it loads; with the last visible position at 7 it
                            // does not.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (mOnLoadMoreListener != null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so nothing more is
                                // requested until setLoaded is called.
                                loading = true;
                            }
                        }

                        @Override
                        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                // The keyboard is hidden when the user starts dragging, which
                                // needs mContext to be an Activity.
                                Utils.hideSoftKeyboard(((Activity) mContext));
                            }
                        }
                    });
        }
    }

    /**
     * The owner calls this after appending a page, so that scrolling can trigger the next load.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Item rows and loading rows use different layouts and holders; onBindViewHolder fills
        // only MyViewHolder.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shoes, parent, false);
            viewHolder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_loading_item, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a bad entry leaves its row
        // partly filled instead of stopping the list.
        try {
            if (holder instanceof MyViewHolder) {
                SearchResponseModel.Data popularPojoObj = myFeedShoesList.get(position);
                MyViewHolder popularViewHolder = (MyViewHolder) holder;
                // The ad container is hidden again on every other position because holders are
                // recycled between rows.
                if (position == AD_POS) {
                    popularViewHolder.relAds.setVisibility(View.VISIBLE);
                    loadDFPAds(popularViewHolder.publisherAdView, popularViewHolder.moPubView);
                } else {
                    popularViewHolder.relAds.setVisibility(View.GONE);
                }
                setData(popularViewHolder, popularPojoObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return myFeedShoesList != null ? myFeedShoesList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a placeholder for the footer spinner, and a non-null entry is a real
        // item. A null list gives type 0, which onCreateViewHolder treats as a loading row.
        if (myFeedShoesList != null) {
            if (myFeedShoesList.size() > 0) {
                if (myFeedShoesList.get(position) != null) {
                    return VIEW_TYPE_ITEM;
                } else {
                    return VIEW_TYPE_LOADING;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Fills one row from its data and wires the row's tap. Fields the data leaves out, such as an
     * unparsable date, keep whatever the recycled view showed before.
     */
    public void setData(final MyViewHolder popularViewHolder, final SearchResponseModel.Data popularPojoObj) {
        Utils.picassoLoadImage(popularPojoObj.image, popularViewHolder.imgShoePreview);
        popularViewHolder.txtTitleShoes.setText(popularPojoObj.title.toString().toUpperCase());
        String inputEventDate = popularPojoObj.event_date;
        // The parsers use the default locale, so the month abbreviation follows the device
        // language. Month/day/year input becomes an abbreviated month with a period, then the day,
        // a comma and the year, all upper-cased.
        SimpleDateFormat sdfInputFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfOutputFormat = new SimpleDateFormat("MMM. dd, yyyy");
        Date dat = null;
        try {
            dat = sdfInputFormat.parse(inputEventDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        if (dat != null) {
            popularViewHolder.txtReleaseDate.setText(sdfOutputFormat.format(dat).toUpperCase());
        }
        if (popularPojoObj.prices != null) {
            // The price line shows only when all three regional prices are positive, and it shows
            // the lowest of the rounded values. For example, 120.4, 130.0 and 110.6 round to 120,
            // 130 and 111, so the text ends in "$111".
            if (popularPojoObj.prices.canada > 0 && popularPojoObj.prices.usa > 0 && popularPojoObj.prices.world > 0) {
                popularViewHolder.txtLowPrice.setVisibility(View.VISIBLE);
                int lowPrice = Math.min(((int) Math.round((popularPojoObj.prices.canada))), Math.min(((int) Math.round((popularPojoObj.prices.world))), ((int) Math.round((popularPojoObj.prices.usa)))));
                String strPrice = mContext.getString(R.string.buy_now_from) + " $" + lowPrice;
                Spannable spannable = new SpannableString(strPrice);
                // Highlight the price part in green
                spannable.setSpan(
                        new ForegroundColorSpan(Color.GREEN),
                        strPrice.indexOf("$"),
                        strPrice.length(),
                        0);
                popularViewHolder.txtLowPrice.setText(spannable);
            } else {
                popularViewHolder.txtLowPrice.setVisibility(View.GONE);
            }
        } else {
            popularViewHolder.txtLowPrice.setVisibility(View.GONE);
        }
        popularViewHolder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // is_ads 0 opens the detail fragment by id, which needs mContext to be a
                // ReleaseActivity. is_ads 1 opens kof_link either in the in-app
                // SocialLikeFollowActivity (is_external 0) or in a browser (is_external 1). Any
                // other value does nothing.
                if (popularPojoObj.is_ads == 0) {
                    ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(popularPojoObj.id));
                    fragment.setArguments(bundle);
                    ((ReleaseActivity) mContext).switchFragment(fragment);
                } else if (popularPojoObj.is_ads == 1) {
                    if (popularPojoObj.is_external == 0) {
                        Intent intent = new Intent(mContext, SocialLikeFollowActivity.class);
                        intent.putExtra("link", popularPojoObj.kof_link);
                        intent.putExtra("title", popularPojoObj.title);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                    } else if (popularPojoObj.is_external == 1) {
                        Intent i;
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(popularPojoObj.kof_link));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        mContext.startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Holds the views of one item row, including the ad container and both ad views, which are
     * found once per inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgShoePreview;
        TextView txtTitleShoes, txtLowPrice, txtReleaseDate;
        RelativeLayout relItem;
        RelativeLayout relAds;
        /**
         * The banner that onBindViewHolder passes to loadDFPAds for the ad row.
         */
        PublisherAdView publisherAdView;
        MoPubView moPubView;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgShoePreview = itemView.findViewById(R.id.imgShoePreview);
            txtTitleShoes = itemView.findViewById(R.id.txtTitleShoes);
            txtLowPrice = itemView.findViewById(R.id.txtLowPrice);
            txtReleaseDate = itemView.findViewById(R.id.txtReleaseDate);
            relItem = itemView.findViewById(R.id.rel_item);
            relAds = itemView.findViewById(R.id.rel_ad);
            publisherAdView = itemView.findViewById(R.id.publisherAdView);
            moPubView = itemView.findViewById(R.id.moPubAdview);
        }
    }

    /**
     * Holder for the footer row shown for null entries; nothing is bound to it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Builds a Publisher ad request with two registered test devices and loads it into the given
     * view. The view is made visible only in onAdLoaded, so a failed load leaves it in its layout
     * state. The MoPub view argument is not used here.
     */
    public void loadDFPAds(final PublisherAdView adView, MoPubView mAdview) {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("67A40A2A6C21DD9CD811ED16A89B9DE5")
                .build();
        adView.loadAd(adRequest);
        // The listener is set after loadAd, and every override except onAdLoaded only calls the
        // base method.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Loads a MoPub banner using the medium ad-unit id from resources, with auto-refresh turned
     * off. The banner becomes visible only when it loads, and failures are only logged with their
     * error code.
     */
    public void loadMoPubAds(final MoPubView moPubView) {
        moPubView.setAdUnitId(mContext.getResources().getString(R.string.mopub_bannerad_medium));
        moPubView.loadAd();
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(@NonNull MoPubView view) {
                moPubView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView view, MoPubErrorCode moPubErrorCode) {
                Log.e(TAG, "MoPub failed-" + moPubErrorCode);
            }

            @Override
            public void onBannerClicked(MoPubView view) {

            }

            @Override
            public void onBannerExpanded(MoPubView view) {

            }

            @Override
            public void onBannerCollapsed(MoPubView view) {

            }
        });
    }

    /**
     * Callback from the scroll listener asking the owner to fetch the next page; the owner must
     * call setLoaded once that page is in.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
