package com.android.lmbb.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.lmbb.R;

import java.util.Arrays;

/**
 * 单列筛选菜单（如服务分类、团购分类）：点一项即回调它的ID和名称。
 */
public class ViewMiddle extends LinearLayout implements ViewBaseAction {

	private ListView mListView;
	private String[] items;
	private String[] itemsVaule;
	private OnSelectListener mOnSelectListener;
	private TextAdapter adapter;
	private String showText;

	/**
	 * @param items 显示的名称
	 * @param itemsVaule 与名称一一对应的ID
	 * @param defaultTitle 未选择时显示的标题
	 */
	public ViewMiddle(Context context, String[] items, String[] itemsVaule, String defaultTitle) {
		super(context);
		this.items = items;
		this.itemsVaule = itemsVaule;
		showText = defaultTitle;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_distance, this, true);
		setBackgroundResource(R.drawable.choosearea_bg_mid);
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new TextAdapter(context, Arrays.asList(items), R.drawable.choose_item_right,
				R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// 默认标题正好是某一项时，该项显示为选中
		adapter.setSelectedPositionNoNotify(Arrays.asList(items).indexOf(defaultTitle));
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				showText = ViewMiddle.this.items[position];
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], showText);
				}
			}
		});
	}

	/**
	 * 当前显示的名称
	 */
	public String getShowText() {
		return showText;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * 选择的回调：id为所选项的ID，showText为它的名称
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
