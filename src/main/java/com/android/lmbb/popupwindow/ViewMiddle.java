/*
 * Builds the single-column filter menu on ViewRight's list and click handling, with the middle
 * background and a title the caller chooses.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;

import com.android.lmbb.R;

import java.util.Arrays;

/**
 * 单列筛选菜单（如服务分类、团购分类）：点一项即回调它的ID和名称。
 * 与排序菜单ViewRight相同，只是背景不同、标题可另给；OnSelectListener即ViewRight.OnSelectListener。
 */
public class ViewMiddle extends ViewRight {

	/**
	 * @param items 显示的名称
	 * @param itemsValue 与名称一一对应的ID
	 * @param defaultTitle 未选择时显示的标题
	 */
	public ViewMiddle(Context context, String[] items, String[] itemsValue, String defaultTitle) {
		// Passing the middle background through super also creates the inherited adapter, so it
		// can be used on the next line.
		super(context, items, itemsValue, defaultTitle, R.drawable.choosearea_bg_mid);
		// 默认标题正好是某一项时，该项显示为选中
		adapter.setSelectedPositionNoNotify(Arrays.asList(items).indexOf(defaultTitle));
	}
}
