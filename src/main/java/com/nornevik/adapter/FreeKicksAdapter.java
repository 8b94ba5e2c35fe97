/*
 * Lists contests in a swipeable RecyclerView, with loading rows, paging and one ad slot. doRefresh
 * installs the data list and the contest TYPE ("open", "entered" or "winner"), then attaches a
 * scroll listener. That listener calls OnLoadMoreListener once the last visible row nears the end;
 * the loading flag blocks further calls until setLoaded clears it. A null list entry is drawn as a
 * loading row. Binding fills the image, the title and an ENDING/ENDED date line, shows the ad
 * container at position 20, wires swipe-to-delete, and sends taps to a contest or winner detail
 * screen depending on TYPE.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nornevik.android.R;
import com.nornevik.fragments.ContestDetailFragment;
import com.nornevik.fragments.FreeKicksFragment;
import com.nornevik.fragments.WinnerEnteredDetailFragment;
import com.nornevik.model.FreeKicksModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FreeKicksAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private boolean isExplore;
    /**
     * getItemViewType returns VIEW_TYPE_ITEM for non-null entries and VIEW_TYPE_LOADING for null
     * ones.
     */
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Only the row at this position shows the ad container. Explore mode caps the count at 3, so
     * positions there stop at 2 and the ad never appears.
     */
    private final int AD_POS = 20;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set as soon as a load-more check passes and cleared only by setLoaded, so at most one
     * onLoadMore call happens between clears.
     */
    private boolean loading;
    private ArrayList<FreeKicksModel.Data> mData;
    private String TAG = FreeKicksAdapter.class.getName();
    private int totalItemCount, lastVisibleItem;
    /**
     * How many rows from the end the last visible row may be before more data is requested.
     */
    private int visibleThreshold = 1;
    /**
     * Set only through doRefresh. setData calls equals on it when a parsed date is present, and so
     * do row taps outside explore mode.
     */
    private String TYPE;
    private Activity activity;
    private OnDeleteListener onDeleteListener;
    private String TYPE_OPEN = "open";
    private String TYPE_ENTERED = "entered";
    private String TYPE_WINNER = "winner";


    public FreeKicksAdapter(Context mContext, boolean isExplore) {
        this.mContext = mContext;
        // The cast requires the adapter to be built with an Activity. Taps and detail navigation
        // later also cast the same context to BaseActivity.
        this.activity = (Activity) mContext;
        this.isExplore = isExplore;
    }


    /**
     * The RecyclerView is optional; when it is given, it gets the paging scroll listener before
     * the full rebind.
     */
    public void doRefresh(ArrayList<FreeKicksModel.Data> mData, RecyclerView rvFreeKicks, String TYPE) {
        this.mData = mData;
        this.TYPE = TYPE;

        if (rvFreeKicks != null) {
            onScroll(rvFreeKicks);
        }
        notifyDataSetChanged();
    }

    public void onScroll(final RecyclerView recyclerView) {
        // Paging works only with WrapContentLinearLayoutManager. With any other layout manager no
        // listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With visibleThreshold 1 and 10 items, the last visible position must reach
                    // 9, since 10 ≤ 9 + 1; at position 8 the test 10 ≤ 9 fails.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so no request fires until
                        // setLoaded is called.
                        loading = true;
                    }
                }


                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Starting a drag clears focus from whichever view in the activity holds it.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        View view = ((Activity) mContext).getCurrentFocus();
                        if (view != null) {
                            view.clearFocus();
                        }
                    }
                }
            });
        }
    }


    /**
     * Must be called after each load-more round; until then onLoadMore is not called again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }


    /**
     * Holds both the contest views and the ad views of item_contest, so each bind decides whether
     * this row shows an ad.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgShoePreview;
        public TextView txtTitleShoes;
        public TextView txtReleaseDate;
        public RelativeLayout relItem, relAds;
        SwipeLayout swipeLayout;
        View delete;
        PublisherAdView publisherAdView;
        MoPubView moPubView;

        public MyViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            imgShoePreview = (ImageView) itemView.findViewById(R.id.imgShoePreview);
            txtTitleShoes = (TextView) itemView.findViewById(R.id.txtTitleShoes);
            txtReleaseDate = (TextView) itemView.findViewById(R.id.txtReleaseDate);
            relItem = (RelativeLayout) itemView.findViewById(R.id.rel_item);
            relAds = (RelativeLayout) itemView.findViewById(R.id.rel_ad);
            delete = itemView.findViewById(R.id.delete);
            publisherAdView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);
            moPubView = (MoPubView) itemView.findViewById(R.id.moPubAdview);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Any view type other than VIEW_TYPE_ITEM gets the loading row layout.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contest, parent, false);
            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows need no binding; only item holders are filled.
        if (holder instanceof MyViewHolder) {
            final FreeKicksModel.Data mData = this.mData.get(position);
            final MyViewHolder mHolder = (MyViewHolder) holder;
            // The ad container is shown or hidden on every bind because holders are recycled;
            // without the GONE branch a reused ad row would keep showing the ad at other
            // positions.
            if (position == AD_POS) {
                mHolder.relAds.setVisibility(View.VISIBLE);
                loadDFPAds(mHolder.publisherAdView, mHolder.moPubView);
            } else {
                mHolder.relAds.setVisibility(View.GONE);
            }
            setData(mHolder, mData);
            // The handler keeps the position from bind time and passes it to OnDeleteListener
            // after the swipe layouts are closed. onDeleteListener must be set before any delete
            // tap.
            mHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("Position", "" + mData.id);
                    mItemManger.removeShownLayouts(mHolder.swipeLayout);
                    mItemManger.closeAllItems();
                    onDeleteListener.onDelete(position);
                }
            });
            // Lets the swipe library's item manager track this row's swipe layout for this
            // position.
            mItemManger.bindView(mHolder.itemView, position);
        }
    }


    /**
     * Receives the adapter position of the row whose delete view was tapped.
     */
    public interface OnDeleteListener {
        public void onDelete(int position);
    }

    /**
     * Holds the progress wheel for the rows drawn for null entries.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressWheel) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Called from the scroll listener when the end of the list comes into view; setLoaded must
     * follow before it is called again.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }


    @Override
    public int getItemCount() {
        if (mData != null) {
            // In explore mode the count is capped at 3, or fewer when mData holds fewer entries.
            if(isExplore){
                return Math.min(3, mData.size());
            }
            return mData.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, which is 0 while mData is null,
        // so mData is set whenever this runs.
        if (mData.get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }


    public void setData(MyViewHolder holder, final FreeKicksModel.Data mData) {
        Utils.picassoLoadImage(mData.image, holder.imgShoePreview);
        holder.txtTitleShoes.setText(mData.contest_name.toUpperCase());
        String cont_enddate = mData.cont_enddate;
        // Server dates in yyyy-MM-dd form are shown in the MMM. dd, yyyy pattern and uppercased,
        // so the month abbreviation appears in capitals.
        final SimpleDateFormat simpleDateFormatServer = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM. dd, yyyy");
        // A missing, empty or unparsable end date leaves txtReleaseDate untouched on this bind.
        if (cont_enddate != null && !cont_enddate.equalsIgnoreCase("")) {
            Date date = null;
            try {
                date = simpleDateFormatServer.parse(cont_enddate);
                Debug.e("", "Date ->" + date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (date != null) {
                // Entered contests read the open flag: "Y" in any case gives ENDING, any other
                // non-empty value gives ENDED, and an empty flag sets no text. Winner lists always
                // say ENDED, and every other type, open included, says ENDING.
                if (TYPE.equals(TYPE_ENTERED)) {
                    if (!TextUtils.isEmpty(mData.open)) {
                        if (mData.open.equalsIgnoreCase("Y")) {
                            holder.txtReleaseDate.setText("ENDING " + simpleDateFormat.format(date).toUpperCase());
                        } else {
                            holder.txtReleaseDate.setText("ENDED " + simpleDateFormat.format(date).toUpperCase());
                        }
                    }
                } else if (TYPE.equals(TYPE_WINNER)) {
                    holder.txtReleaseDate.setText("ENDED " + simpleDateFormat.format(date).toUpperCase());
                } else {
                    holder.txtReleaseDate.setText("ENDING " + simpleDateFormat.format(date).toUpperCase());
                }
            }
        }

        holder.relItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null) {
                    return;
                } else {
                    // In explore mode every tap opens the full FreeKicksFragment list instead of a
                    // detail screen, whatever the TYPE.
                    if (isExplore) {
                        ((BaseActivity) mContext).switchFragment(new FreeKicksFragment());
                        return;
                    } else {
                        if (TYPE.equals(TYPE_ENTERED)) {
                            // For entered contests, winner "Y" opens the winner detail by int id
                            // and any other non-empty value opens the contest detail by string id.
                            // An empty flag only runs the transition below.
                            if (!TextUtils.isEmpty(mData.winner)) {
                                if (mData.winner.equals("Y")) {
                                    gotoWinnerDetail(mData.id);
                                } else {
                                    gotoContestDetail(String.valueOf(mData.id));
                                }
                            }
                        } else if (TYPE.equals(TYPE_OPEN)) {
                            gotoContestDetail(String.valueOf(mData.id));
                        } else if(TYPE.equals(TYPE_WINNER)){
                            gotoWinnerDetail(mData.id);
                        }

                    }
                }
                // Runs on every tap that does not return early, even when no fragment was
                // switched. Explore taps return before reaching it.
                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
    }

    /**
     * Both detail screens receive the id under the key "id", but this one stores it as a String
     * and the winner detail as an int, so each fragment must read it with the matching getter.
     */
    public void gotoContestDetail(String contest_id) {
        ContestDetailFragment contestDetailFragment = new ContestDetailFragment();
        Bundle data = new Bundle();
        data.putString("id", contest_id);
        contestDetailFragment.setArguments(data);
        ((BaseActivity) mContext).switchFragment(contestDetailFragment);
    }

    public void gotoWinnerDetail(int contest_id){
        WinnerEnteredDetailFragment winnerDetailFragment = new WinnerEnteredDetailFragment();
        Bundle data = new Bundle();
        data.putInt("id", contest_id);
        winnerDetailFragment.setArguments(data);
        ((BaseActivity) mContext).switchFragment(winnerDetailFragment);
    }


    public void setOnDeleteListener(OnDeleteListener onDeleteListenerNew) {
        onDeleteListener = onDeleteListenerNew;
    }

    /**
     * Every row uses the same SwipeLayout id, which the swipe item manager looks up inside each
     * row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Builds a request that registers two test device ids, starts the load, and then attaches a
     * listener. The only behaviour that listener adds is making the view visible once the ad
     * loads.
     */
    public void loadDFPAds(final PublisherAdView publisherAdView, MoPubView moPubView) {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("67A40A2A6C21DD9CD811ED16A89B9DE5")
                .build();

        publisherAdView.loadAd(adRequest);
        publisherAdView.setAdListener(new AdListener() {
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
                publisherAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
    }

    /**
     * Sets the medium banner unit id from resources, loads once with auto-refresh turned off,
     * shows the view on a successful load and logs the error code on failure.
     */
    public void loadMoPubAds(final MoPubView moPubView) {
        moPubView.setAdUnitId(mContext.getResources().getString(R.string.mopub_bannerad_medium));
        moPubView.loadAd();
        moPubView.setAutorefreshEnabled(false);
        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                moPubView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.e(TAG, "MoPub failed-" + errorCode);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {

            }

            @Override
            public void onBannerExpanded(MoPubView banner) {

            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
    }
}
