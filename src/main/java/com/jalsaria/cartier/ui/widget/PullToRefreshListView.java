/*
 * Keeps a refresh header hidden above the list by a negative top padding equal to its height, and
 * reveals it as the user drags down from the top through pull, release and refreshing states. The
 * footer text shows loading, "more" or the no-data message. Each load or refresh calls out to the
 * host, which must answer with getPartialData or getAllData; until then mLoading or the refreshing
 * state blocks another request, and a refresh also blocks loading more.
 */
package com.jalsaria.cartier.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. The header is row 0, so data
 * rows start at position 1. The list asks OnLoadDataListener for the first page itself once it is
 * first laid out, and again whenever the user scrolls to the footer, until the host answers with
 * getAllData. Hosts that set their own OnScrollListener must forward onScroll and
 * onScrollStateChanged here.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadDataListener {
		void onLoadData();
	}

	public interface OnRefreshDataListener {
		void onRefreshData();
	}

	/**
	 * DONE is hidden, PULL is dragged less than the header height, RELEASE is dragged enough to
	 * refresh on lift, REFRESHING waits for the host.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnLoadDataListener mLoadListener;
	private OnRefreshDataListener mRefreshListener;
	private final LinearLayout mHeaderView;
	private final TextView mHeader;
	private final int mHeaderHeight;
	private final TextView mFooterText;
	private final ImageView mNoDataImage;
	private int mState = STATE_DONE;
	/**
	 * Negative means no drag has started from the top.
	 */
	private float mStartY = -1;
	private boolean mLoading;
	private boolean mHasMore = true;
	/**
	 * Set once, on the first onScroll with a load listener set.
	 */
	private boolean mFirstLoadAsked;
	private int mScrollState = SCROLL_STATE_IDLE;
	private String mNoDataMessage;
	private int mNoDataImageRes;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(0xFF666666);
		mHeaderView = new LinearLayout(context);
		mHeaderView.addView(mHeader, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		addHeaderView(mHeaderView, null, false);
		// With padding of minus its height, the 50 dp header sits entirely out of view.
		setHeaderPadding(-mHeaderHeight);

		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);
		footer.setGravity(Gravity.CENTER);
		mNoDataImage = new ImageView(context);
		mNoDataImage.setVisibility(View.GONE);
		footer.addView(mNoDataImage);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(0xFF666666);
		mFooterText.setHeight(mHeaderHeight);
		mFooterText.setText("正在加载...");
		footer.addView(mFooterText);
		addFooterView(footer, null, false);
		super.setOnScrollListener(this);
	}

	public void setOnLoadDataListener(OnLoadDataListener listener) {
		mLoadListener = listener;
	}

	public void setOnRefreshDataListener(OnRefreshDataListener listener) {
		mRefreshListener = listener;
	}

	public void setNodataImageResource(int resId) {
		mNoDataImageRes = resId;
	}

	public void setNoDataMessage(String message) {
		mNoDataMessage = message;
	}

	/**
	 * A page arrived and more may follow: ends a refresh and lets the footer load again.
	 */
	public void getPartialData() {
		mLoading = false;
		mHasMore = true;
		endRefresh();
		mNoDataImage.setVisibility(View.GONE);
		mFooterText.setVisibility(View.VISIBLE);
		mFooterText.setText("上拉加载更多");
	}

	/**
	 * Everything is loaded, or the request failed: ends a refresh and stops loading more. An empty
	 * list then shows the no-data image and message.
	 */
	public void getAllData() {
		mLoading = false;
		mHasMore = false;
		endRefresh();
		// With header or footer rows the list's adapter counts those too, so a count equal to
		// header plus footer rows means no data.
		boolean empty = getAdapter() == null
				|| getAdapter().getCount() == getHeaderViewsCount() + getFooterViewsCount();
		if (empty && mNoDataImageRes != 0) {
			mNoDataImage.setImageResource(mNoDataImageRes);
			mNoDataImage.setVisibility(View.VISIBLE);
		} else {
			mNoDataImage.setVisibility(View.GONE);
		}
		if (empty && mNoDataMessage != null) {
			mFooterText.setText(mNoDataMessage);
			mFooterText.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Reaching the last row, the footer, when scrolling stops asks for more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mLoadListener == null) {
			return;
		}
		if (!mFirstLoadAsked) {
			// The first page: asked once, after the layout pass that reported this scroll.
			mFirstLoadAsked = true;
			post(new Runnable() {
				@Override
				public void run() {
					loadMore();
				}
			});
		} else if (mScrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// While scrolling, reaching the end asks too; loadMore's guards stop repeats.
			loadMore();
		}
	}

	private void loadMore() {
		// Nothing is asked while a request is out, after getAllData, or during a refresh.
		if (mLoadListener == null || mLoading || !mHasMore || mState == STATE_REFRESHING) {
			return;
		}
		mLoading = true;
		mNoDataImage.setVisibility(View.GONE);
		mFooterText.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		mLoadListener.onLoadData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshListener == null || mState == STATE_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only begin when the list sits at its top.
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that started lower can turn into a pull once the list reaches the top.
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				// Pull distance is half the finger travel: with a 150 px header (density 3), 240
				// px of travel gives 120, state PULL and padding -30; 300 px gives 150 and
				// RELEASE.
				int pulled = (int) ((ev.getY() - mStartY) / 2);
				if (pulled > 0) {
					mState = pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
					mHeader.setText(mState == STATE_RELEASE ? "松开刷新" : "下拉刷新");
					setHeaderPadding(pulled - mHeaderHeight);
					// Consuming the move keeps the list from scrolling while the header is pulled.
					return true;
				} else if (mState != STATE_DONE) {
					// Dragging back above the start point hides the header again.
					mState = STATE_DONE;
					setHeaderPadding(-mHeaderHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == STATE_RELEASE) {
				mState = STATE_REFRESHING;
				mHeader.setText("正在刷新...");
				// Padding 0 keeps the whole header showing until endRefresh.
				setHeaderPadding(0);
				// Touches bypass the pull logic until the host ends the refresh with
				// getPartialData or getAllData.
				mRefreshListener.onRefreshData();
				return true;
			} else if (mState == STATE_PULL) {
				mState = STATE_DONE;
				setHeaderPadding(-mHeaderHeight);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() <= getHeaderViewsCount()
				&& getChildAt(0).getTop() >= 0;
	}

	private void endRefresh() {
		mState = STATE_DONE;
		setHeaderPadding(-mHeaderHeight);
	}

	private void setHeaderPadding(int top) {
		mHeaderView.setPadding(0, top, 0, 0);
	}
}
