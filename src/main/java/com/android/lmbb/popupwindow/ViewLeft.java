/*
 * Area picker with two lists: parent areas on the left, children of the chosen parent on the
 * right. Both use TextAdapter; the right adapter holds the childrenItem list itself, which
 * setChildren clears and refills in place when a parent is clicked. Clicking a child records its
 * name and position and passes {name, parent position, child position} to the OnSelectListener.
 * show and hide do nothing, so ExpandTabView's calls have no effect here.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.lmbb.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 区域选择菜单：左列为父级区域，右列为所选父级的子区域；点子区域即回调 {名称, 父级位置, 子级位置}。
 */
public class ViewLeft extends LinearLayout implements ViewBaseAction {

	private ListView regionListView;
	private ListView plateListView;
	private ArrayList<String> groups;
	private SparseArray<LinkedList<String>> children;
	/**
	 * This same list is given to the right adapter, so it must be refilled in place, never
	 * replaced.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private TextAdapter regionListViewAdapter;
	private TextAdapter plateListViewAdapter;
	private OnSelectListener mOnSelectListener;

	private int regionPosition = 0; // 当前父级位置
	private int platePosition = 0; // 当前子级位置
	/**
	 * Stays 不限 until a child is chosen, or if the first parent has no child at platePosition.
	 */
	private String showString = "不限"; // 显示的内容

	/**
	 * @param groups 父级区域名称
	 * @param children 按父级位置存放的子区域名称
	 */
	public ViewLeft(Context context, ArrayList<String> groups, SparseArray<LinkedList<String>> children) {
		super(context);
		this.groups = groups;
		this.children = children;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);
		setBackgroundResource(R.drawable.choosearea_bg_left);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		// 父级区域
		regionListViewAdapter = new TextAdapter(context, groups, R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		regionListViewAdapter.setTextSize(17);
		// Marks parent 0 before the list is shown, so no redraw is needed.
		regionListViewAdapter.setSelectedPositionNoNotify(regionPosition);
		regionListView.setAdapter(regionListViewAdapter);
		regionListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				regionPosition = position;
				// The left adapter already redrew itself on the click; this only swaps the right
				// list's contents.
				setChildren(position);
				// No child of the new parent is highlighted until one is clicked.
				plateListViewAdapter.setSelectedPositionNoNotify(-1);
				plateListViewAdapter.notifyDataSetChanged();
			}
		});

		// 子区域
		setChildren(regionPosition);
		// setChildren ran just above, so the right list starts with the first parent's children.
		plateListViewAdapter = new TextAdapter(context, childrenItem, R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(platePosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				platePosition = position;
				// Read from childrenItem, which holds the children of the parent now selected.
				showString = childrenItem.get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(getShowText());
				}
			}
		});

		// If the first parent has no children, the list is empty and showString keeps 不限.
		if (platePosition < childrenItem.size()) {
			showString = childrenItem.get(platePosition);
		}
	}

	/** 右列换成第position个父级的子区域 */
	private void setChildren(int position) {
		childrenItem.clear();
		// SparseArray returns null for a parent with no entry, which leaves the right list empty.
		if (children.get(position) != null) {
			childrenItem.addAll(children.get(position));
		}
	}

	/**
	 * 显示的名称、父级位置、子级位置（后两项为整数字符串）
	 */
	public String[] getShowText() {
		// Positions go out as decimal strings; for the second child of the first parent this is
		// {name, "0", "1"}.
		return new String[] { showString, String.valueOf(regionPosition), String.valueOf(platePosition) };
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * 选择的回调：showText为 {名称, 父级位置, 子级位置}
	 */
	public interface OnSelectListener {
		public void getValue(String[] showText);
	}

	/**
	 * Nothing to prepare or release when ExpandTabView opens or closes this menu.
	 */
	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}
}
