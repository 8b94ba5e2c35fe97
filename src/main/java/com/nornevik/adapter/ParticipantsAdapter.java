/*
 * Shows a contest's participants as a list, with a header row at position 0 holding the entry
 * total and an image pager, and loading rows for null entries. doRefresh stores the participants
 * and the contest, attaches a scroll listener and redraws. As the user scrolls near the end, that
 * listener asks the OnLoadMoreListener for more data and sets a loading flag. The flag blocks
 * further requests until the caller calls setLoaded, so each page must be followed by setLoaded
 * before the next request can fire.
 */
package com.nornevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nornevik.android.R;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.model.ContestDetailsResponseModel;
import com.nornevik.model.ParticipantsModel;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class ParticipantsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * The header type depends only on position, never on the data at position 0.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set to true when a load-more request fires and cleared only by setLoaded, so scrolling in
     * between sends no duplicate requests.
     */
    private boolean loading;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * With 1, a request fires once the last visible position plus 1 reaches the total: with 20
     * rows, last visible position 19 gives 20 <= 20 and fires.
     */
    private int visibleThreshold = 1;
    private ArrayList<ParticipantsModel.Data> mData;
    private Context mContext;
    private ContestDetailsResponseModel.Data itemContest;
    private ImagePagerAdapter mViewPagerAdapter;

    public ParticipantsAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The list is kept as the same object the caller passed in, not a copy. Both it and
     * itemContest must be set before the header row binds.
     */
    public void doRefresh(ArrayList<ParticipantsModel.Data> mData, RecyclerView recyclerView, ContestDetailsResponseModel.Data itemContest) {
        this.mData = mData;
        this.itemContest = itemContest;
        onScroll(recyclerView);
        notifyDataSetChanged();
    }

    public void onScroll(final RecyclerView recyclerView) {

        // Only a WrapContentLinearLayoutManager gets the listener; with any other layout manager,
        // load-more never fires.
        if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {

            final WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached

                                if (mOnLoadMoreListener != null) {
                                    mOnLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even when no listener is registered, so later
                                // scrolls stay silent until setLoaded.
                                loading = true;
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


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_participants, parent, false);
            holder = new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.participants_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.grid_loading_item, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof MyViewHolder) {
            // Participant rows read mData at the adapter position itself, so the entry at index 0
            // sits behind the header and is never shown as a participant.
            ParticipantsModel.Data item = mData.get(pos);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            Utils.picassoLoadImage(item.profile_image, myViewHolder.imgParticipants);
            myViewHolder.tvParticipantsName.setText("" + item.username);

            // Counts of 0 or 1 show the singular "ENTRY"; only counts above 1 show "ENTRIES".
            if (item.entries > 1)
                myViewHolder.tvParticipantsEntry.setText(item.entries + " ENTRIES");
            else
                myViewHolder.tvParticipantsEntry.setText(item.entries + " ENTRY");

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder holderItem = (HeaderViewHolder) holder;
            // Binding the header dereferences itemContest and itemContest.images, so neither may
            // be null.
            holderItem.tvEntrants.setText("" + itemContest.total_enteries);

            final ArrayList<String> listImages = new ArrayList<>();

            listImages.clear();
            // The master image, when present, goes first, followed by the other images in their
            // given order.
            if (itemContest.master_image != null)
                listImages.add(itemContest.master_image);

            if (itemContest.images.size() > 0) {
                for (int i = 0; i < itemContest.images.size(); i++) {
                    listImages.add(itemContest.images.get(i));
                }
            }

            // A new pager adapter is made on every header bind, and the pager is reset to the
            // first image.
            mViewPagerAdapter = new ImagePagerAdapter(mContext, listImages);
            holderItem.pagerContestImages.setAdapter(mViewPagerAdapter);
            holderItem.pagerContestImages.setCurrentItem(0, true);

            // The indicator is attached after the adapter is set and then notified, so it reflects
            // the new page count.
            holderItem.pageIndicator.setViewPager(holderItem.pagerContestImages);
            holderItem.pageIndicator.notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        // The count includes position 0, which shows the header, and every null placeholder.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return VIEW_TYPE_HEADER;

        // A null entry in mData is shown as a loading row.
        return mData.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;

    }

    /**
     * Implemented by the caller to fetch the next page; setLoaded must be called when that fetch
     * finishes.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgParticipants;
        TextView tvParticipantsName;
        TextView tvParticipantsEntry;
        RelativeLayout relItem;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            imgParticipants = itemView.findViewById(R.id.img_participants);
            tvParticipantsName = itemView.findViewById(R.id.txt_participant_name);
            tvParticipantsEntry = itemView.findViewById(R.id.txt_participants_entry);
            relItem = itemView.findViewById(R.id.rel_item);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        private SimpleViewPagerIndicator pageIndicator;
        private ViewPager pagerContestImages;
        private TextView tvEntrants;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            tvEntrants = itemView.findViewById(R.id.txt_entrants);
            pagerContestImages = itemView.findViewById(R.id.pagerShoesImages);
            pageIndicator = itemView.findViewById(R.id.pageIndicator);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressWheel progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            // The progress wheel is only looked up here; onBindViewHolder never touches loading
            // rows.
            progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
        }
    }
}
