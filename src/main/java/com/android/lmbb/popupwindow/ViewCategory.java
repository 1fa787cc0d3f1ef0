/*
 * A two-column filter panel: the left list shows parent categories, the right list shows the
 * children of the tapped parent, and the complete button closes the tab and hands the collected
 * choices to a Handler. Parent IDs and names come from "ID:name" strings, while child IDs and
 * names come from two SparseArrays indexed by parent position. Each child tap records parent ID to
 * child ID in requestMap, so one choice is kept per parent; getShowText reports the current text
 * and the chosen positions.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lmbb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 选择分类类型view
 */
public class ViewCategory extends LinearLayout implements ViewBaseAction, View.OnClickListener {

	private ListView parentListView;
	private ListView childrenListView;
	
	private TextAdapter parentListViewAdapter;
	private TextAdapter childrenListViewAdapter;
	
	/**
	 * Backs the right-hand adapter directly, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	
	private int parentPosition = 0; // 标记位置
	private int childrenPosition = 0; // 标记位置
	private String showString = "不限"; // 显示的内容
	
	private String cate1 = "";
	private String cate2 = "";
	
	private ArrayList<String> parentIdList = new ArrayList<String>();  //父级分类ID
	private ArrayList<String> parentNameList = new ArrayList<String>();  //父级分类名
	
	/**
	 * Bounds checks compare positions against size(), which holds only while the keys run from 0
	 * to n-1 with no gaps.
	 */
	private SparseArray<LinkedList<String>> childrenKey = new SparseArray<LinkedList<String>>(); //子级分类ID
	private SparseArray<LinkedList<String>> childrenValue = new SparseArray<LinkedList<String>>();  //子级分类名

	private HashMap<String, String> requestMap;
	
	public int curParentIndex = 0;
	public int curChildrenIndex = 0;
	
	public ViewCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewCategory(Context context) {
		super(context);
		init(context);
	}

	private Button commitBtn;

	public ViewCategory(Context context, ArrayList<String> parentCategory, SparseArray<LinkedList<String>> childrenKey,
			SparseArray<LinkedList<String>> childrenValue, Handler mHandler, ExpandTabView expandTabView) {
		super(context);

		this.mHandler = mHandler;
		this.mExpandTabView = expandTabView;

		parentIdList = new ArrayList<String>();
		parentNameList = new ArrayList<String>();
		
		// 每项格式为 "ID:名称"
		for(int i=0; i<parentCategory.size(); i++){
			// Each entry must contain a colon, or [1] throws; for "3:Food:Hot" the ID is 3 and the
			// name Food, and extra parts are dropped.
			this.parentIdList.add(parentCategory.get(i).split(":")[0]);
			this.parentNameList.add(parentCategory.get(i).split(":")[1]);
		}
		
		this.childrenKey = childrenKey;
		this.childrenValue = childrenValue;

		// The lists must be filled before init, which shows the no-result view when parentIdList
		// is empty; the two shorter constructors always reach that branch.
		init(context);
		
		requestMap = new HashMap<String,String>();
	}

	/** 点击完成时接收筛选条件的Handler */
	private Handler mHandler;
	private ExpandTabView mExpandTabView;

	/**
	 * 搜索menu 显示值
	 * @param showArea
	 * @param showBlock
	 */
	public void updateShowText(String showArea, String showBlock) {
		if (showArea != null && showBlock != null) {

			// If no parent name matches, childrenItem and the positions keep their previous
			// values, and the child search below runs on the old list.
			for(int i=0; i<this.parentNameList.size(); i++){
				if(this.parentNameList.get(i).equals(showArea)){
					parentListViewAdapter.setSelectedPosition(i);
					childrenItem.clear();
					if(i<this.childrenValue.size()){
						childrenItem.addAll(this.childrenValue.get(i));
					}
					
					parentPosition = i;
					curParentIndex = i;
					cate1 = String.valueOf(i);
					break;
				}
			}

			for (int j = 0; j < childrenItem.size(); j++) {
				// Children are compared with 不限 removed against the trimmed block, so an item 不限
				// matches a blank showBlock.
				if (childrenItem.get(j).replace("不限", "").equals(showBlock.trim())) {
					childrenListViewAdapter.setSelectedPosition(j);
					childrenPosition = j;
					break;
				}
			}

			setDefaultSelect(parentPosition, childrenPosition);
		}
	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_category_search, this, true);

		commitBtn = (Button) findViewById(R.id.complete);
		commitBtn.setOnClickListener(this);

