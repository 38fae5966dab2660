/*
 * Pull-to-refresh runs as a state machine in onTouchEvent, which stretches the header by changing
 * its top padding. Releasing past the threshold calls OnRefreshListener, and the state stays
 * REFRESHING until onRefreshComplete. Load-more sets mIsLoadingMore in startLoadMore, and it stays
 * set until onLoadMoreComplete. The view is its own scroll listener. Refresh and load-more exclude
 * each other: touches pass straight through during either, and load-more never starts while
 * refreshing.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新和加载更多的ListView。
 * 列表固定有一个下拉刷新的头部（所以第一行数据的position为1）；设置了加载更多的监听后底部有"加载更多"，
 * 点击它或（自动加载时）滑动到底部会加载下一页。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	// 下拉刷新的状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部拉开距离的比例
	private static final int RATIO = 2;

	private LinearLayout mHeadView;
	private TextView mHeadText;
	private TextView mFootView;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	private int mHeadState = DONE;
	/**
	 * Set once a gesture is tracked from the top of the list; mStartY holds the finger's y at that
	 * moment.
	 */
	private boolean mRecording;
	private float mStartY;
	/**
	 * Header opening in px, set from 60 dp in init, at or past which release triggers a refresh.
	 */
	private int mRefreshDistance;

	private boolean mCanLoadMore;
	private boolean mAutoLoadMore = true;
	private boolean mIsLoadingMore;
	/**
	 * Mirrors whether mFootView is attached, so the footer is added or removed at most once.
	 */
	private boolean mFooterAdded;

	/**
	 * The last first visible position seen in onScroll; isAtTop reads it.
	 */
	private int mFirstVisibleItem;
	private int mScrollState = SCROLL_STATE_IDLE;

	public SingleLayoutListView(Context context) {
		super(context);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = dip2px(context, 12);
		mRefreshDistance = dip2px(context, 60);

		mHeadView = new LinearLayout(context);
		mHeadView.setOrientation(LinearLayout.VERTICAL);
		mHeadView.setGravity(Gravity.CENTER);
		mHeadText = new TextView(context);
		mHeadText.setGravity(Gravity.CENTER);
		mHeadText.setPadding(padding, padding, padding, padding);
		mHeadText.setText("下拉刷新");
		// The header text starts hidden, so the header takes no visible space until pulled.
		mHeadText.setVisibility(View.GONE);
		mHeadView.addView(mHeadText);
		// The header is always present and not selectable, which shifts every data position up by
		// one.
		addHeaderView(mHeadView, null, false);

		mFootView = new TextView(context);
		mFootView.setGravity(Gravity.CENTER);
		mFootView.setPadding(padding, padding, padding, padding);
		mFootView.setText("加载更多");
		mFootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same guards as automatic loading, so a click during loading or refreshing
				// does nothing.
				if (mLoadMoreListener != null && mCanLoadMore && !mIsLoadingMore && mHeadState != REFRESHING) {
					startLoadMore();
				}
			}
		});

		// A caller that later calls setOnScrollListener replaces this listener, which stops
		// automatic load-more and the position tracking that pull-to-refresh uses.
		super.setOnScrollListener(this);
	}

	private static int dip2px(Context context, float dip) {
		// Example: at density 2.0, 12 dp gives 24 px; adding 0.5 rounds to the nearest pixel.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 设置加载更多的监听，同时打开加载更多并显示底部
	 */
	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		// Setting the listener also turns load-more on and attaches the footer.
		setCanLoadMore(true);
	}

	/**
	 * 是否可以加载更多；可以时显示底部，否则去掉底部
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (canLoadMore) {
			if (!mFooterAdded) {
				addFooterView(mFootView, null, false);
				mFooterAdded = true;
			}
		} else {
			removeFooter();
		}
	}

	/**
	 * 是否滑动到底部时自动加载更多（为false时只能点击底部加载）
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	/**
	 * 去掉底部"加载更多"（没有更多数据时）
	 */
	public void removeFooter() {
		if (mFooterAdded) {
			removeFooterView(mFootView);
			mFooterAdded = false;
		}
	}

	/**
	 * 下拉刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		mHeadState = DONE;
		hideHead();
	}

	/**
	 * 加载更多完成
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		// Does not remove the footer; callers with no more data call setCanLoadMore(false) or
		// removeFooter.
		mFootView.setText("加载更多");
	}

	private void startLoadMore() {
		// The flag is set before the listener runs, so further scroll events do not start a second
		// load, and a listener that completes at once clears it correctly.
		mIsLoadingMore = true;
		mFootView.setText("正在加载...");
		mLoadMoreListener.onLoadMore();
	}

	private boolean canAutoLoadMore() {
		// getCount includes header and footer, so the last test needs at least one data row.
		// Example: a list with only header and footer has count 2, which equals 1 + 1, so nothing
		// loads.
		return mAutoLoadMore && mLoadMoreListener != null && mCanLoadMore && mFooterAdded && !mIsLoadingMore
				&& mHeadState != REFRESHING && getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// When scrolling stops with the footer as the last visible position, the next page loads.
		if (scrollState == SCROLL_STATE_IDLE && canAutoLoadMore() && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		// 只在用户滑动时自动加载，避免数据未满一屏时连续加载
		if (mScrollState != SCROLL_STATE_IDLE && canAutoLoadMore()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing or loading more, touches skip the pull
		// logic.
		if (mRefreshListener == null || mHeadState == REFRESHING || mIsLoadingMore) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the list is already at the top; otherwise ACTION_MOVE
			// starts it once the list reaches the top during the gesture.
			if (isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRecording && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording) {
				float distance = (ev.getY() - mStartY) / RATIO;
				if (distance > 0) {
					// Example: with a 60 dp threshold at density 2, the header must open 120 px,
					// so the finger has to move 240 px.
					mHeadState = distance >= mRefreshDistance ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					mHeadText.setText(mHeadState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
					mHeadText.setVisibility(View.VISIBLE);
					mHeadView.setPadding(0, (int) distance, 0, 0);
					// Keeping the selection at position 0 pins the header to the top, and
					// returning true stops the list from scrolling while it is being pulled.
					setSelection(0);
					return true;
				} else if (mHeadState != DONE) {
					mHeadState = DONE;
					hideHead();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			// Only a release past the threshold refreshes; a shorter pull just closes the header.
			if (mHeadState == RELEASE_TO_REFRESH) {
				mHeadState = REFRESHING;
				// The header stays shown without extra padding, with its refreshing text, until
				// onRefreshComplete.
				mHeadView.setPadding(0, 0, 0, 0);
				mHeadText.setText("正在刷新...");
				mHeadText.setVisibility(View.VISIBLE);
				mRefreshListener.onRefresh();
			} else if (mHeadState == PULL_TO_REFRESH) {
				mHeadState = DONE;
				hideHead();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The header row must be the first visible one and not scrolled above the top padding; a
		// list with no children counts as at the top.
		return mFirstVisibleItem == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void hideHead() {
		mHeadView.setPadding(0, 0, 0, 0);
		mHeadText.setVisibility(View.GONE);
	}
}
