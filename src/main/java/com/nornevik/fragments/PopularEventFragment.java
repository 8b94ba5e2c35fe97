/*
 * Shows a ranked list of popular releases for one period type, fetched from a remote endpoint
 * whose path ends in that type. onCreateView reads the type argument, wires swipe-to-refresh,
 * shows the progress wheel and calls getFeed, which passes this fragment to getData as the
 * OnApiResponse callback. Each of apiResponse, requestTimeout and apiResponseError hides the
 * progress wheel and stops the refresh spinner. On success apiResponse parses the JSON with Gson,
 * refills listShoes and installs a new HypeListAdapter, which reads listShoes directly to build
 * each row.
 */
package com.nornevik.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.PopularDataModel;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.RequestParams;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;

public class PopularEventFragment extends BaseFragment implements OnApiResponse {

    private String TAG = PopularEventFragment.class.getName();
    /**
     * Shared between apiResponse, which clears and refills it on each successful response, and
     * HypeListAdapter, which reads it for every row.
     */
    private ArrayList<PopularDataModel.Data> listShoes = new ArrayList<>();
    private ListView listView;
    private HypeListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Checked by the refresh listener; while it is true a swipe only stops the spinner and sends
     * no request.
     */
    private boolean isLoading = false;
    private View view;
    /**
     * Period key taken from the arguments and appended to the request path; stays null when no
     * arguments were set.
     */
    private String type;
    private ProgressWheel progressWheel;

