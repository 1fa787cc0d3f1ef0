/*
 * List adapter for the filter menus: one text row per string, with one background for the selected
 * row and another for the rest. Each row stores its position as its tag and shares a single click
 * listener, which records the selection, redraws the list and then calls the item listener.
 * setTextSize and the no-notify selection setter only take effect on the next getView.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.List;

/**
 * 筛选菜单列表的适配器：每行一段文字，选中行用选中背景，其它行用普通（带按下效果）背景。
 */
public class TextAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mListData;
	/**
	 * -1 means no row is selected, so every row uses the normal background.
	 */
	private int selectedPos = -1;
	private int selectedDrawable;
	private int normalDrawable;
	/**
	 * Zero, the default, leaves the layout's own text size.
	 */
	private float textSize;
	private View.OnClickListener onClickListener;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param listData 显示的文字，调用方改动它后调用notifyDataSetChanged
	 * @param sId 选中行的背景
	 * @param nId 其它行的背景
	 */
	public TextAdapter(Context context, List<String> listData, int sId, int nId) {
		mContext = context;
		mListData = listData;
		selectedDrawable = sId;
		normalDrawable = nId;

		onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is the position getView set on this row.
				selectedPos = (Integer) view.getTag();
				// Redraws first, so the listener runs after the highlight has moved.
				setSelectedPosition(selectedPos);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(view, selectedPos);
				}
			}
		};
	}

	/**
	 * 设置选中行并刷新列表
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中行，不刷新列表（列表还没显示时用）
	 */
	public void setSelectedPositionNoNotify(int pos) {
		selectedPos = pos;
	}

	/**
	 * 设置字体大小（sp）
	 */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		// Set on every call, since a recycled row may have shown another position.
		view.setTag(position);
		view.setText(mListData.get(position));
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		// Chosen on every call so a recycled row cannot keep an old highlight.
		view.setBackgroundResource(position == selectedPos ? selectedDrawable : normalDrawable);
		// All rows share the one listener built in the constructor.
		view.setOnClickListener(onClickListener);
		return view;
	}

	/**
	 * 设置行点击的监听
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	/**
	 * 行点击的回调
	 */
	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
