/*
 * Shows style thumbnails in a grid and pages in more as the user nears the end. doRefresh swaps in
 * the caller's list and, when given a RecyclerView with a GridLayoutManager, attaches a scroll
 * listener. That listener fires OnLoadMoreListener.onLoadMore once and then stays quiet until
 * setLoaded is called. Null entries in the list are drawn as spinning loader rows, so a caller
 * shows progress by adding a null entry. Tapping a thumbnail opens MyStyleDetailFragment with the
 * tapped image, the whole list and its position.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.fragments.MyStyleDetailFragment;
import com.nornevik.model.MyStyleResponseModel.Images;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Used to manage the style images in RecyclerView(Grid)
 */
public class MyStyleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = MyStyleAdapter.class.getName();
    public int TYPE_ITEM = 1;
    public int TYPE_LOADER = 2;
    private ArrayList<Images> mData = null;
    private Context mContext = null;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * This is true from the moment a load is requested until setLoaded clears it, which keeps
     * onLoadMore from firing on every scroll event.
     */
    private boolean loading;
    /**
     * Sets how close to the end, in items, the last visible position must come before more is
     * requested.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    private int centerCounter = 1, rightCounter = 2, leftLargeCounter = 1;
    private boolean isLeft = false;

    public MyStyleAdapter(Context mContext) {
        this.mContext = mContext;
    }


    public void doRefresh(final ArrayList<Images> data, RecyclerView mRecyclerView) {
        this.mData = data;

        // Without a RecyclerView no scroll listener is attached, so no further pages are ever
        // requested.
        if (mRecyclerView != null)
            onScroll(mRecyclerView);

        notifyDataSetChanged();
    }

    public void onScroll(RecyclerView mRecyclerView) {
        if (mRecyclerView.getLayoutManager() instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView
                    .getLayoutManager();

            mRecyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {

                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            totalItemCount = gridLayoutManager.getItemCount();
                            lastVisibleItem = gridLayoutManager
                                    .findLastVisibleItemPosition();

                            // With 20 items and a threshold of 1, last visible position 19 gives
                            // 20 <= 20 and triggers a load, while 18 gives 20 <= 19 and does not.
                            // loading is set even when no listener is registered, so setLoaded is
                            // needed to re-arm it.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (mOnLoadMoreListener != null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                                loading = true;
                            }
                        }

                        @Override
                        public void onScrollStateChanged(
                                RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            switch (newState) {
                                case RecyclerView.SCROLL_STATE_DRAGGING:
                                    // Starting a drag hides the soft keyboard, and this cast
                                    // requires the context to be an Activity.
                                    Utils.hideSoftKeyboard((Activity) mContext);
                                    break;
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
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular, parent, false);
            viewHolder = new MyViewHolder(view);
        } else if (viewType == TYPE_LOADER) {
            // The loader is inflated without a parent, so its layout params are set by hand to
            // span the full row width.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new LoadingViewHolder(view);
        } else {
            // Only the two types returned by getItemViewType are expected, and anything else fails
            // fast.
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;


            // Only real items reach here, because null entries are typed as loaders.
            Utils.picassoLoadImage(mData.get(position).thumbUrl, myViewHolder.imgPopular);

            myViewHolder.imgPopular.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyStyleDetailFragment fragment = new MyStyleDetailFragment();
                    Bundle bundle = new Bundle();
                    // Images must be Serializable for this cast. The position captured at bind
                    // time is passed so the detail screen can start at the tapped image within the
                    // full list.
                    bundle.putSerializable("onFeetImageData", (Serializable) mData.get(position));
                    bundle.putSerializable("styleArraylist", (Serializable) mData);
                    bundle.putInt("position", position);
                    fragment.setArguments(bundle);
                    ((BaseActivity) mContext).switchFragment(fragment);
                }
            });

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.spin();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading placeholder rather than an image.
        return mData.get(position) != null ? TYPE_ITEM : TYPE_LOADER;
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progress;
        ImageView imgPopular;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgPopular = (ImageView) itemView.findViewById(R.id.imgPopular);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressWheel) view.findViewById(R.id.progressBar1);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
