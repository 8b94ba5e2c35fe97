/*
 * A RecyclerView adapter for style posts: each row shows an image, the poster's name and avatar, a
 * title, the like state and count, and a share button, and any null entry in the list is shown as
 * a loader row. doRefresh stores the list, attaches a scroll listener when the layout manager is a
 * GridLayoutManager, and redraws every row. Near the end of the list the listener calls the
 * load-more callback once, then waits until setLoaded clears the loading flag. Double-tapping the
 * image flips the shown like state with an animated heart and hands the item to the like listener.
 * Like results come back as payloads in partial binds, which update both the row and the model.
 */
package com.nornevik.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.android.R;
import com.nornevik.helper.DoubleClickListener;
import com.nornevik.interfaces.OnStyleLikeListener;
import com.nornevik.interfaces.OnStyleShareListener;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.model.OnFeetLikeResponseModel;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyStyleLinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	public static final String TAG = MyStyleAdapter.class.getName();
	/**
	 * The view type codes returned by getItemViewType; onCreateViewHolder throws for any other
	 * value.
	 */
	public  int TYPE_ITEM = 1;
	public  int TYPE_LOADER = 2;
	private OnLoadMoreListener mOnLoadMoreListener;
	/**
	 * Entries may be null, and each null entry becomes a loader row; the list is null until
	 * doRefresh, and getItemCount reports 0 then.
	 */
	private ArrayList<MyStyleResponseModel.Images> mData;
	private Context mContext;
	private OnStyleLikeListener onStyleLikeListener;
	private OnStyleShareListener onStyleShareListener;
	/**
	 * True from the moment onLoadMore is triggered until setLoaded, so repeated scroll events near
	 * the end do not request the same page twice.
	 */
	private boolean loading;
	/**
	 * How close to the end a load is triggered: with 20 items and a threshold of 1, it fires once
	 * the last visible position reaches 19, since 20 <= 19 + 1.
	 */
	private int visibleThreshold = 1;
	private int totalItemCount;
	private int lastVisibleItem;

	public MyStyleLinearAdapter(Context context)
	{
		this.mContext = context;
	}

	/**
	 * The caller's list is kept as is; each call with a non-null view registers another scroll
	 * listener through onScroll, alongside any added by earlier calls.
	 */
	public void doRefresh(ArrayList<MyStyleResponseModel.Images> data, RecyclerView mRecyclerView)
	{
		mData = data;
		if (mRecyclerView != null)
			onScroll(mRecyclerView);
		notifyDataSetChanged();
	}

	public ArrayList<MyStyleResponseModel.Images> getmData()
	{
		return mData;
	}

	/**
	 * Only a GridLayoutManager gets a listener; with any other layout manager neither load-more
	 * nor focus clearing happens.
	 */
	public void onScroll(RecyclerView recyclerView)
	{
		if (recyclerView.getLayoutManager() instanceof GridLayoutManager)
		{
		   final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		   recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			   @Override
			   public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			   {
				   super.onScrollStateChanged(recyclerView, newState);
				   if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
				   {
					   // mContext must be an Activity here, otherwise this cast throws
					   // ClassCastException on the first drag.
					   View view = ((Activity) mContext).getCurrentFocus();
					   if (view != null)
					   {
						   view.clearFocus();
					   }
				   }
			   }

			   @Override
			   public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			   {
				   super.onScrolled(recyclerView, dx, dy);

				   totalItemCount = gridLayoutManager.getItemCount();
					lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
				   if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
				   {
					   // End has been reached
					   if (mOnLoadMoreListener != null) {
						   mOnLoadMoreListener.onLoadMore();
					   }
					   // Set even when no load-more listener is registered, so the trigger stays
					   // off until setLoaded is called.
					   loading = true;
				   }
			   }
		   });
		}
	}

	/**
	 * Call after the next page has been added, so that scrolling to the end can trigger another
	 * load.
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

	public void setOnStyleLikeListener(OnStyleLikeListener listener)
	{
		onStyleLikeListener = listener;
	}

	public void setOnStyleShareListener(OnStyleShareListener listener)
	{
		onStyleShareListener = listener;
	}

	/**
	 * Item rows are inflated with the list as parent, so the row root's layout params are kept.
	 * The loader row, inflated without a parent, gets explicit full-width params.
	 */
	@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (viewType == TYPE_ITEM)
        {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.row_popular_linear, parent, false);
			return new MyViewHolder(v);
		}
        else if (viewType == TYPE_LOADER)
        {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.layout_loading_item, null);
			v.setLayoutParams(
					new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
							RecyclerView.LayoutParams.WRAP_CONTENT));
			return new LoadingViewHolder(v);
		}
        else
        {
			// Only reached if getItemViewType returns a code other than the two types.
			throw new RuntimeException(
					"there is no type that matches the type " + viewType + " + make sure your using types " + "correctly");
		}
	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads)
	{

		// An empty payload list means a full rebind, so it is delegated to the two-argument
		// overload.
		if (payloads.isEmpty()){
			onBindViewHolder(holder, position);
		}else {

			if (holder instanceof MyViewHolder)
			{
				final MyViewHolder myHolder = (MyViewHolder)holder;
				for (Object data : payloads)
				{

					// Only like results are handled; other payload types are ignored. Writing them
					// back to mData keeps the new state when the row is fully rebound later.
					if (data instanceof OnFeetLikeResponseModel.Data)
					{
						OnFeetLikeResponseModel.Data onFeetData = (OnFeetLikeResponseModel.Data) data;

						if (onFeetData.userLike)
							myHolder.imgLike.setImageResource(R.drawable.btn_want_selected_new);
						else
							myHolder.imgLike.setImageResource(R.drawable.btn_want_black_new);

						// Label rule: a count of 0 or 1 gives "0 LIKE" or "1 LIKE", and 2 or more
						// gives "2 LIKES".
						if (onFeetData.likes >= 2)
							myHolder.tvLikes.setText(onFeetData.likes + " LIKES");
						else
							myHolder.tvLikes.setText(onFeetData.likes +" LIKE");

						mData.get(position).userLike = onFeetData.userLike;
						mData.get(position).likes = onFeetData.likes;
					}

				}
			}


		}

	}

	@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		if (holder instanceof MyViewHolder)
		{
			final MyViewHolder myHolder = (MyViewHolder) holder;
			// The main image is always loaded; the avatar, name and title below are cleared when
			// empty.
			Utils.picassoLoadImage(mData.get(position).imageUrl, myHolder.imgPopular);

			// Empty strings clear the field, so a recycled row does not keep the previous item's
			// name, avatar or title.
			if (!TextUtils.isEmpty(mData.get(position).username)) {
				myHolder.tvUserName.setText("" + mData.get(position).username);
			} else {
				myHolder.tvUserName.setText("");
			}

			if (!TextUtils.isEmpty(mData.get(position).profileUrl)) {
				Utils.picassoLoadImage(mData.get(position).profileUrl, myHolder.ivUserProfile);
			} else {
				myHolder.ivUserProfile.setImageDrawable(null);
			}

			if (!TextUtils.isEmpty(mData.get(position).title)) {
				myHolder.tvFeetTitle.setText("" + mData.get(position).title);
			} else {
				myHolder.tvFeetTitle.setText("");
			}

			if (mData.get(position).userLike)
				myHolder.imgLike.setImageResource(R.drawable.btn_want_selected_new);
			else
				myHolder.imgLike.setImageResource(R.drawable.btn_want_black_new);

			if (mData.get(position).likes >= 2)
				myHolder.tvLikes.setText(mData.get(position).likes+" LIKES");
			else
				myHolder.tvLikes.setText(mData.get(position).likes+" LIKE");

			// Hides the heart overlay, which an earlier double-tap may have left visible on this
			// recycled row.
			myHolder.imgLikeAnimate.setVisibility(View.GONE);

			myHolder.imgPopular.setOnClickListener(new DoubleClickListener()
			{
				@Override public void onSingleClick(View v)
				{

				}

				@Override public void onDoubleClick(View v)
				{

					if (onStyleLikeListener != null)
					{

						// Only the row's views change here; mData keeps its old userLike and likes
						// until a payload bind writes the result back. Example: liked with 3 likes
						// shows "2 LIKES" and the unlike heart.
						if (mData.get(position).userLike)
						{    //if already liked then unlike it
							myHolder.imgLike.setImageResource(R.drawable.btn_want_black_new);
							myHolder.imgLikeAnimate.setImageResource(R.drawable.product_unlike);
							myHolder.imgLikeAnimate.setVisibility(View.VISIBLE);
							animateHeart(myHolder.imgLikeAnimate);

							int likeCount = 0;
							// Keeps the shown count from going negative: with 0 likes it shows "0
							// LIKE" instead of -1.
							if (mData.get(position).likes > 0)
								likeCount = mData.get(position).likes - 1;

							if (likeCount >= 2)
								myHolder.tvLikes.setText(likeCount + " LIKES");
							else
								myHolder.tvLikes.setText(likeCount + " LIKE");
						}
						else
						{  //if not like then like it
							myHolder.imgLike.setImageResource(R.drawable.btn_want_selected_new);
							myHolder.imgLikeAnimate.setImageResource(R.drawable.product_like);
							myHolder.imgLikeAnimate.setVisibility(View.VISIBLE);
							animateHeart(myHolder.imgLikeAnimate);

							int likeCount = mData.get(position).likes + 1;
							if (likeCount >= 2)
								myHolder.tvLikes.setText(likeCount + " LIKES");
							else
								myHolder.tvLikes.setText(likeCount + " LIKE");
						}

						// The listener receives the position and the model with its values from
						// before the toggle.
						onStyleLikeListener.onStyleLikeListener(position, mData.get(position));

					}

				}
			});


			myHolder.imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onStyleShareListener!=null)
						onStyleShareListener.onStyleShareListener(myHolder.imgPopular,mData.get(position));
				}
			});

		}
		else if (holder instanceof LoadingViewHolder)
		{
			LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
			// Loader rows only start their progress wheel; they hold no data.
			loadingViewHolder.progressBar.spin();
		}

	}

	/**
	 * Scales the view up from nothing about its centre while it fades in, over 700 ms. Each child
	 * is set to repeat once in reverse, and fillAfter keeps the view in its end state, which is
	 * why binding hides it again with GONE.
	 */
	public void animateHeart(ImageView view)
	{
		final ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.f, 0f, 1.f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		prepareAnimation(scaleAnimation);

		final AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		prepareAnimation(alphaAnimation);

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(700);
		animationSet.setFillAfter(true);

		view.startAnimation(animationSet);
	}

	private void prepareAnimation(Animation animation)
	{
		// One repeat in REVERSE mode plays each animation forward and then back.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
	}

	/**
	 * @see RecyclerView.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Assumes mData is non-null; getItemCount returns 0 while it is null, so the RecyclerView
		// does not ask for a type then.
		return mData.get(position) != null ? TYPE_ITEM : TYPE_LOADER;
	}

	@Override public int getItemCount()
	{
		return mData != null ? mData.size() : 0;
	}

	/**
	 * Finds the row's child views once, so that each bind only sets values on them.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView imgPopular;
		public ImageView imgShare;
		public TextView tvUserName;
		public ImageView ivUserProfile;
		public TextView tvFeetTitle;
		public ImageView imgLike;
		public ImageView imgLikeAnimate;
		public TextView tvLikes;


		public MyViewHolder(View itemView)
		{
			super(itemView);
			imgPopular = (ImageView) itemView.findViewById(R.id.imgPopular);
			ivUserProfile = (ImageView) itemView.findViewById(R.id.iv_profile_pic);
			tvUserName = (TextView) itemView.findViewById(R.id.tv_username);
			imgShare = (ImageView) itemView.findViewById(R.id.img_share);
			tvFeetTitle = (TextView) itemView.findViewById(R.id.tv_feet_title);
			tvLikes = (TextView) itemView.findViewById(R.id.tv_likes);
			imgLike = (ImageView) itemView.findViewById(R.id.imgLike);
			// The overlay heart that animateHeart plays on a double-tap, separate from the small
			// like icon.
			imgLikeAnimate = (ImageView) itemView.findViewById(R.id.img_like_unlike);
		}
	}

	public class LoadingViewHolder extends RecyclerView.ViewHolder
	{

		public ProgressWheel progressBar;

		public LoadingViewHolder(View view)
		{
			super(view);
			progressBar = (ProgressWheel) view.findViewById(R.id.progressBar1);
		}
	}
}
