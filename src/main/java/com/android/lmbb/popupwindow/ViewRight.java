/*
 * Inflates a layout holding one list and fills it through a TextAdapter built from the names. A
 * row click records that row's name as the shown text, then passes the row's id and name to the
 * listener. Names and ids are parallel arrays looked up by the clicked position, and setInitItems
 * swaps both arrays and the adapter together.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.lmbb.R;

import java.util.Arrays;

/**
 * 排序菜单：单列选项，点一项即回调它的排序ID和名称；setInitItems可换成另一组排序选项。
 * ViewMiddle（单列筛选菜单）是它的子类。
 */
public class ViewRight extends LinearLayout implements ViewBaseAction {

	private ListView mListView;
	private String[] items;
	private String[] itemsValue;
	private OnSelectListener mOnSelectListener;
	/**
	 * Package-private so ViewMiddle can preset the highlighted row; replaced on every setInitItems
	 * call.
	 */
	TextAdapter adapter;
	private String showText;

	/**
	 * @param items 显示的名称，第一项为默认排序
	 * @param itemsValue 与名称一一对应的排序ID
	 */
	public ViewRight(Context context, String[] items, String[] itemsValue) {
		// With no items the title is the empty string; otherwise it is the first name, the default
		// order.
		this(context, items, itemsValue, items.length > 0 ? items[0] : "", R.drawable.choosearea_bg_right);
		adapter.setSelectedPositionNoNotify(0);
	}

	/**
	 * @param title 标题
	 * @param background 菜单的背景
	 */
	ViewRight(Context context, String[] items, String[] itemsValue, String title, int background) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundResource(background);
		mListView = (ListView) findViewById(R.id.listView);
		setInitItems(context, items, itemsValue, title);
	}

	/**
	 * 换成另一组选项，标题显示为title，不选中任何项
	 */
	public void setInitItems(Context context, String[] items, String[] itemsValue, String title) {
		this.items = items;
		this.itemsValue = itemsValue;
		showText = title;
		adapter = new TextAdapter(context, Arrays.asList(items), R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// Reads the arrays current at click time, so itemsValue must be at least as long
				// as items. showText is set before the callback, so the listener can read
				// getShowText.
				showText = ViewRight.this.items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(ViewRight.this.itemsValue[position], showText);
				}
			}
		});
	}

	/**
	 * 当前显示的名称
	 */
	public String getShowText() {
		// Holds the title given to setInitItems until a row is clicked, then that row's name.
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * 选择的回调：id为所选项的ID（排序菜单为排序ID），showText为它的名称
	 */
	public interface OnSelectListener {
		public void getValue(String id, String showText);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