		parentListView = (ListView) findViewById(R.id.listView);
		childrenListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_left));

		//如果没有父级分类
		if(this.parentIdList.size() == 0){
			TextView noSearch = (TextView)findViewById(R.id.no_search);
			noSearch.setVisibility(View.VISIBLE);
			
			commitBtn.setVisibility(View.GONE);
			parentListView.setVisibility(View.GONE);
			childrenListView.setVisibility(View.GONE);
		}
		else{
			//父级分类	
			parentListViewAdapter = new TextAdapter(context, this.parentNameList, R.drawable.choose_item_selected,
					R.drawable.choose_eara_item_selector);
			parentListViewAdapter.setTextSize(17);
			parentListViewAdapter.setSelectedPositionNoNotify(parentPosition);
			parentListView.setAdapter(parentListViewAdapter);
			parentListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
	
				@Override
				public void onItemClick(View view, int position) {
					// Taps beyond the loaded child groups are ignored; cate1 is the position as
					// text, not the parent ID, and curChildrenIndex keeps its last value until a
					// child is tapped.
					if(position < childrenValue.size()){
						curParentIndex = position;
						
						//子级分类
						childrenItem.clear();
						childrenItem.addAll(childrenValue.get(position));
						
						cate1 = String.valueOf(position);
						
						childrenListViewAdapter.notifyDataSetChanged();
						
						Log.e("------- region 1 -------", cate1 + ",点击一级列表");
					}
				}
	
			});
	
			//子级分类
			if(parentPosition < this.childrenValue.size()){
				childrenItem.addAll(this.childrenValue.get(parentPosition));
			}
			childrenListViewAdapter = new TextAdapter(context, childrenItem, R.drawable.choose_item_right,
					R.drawable.choose_plate_item_selector);
			childrenListViewAdapter.setTextSize(15);
			childrenListViewAdapter.setSelectedPositionNoNotify(childrenPosition);
			childrenListView.setAdapter(childrenListViewAdapter);
			childrenListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
	
				@Override
				public void onItemClick(View view, int position) {
					curChildrenIndex = position;
					
					// Here showString keeps any 不限 text, unlike the stripped default set during
					// init.
					showString = childrenItem.get(position);
					cate2 = String.valueOf(position);
	
					Log.e("------- region 2 -------", "点击二级列表:" + curParentIndex + ";" + curChildrenIndex);
					Log.e("------- show string -------", cate2 + "," + showString);
					Log.e("点击筛选  1", parentIdList.get(curParentIndex));
					Log.e("点击筛选  2", childrenKey.get(curParentIndex).toString());
					
					// Keyed by parent ID, so a later choice under the same parent replaces the
					// earlier one, while choices under different parents accumulate; e.g. tapping
					// child 2 under parent 0 stores parentIdList[0] mapped to childrenKey[0][2].
					requestMap.put(parentIdList.get(curParentIndex), childrenKey.get(curParentIndex).get(curChildrenIndex));
					
				}
	
			});
	
			// Default text comes from the initially selected child when it exists, with 不限
			// stripped, so an item 不限 shows as empty.
			if(childrenPosition < childrenItem.size()){
				showString = childrenItem.get(childrenPosition);
			}
			if(showString.contains("不限")){
				showString = showString.replace("不限", "");
			}
	
			setDefaultSelect(parentPosition, childrenPosition);
		}
	}

	public void setDefaultSelect(int position1, int position2) {
		parentListView.setSelection(position1);
		childrenListView.setSelection(position2);
	}

	/**
	 * @description 获取展示的内容与最终一级位置
	 */
	public String[] getShowText() {
		// cate1 and cate2 stay empty strings until the matching list is tapped; updateShowText
		// also sets cate1 when it matches a parent.
		String[] data = { showString,cate1,cate2 };
		
		Log.e("----- getShowText -----", cate1 + "," + cate2);
		
		return data;
	}

	/**
	 * @description 设置点击事件
	 * @param onSelectListener
	 */
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	/**
	 * 内部回调监听
	 */
	private OnSelectListener mOnSelectListener;

	/**
	 * @description 接口方法
	 */
	public interface OnSelectListener {
		void getValue(String[] showText);
	}

	/**
	 * 以下是 ViewBaseAction 接口的空方法
	 */
	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete:
			// The tab view closes first, then the Handler receives what 4 with the live requestMap
			// as obj, not a copy, so later taps still change what it holds.
			mExpandTabView.onPressBack(); 
			
			Message msg = mHandler.obtainMessage(4, requestMap);
			mHandler.sendMessage(msg);
			
			break;
		}

	}
}
