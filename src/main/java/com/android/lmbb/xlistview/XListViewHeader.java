/*
 * The pull-to-refresh header for XListView, with an arrow, a hint, a progress bar and the last
 * refresh time. The outer container's height is the part shown, starting at 0. The inner content's
 * declared height is the pull distance that triggers a refresh. XListView changes the height with
 * setVisibleHeight on each move and calls setState. setState stores the current state in mState
 * and ignores repeat calls, so the views change only when the state changes.
 */
package com.android.lmbb.xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.lmbb.R;

/**
 * XListView的下拉刷新头部：箭头、提示语和上次更新时间。
 * 可见高度从0开始，随下拉变大；内容高度（xlistview_header_content）即触发刷新的界限。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	/**
	 * Starting at normal means a first setState(STATE_NORMAL) does not touch the views.
	 */
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 头部本身高度为0，内容贴底显示，下拉时逐渐露出
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// A container height of 0 keeps the header fully collapsed until the first pull.
		addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// The lookup searches the container just added, because it is now a child of this view.
		mContent = findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	/** 切换状态：普通（下拉刷新）、松开刷新、正在刷新 */
	public void setState(int state) {
		// XListView sets the state on every move, so repeat calls return early without resetting
		// the views.
		if (state == mState) {
			return;
		}
		mArrowImageView.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		// 拉过界限时箭头朝上
		mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
		switch (state) {
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mState = state;
	}

	/** 触发刷新所需的下拉高度 */
	public int getContentHeight() {
		// This is the declared height from the layout params, not a measured one, and it is the
		// threshold XListView compares against.
		return mContent.getLayoutParams().height;
	}

	public void setVisibleHeight(int height) {
		// A negative sum from an upward move collapses the header to 0 rather than passing a
		// negative height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// This reads back the value setVisibleHeight last stored, which is never below 0.
		return mContainer.getLayoutParams().height;
	}

	/** 关闭下拉刷新时隐藏内容 */
	public void setContentVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the content keeps its space and its height still serves
		// as the threshold.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}
}
