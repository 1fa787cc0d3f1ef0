/*
 * The load-more footer for XListView, holding a hint text and a progress bar. A pull shows as the
 * bottom margin of the inner content view, and hide and show switch that view's height between
 * zero and wrap-content. XListView moves it through three states with setState.
 */
package com.android.lmbb.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lmbb.R;

/**
 * XListView的加载更多底部：提示语和进度条。上拉时底边距变大，关闭加载更多时隐藏。
 */
public class XListViewFooter extends LinearLayout {
	/**
	 * These values are only compared for equality, so their order carries no meaning.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/** 切换状态：普通（查看更多）、松开载入、正在加载 */
	public void setState(int state) {
		// Loading swaps the hint for the progress bar; the other two states show the hint.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// Every state other than ready, loading included, gets the normal text, which stays hidden
		// while loading.
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		// XListView passes sums that go negative when the finger moves back, so they are clamped
		// here.
		if (height < 0) {
			height = 0;
		}
		// The cast expects the content's parent in the footer layout to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 隐藏：内容高度设为0 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		// The footer stays a list item with zero content height, and its bottom margin is left as
		// it was.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
