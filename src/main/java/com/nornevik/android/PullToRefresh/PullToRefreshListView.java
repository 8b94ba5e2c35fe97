package com.nornevik.android.PullToRefresh;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.R;

import java.util.Date;

/**
 * ListView that reloads when pulled down past its top: a header above the first row reads "Pull to
 * refresh", then "Release to refresh" once pulled far enough; releasing there shows "Loading..."
 * and calls the OnRefreshListener, which ends the refresh with onRefreshComplete(). The header is
 * the list's own row, so item clicks report positions counted from the first row of the adapter.
 */
public class PullToRefreshListView extends ListView {

	/** Told when the user asks for a refresh. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private enum State {
		PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	// The header follows the finger at this fraction of the distance moved
	private static final float PULL_RESISTANCE = 1.7f;

	private State state = State.PULL_TO_REFRESH;
	private LinearLayout header;
	private TextView text;
	private TextView lastUpdatedTextView;
	private ProgressBar spinner;
	private OnRefreshListener onRefreshListener;
	private OnItemClickListener onItemClickListener;
	private boolean showLastUpdatedText;
	private Date lastUpdated;
	/**
	 * -1 means no pull is being tracked. A pull starts only while position 0, the header, is the
	 * first visible position.
	 */
	private float startY = -1;
	/**
	 * The layout's own top padding, kept so the fully shown header keeps its designed gap.
	 */
	private int headerTopPadding;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVerticalFadingEdgeEnabled(false);
		header = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				R.layout.ptr_header, this, false);
		text = (TextView) header.findViewById(R.id.ptr_id_text);
		lastUpdatedTextView = (TextView) header.findViewById(R.id.ptr_id_last_updated);
		spinner = (ProgressBar) header.findViewById(R.id.ptr_id_spinner);
		headerTopPadding = header.getPaddingTop();
		// Added as a non-selectable header without data, so it scrolls with the rows and takes
		// position 0.
		addHeaderView(header, null, false);
		setState(State.PULL_TO_REFRESH);
		// The header is hidden by a negative top padding equal to its height, not by visibility,
		// so a pull can slide it out gradually.
		hideHeader();
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header positions are subtracted. A click that maps below 0 is not passed on.
				int row = position - getHeaderViewsCount();
				if (onItemClickListener != null && row >= 0) {
					onItemClickListener.onItemClick(parent, view, row, id);
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Item clicks arrive with the position of the row in the adapter, the header not counted. */
	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** Whether the header also shows when the list was last refreshed. */
	public void setShowLastUpdatedText(boolean showLastUpdatedText) {
		this.showLastUpdatedText = showLastUpdatedText;
		updateLastUpdatedText();
	}

	public boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	/** Ends a refresh: the header closes and the refresh time is kept for the next pull. */
	public void onRefreshComplete() {
		// Only a refresh that actually ran records the time. Called while idle, this just closes
		// the header.
		if (state == State.REFRESHING) {
			lastUpdated = new Date();
		}
		setState(State.PULL_TO_REFRESH);
		hideHeader();
		updateLastUpdatedText();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While loading, touches scroll the list as usual and cannot start a second refresh.
		if (state == State.REFRESHING) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A scroll that reaches the top during the gesture starts tracking from that point.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = event.getY();
			}
			if (startY >= 0) {
				// Example: a 170px finger move gives 100px of pull. With a 60px header and 10px
				// layout padding the padding becomes 100 - 60 + 10 = 50, and the state is
				// release-to-refresh because 100 >= 60.
				float pulled = (event.getY() - startY) / PULL_RESISTANCE;
				if (pulled > 0) {
					int headerHeight = headerHeight();
					setHeaderPadding((int) pulled - headerHeight + headerTopPadding);
					setState(pulled >= headerHeight ? State.RELEASE_TO_REFRESH
							: State.PULL_TO_REFRESH);
					// The list receives a cancel instead of the move, so it neither scrolls nor
					// keeps a row pressed while the header follows the finger. The obtained copy
					// is recycled right after use.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// A cancel never starts a refresh, even past the threshold; it only closes the header.
			if (state == State.RELEASE_TO_REFRESH
					&& event.getActionMasked() == MotionEvent.ACTION_UP) {
				setState(State.REFRESHING);
				// While loading, the header stays fully shown at the layout's own padding.
				setHeaderPadding(headerTopPadding);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				// The up event is consumed so the list does not take it as a click.
				return true;
			}
			hideHeader();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void setState(State newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			spinner.setVisibility(View.GONE);
			text.setText("Pull to refresh");
			break;
		case RELEASE_TO_REFRESH:
			spinner.setVisibility(View.GONE);
			text.setText("Release to refresh");
			break;
		case REFRESHING:
			spinner.setVisibility(View.VISIBLE);
			text.setText("Loading...");
			break;
		}
	}

	private void updateLastUpdatedText() {
		// The time shows only when the option is on and at least one refresh has completed.
		if (showLastUpdatedText && lastUpdated != null) {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText("Last Update: "
					+ DateFormat.getDateFormat(getContext()).format(lastUpdated) + " "
					+ DateFormat.getTimeFormat(getContext()).format(lastUpdated));
		} else {
			lastUpdatedTextView.setVisibility(View.GONE);
		}
	}

	/** Height of the header when fully shown, whatever part of it is pulled out now. */
	private int headerHeight() {
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// getPaddingTop is the current pull padding, so it is taken out and the layout padding put
		// back. Example: measured 70 at padding 20 with layout padding 10 gives 70 - 20 + 10 = 60.
		return header.getMeasuredHeight() - header.getPaddingTop() + headerTopPadding;
	}

	private void hideHeader() {
		// A top padding of minus the full height puts the header just above the list's top edge.
		setHeaderPadding(-headerHeight());
	}

	private void setHeaderPadding(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}
}
