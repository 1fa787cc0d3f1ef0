/*
 * A ListView with a pull-down header that asks for a refresh and a footer that asks for the next
 * page, both driven from its own touch handling. onTouchEvent keeps the last finger position in
 * mLastY and divides each move by OFFSET_RATIO. At the list top the move grows the header's
 * visible height, and at the list end it raises the footer's bottom margin. On release it starts a
 * refresh or a load. mPullRefreshing and mPullLoading keep each request open after the listener's
 * onRefresh or onLoadMore, until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.android.lmbb.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 列表前面固定有一个头部（下拉刷新），所以适配器的第一行在列表中的位置是1（调用方都用position - 1）；
 * 列表后面有一个底部（加载更多），点击或上拉底部都会加载下一页。
 */
public class XListView extends ListView {

	/** 手指移动距离与头部/底部变化的比例，让下拉有阻尼感 */
	private final static float OFFSET_RATIO = 1.8f;
	/** 底部上拉超过该距离（px）松开时加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no gesture is being tracked; release or cancel sets it back, and the next event
	 * seeds it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private XListViewHeader mHeaderView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * setAdapter may be called more than once, and this flag lets it add the footer only on the
	 * first call.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		// 头部不可选，点击它不会触发onItemClick
		addHeaderView(mHeaderView, null, false);
		mFooterView = new XListViewFooter(context);
		// 加载更多默认关闭，由调用方根据页数打开
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并保证在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 打开或关闭下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setContentVisible(enable);
	}

	/**
	 * 打开或关闭加载更多（最后一页时关闭）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Clears a load flag left set so that startLoadMore, which returns early while
			// loading, can fire again.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			// 点击底部加载更多
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// Collapses the header at once; the state is reset first so the next pull starts from
			// the normal hint.
			mHeaderView.setVisibleHeight(0);
		}
	}

	/**
	 * 加载更多结束，底部恢复
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * 设置头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when the finger moves back up, and setVisibleHeight clamps at zero:
		// height 30 with delta -50 gives 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// During a refresh the header keeps its refreshing state, so pulling again cannot swap it
		// back to ready.
		if (mEnablePullRefresh && !mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Pins the list at its first row so the growing header pushes the rows down instead of
		// scrolling them.
		setSelection(0);
	}

	/** 松手后头部回到刷新时的高度或完全收起 */
	private void resetHeaderHeight() {
		mHeaderView.setVisibleHeight(mPullRefreshing ? mHeaderView.getContentHeight() : 0);
	}

	private void updateFooterHeight(float delta) {
		// For example, margin 40 plus delta 10 gives 50, which stays normal because ready needs
		// more than 50.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA
					? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void startLoadMore() {
		// A click on the footer and a pull can both land here, and this stops a second onLoadMore
		// during one load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when a gesture arrives without an ACTION_DOWN, so the first move
		// gives a delta of 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so the list shifting under the finger does not
			// change the delta; moving 90 px down grows the header by 50 px.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The visible-height test lets an upward move shrink a header that is already open;
			// the footer branch below does the same for a raised footer.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉：露出头部
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉：抬高底部
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// 松手或取消
			mLastY = -1;
			// On release the header either starts a refresh, if it was pulled past its content
			// height, or springs back.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// For example, a margin of 60 passes the 50 px limit and starts a load; the margin
				// then drops to 0 without animation.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				mFooterView.setBottomMargin(0);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