    /**
     * Returns a new fragment rather than configuring this one, storing the type in the arguments
     * bundle under "type" so onCreateView can read it back.
     */
    public PopularEventFragment getInstance(String type) {
        PopularEventFragment fragment = new PopularEventFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is printed, and whatever view was inflated so far is
        // returned.
        try {
            view = inflater.inflate(R.layout.fragment_popular_event, container, false);
            if (getArguments() != null) {
                type = getArguments().getString("type");
            }
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
            listView = (ListView) view.findViewById(R.id.list_upcoming);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!isLoading) {
                        isLoading = false;
                        getFeed();
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
            // The first load shows the progress wheel; later loads come from a swipe and show the
            // swipe spinner instead.
            progressWheel.setVisibility(View.VISIBLE);
            getFeed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getFeed() {
        // Without a connection both indicators are cleared and no request is made, so neither
        // spinner is left running.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // No query parameters are sent; the type goes in the path, so type "week" makes the path
        // end in "/popular/week".
        RequestParams params = new RequestParams();
        Log.e("URL", "http://1app.shoes.example/app/api/v3/release/popular/" + type);
        // Request id 3 is the value apiResponse switches on to recognise this feed.
        getData(this, 3, "http://app.shoes.example/app/api/v3/release/popular/" + type, params);
    }

    @Override
    public void apiResponse(String response, int requestId) {
        try {
            // Indicators are cleared first, whatever the response holds.
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            Log.e(TAG, "" + response);
            switch (requestId) {
                case 3:
                    if (response != null) {
                        PopularDataModel model = new Gson().fromJson(response, PopularDataModel.class);
                        // A success value of 1 is the only case that replaces the list.
                        if (model.success == 1) {
                            if (listShoes != null) {
                                listShoes.clear();
                                // The old rows are dropped and the list detached before the new
                                // data arrives.
                                listView.setAdapter(null);
                            }
                            // The adapter's constructor needs an attached activity for its
                            // inflater, so when the fragment is detached the list is left empty.
                            if (getActivity() != null) {
                                listShoes.addAll(model.data);
                                mAdapter = new HypeListAdapter();
                                listView.setAdapter(mAdapter);
                            }
                        }
                    }
                    // Redraws the list from listShoes; when the response is null this redraws the
                    // previous adapter with the old rows.
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestTimeout(int requestId) {
        // A timeout only clears the indicators; the list keeps its previous rows.
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void apiResponseError(int requestId, int errorCode) {
        // An error response is handled like a timeout: indicators cleared, rows kept.
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Makes one row per entry in listShoes; the row at AD_POS also shows an ad block.
     */
    public class HypeListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * Zero-based row that shows the ad, so the 21st row; a list of 20 or fewer entries shows
         * no ad.
         */
        private int AD_POS = 20;

        public HypeListAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return listShoes != null ? listShoes.size() : 0;
        }

        @Override
        public PopularDataModel.Data getItem(int position) {
            return listShoes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // A fresh row is inflated each call and convertView is ignored, so ad visibility,
                // price visibility and the click listener never carry over from a recycled row.
                convertView = inflater.inflate(R.layout.item_hype, null);
                if (listShoes != null && listShoes.size() > 0) {
                    final PopularDataModel.Data item = listShoes.get(position);

                    // The holder only groups this row's views for this call; it is not attached to
                    // the row.
                    ViewHolder holder = new ViewHolder();
                    holder.layMain = (LinearLayout) convertView.findViewById(R.id.mainLayout);
                    holder.srno = (TextView) convertView.findViewById(R.id.outside_srno);
                    holder.imgShoePreview = (ImageView) convertView.findViewById(R.id.imgShoePreview);
                    holder.txtTitleShoes = (TextView) convertView.findViewById(R.id.txtTitleShoes);
                    holder.txtLowPrice = (TextView) convertView.findViewById(R.id.txtLowPrice);
                    holder.relItem = (RelativeLayout) convertView.findViewById(R.id.rel_item);
                    holder.relAds = (RelativeLayout) convertView.findViewById(R.id.rel_ad);
                    holder.publisherAdView = (PublisherAdView) convertView.findViewById(R.id.publisherAdView);
                    holder.moPubView = (MoPubView) convertView.findViewById(R.id.moPubAdview);

                    if (position == AD_POS) {
                        holder.relAds.setVisibility(View.VISIBLE);
                        // Both the publisher view and the MoPub view are handed to
                        // loadDFPAdsBannerMedium to fill the slot.
                        loadDFPAdsBannerMedium(holder.publisherAdView, holder.moPubView);
                    } else {
                        holder.relAds.setVisibility(View.GONE);
                    }

                    holder.relItem.setVisibility(View.VISIBLE);
                    try {
                        // An OutOfMemoryError from image loading is caught so the row still shows
                        // without its picture.
                        Utils.picassoLoadImage(item.image, holder.imgShoePreview);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // Serial numbers are one-based: position 0 shows "1".
                    holder.srno.setText(String.valueOf(position + 1));
                    holder.txtTitleShoes.setText(item.title.toUpperCase());

                    if (item.prices != null) {
                        // The price line is shown only when all three region prices are positive;
                        // when prices is null the line keeps its inflated visibility.
                        if (item.prices.canada > 0 && item.prices.usa > 0 && item.prices.world > 0) {
                            holder.txtLowPrice.setVisibility(View.VISIBLE);
                            // Each price is rounded to a whole number before the minimum is taken,
                            // e.g. canada 129.6, usa 119.5 and world 125.2 round to 130, 120 and
                            // 125, giving 120.
                            int lowestPrice = Math.min((int) Math.round(item.prices.canada), Math.min((int) Math.round(item.prices.world), (int) Math.round(item.prices.usa)));
                            String finalStr = getString(R.string.buy_now_from) + " $" + lowestPrice;
                            SpannableString spannable = new SpannableString(finalStr);
                            // The span runs from the first "$" to the end, so only the "$120" part
                            // turns green.
                            int start = finalStr.indexOf("$");
                            int end = finalStr.length();
                            spannable.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, 0);
                            holder.txtLowPrice.setText(spannable);
                        } else {
                            holder.txtLowPrice.setVisibility(View.GONE);
                        }
                    }
                    // Opens ReleaseDetailsFragment with the item's id as a string; the cast needs
                    // the host activity to be a ReleaseActivity.
                    holder.layMain.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReleaseDetailsFragment detailsFragment = new ReleaseDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", String.valueOf(item.id));
                            detailsFragment.setArguments(bundle);
                            ((ReleaseActivity) getActivity()).switchFragment(detailsFragment);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imgShoePreview;
            TextView srno, txtTitleShoes, txtLowPrice;
            LinearLayout layMain;
            RelativeLayout relItem, relAds;
            PublisherAdView publisherAdView;
            MoPubView moPubView;
        }
    }
}
