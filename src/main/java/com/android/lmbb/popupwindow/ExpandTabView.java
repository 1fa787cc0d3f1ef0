/*
 * Builds a filter bar from parallel lists of titles and menu views. setValue wraps each menu in a
 * container, adds a toggle button per menu with a divider line between neighbours, and tags each
 * button with its index. A button click unchecks the previous button and calls togglePopup, which
 * reuses one PopupWindow, dismisses the open menu and, if the clicked button is now checked, shows
 * that menu below the bar. selectPosition records which menu is open so hideView and onPressBack
 * notify the right one.
 */
package com.android.lmbb.popupwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.lmbb.R;

import java.util.ArrayList;

/**
 * 筛选栏：一排按钮，点一个按钮在下方弹出它对应的菜单view，再点一次或onPressBack收起。
 * 按钮和菜单的位置即setValue传入的顺序。
 */
public class ExpandTabView extends LinearLayout {

	private ToggleButton selectedButton;
	/**
	 * Containers for the menus, by index; each holds its menu as child 0.
	 */
	private ArrayList<RelativeLayout> mViewArray = new ArrayList<RelativeLayout>();
	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private Context mContext;
	private PopupWindow popupWindow;
	/**
	 * Index of the menu last opened; hideView reads it, so it must change only after the old menu
	 * is hidden.
	 */
	private int selectPosition;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置按钮标题和对应的菜单view（菜单view应实现ViewBaseAction）
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int areaHeight = getResources().getDimensionPixelSize(R.dimen.expand_tab_eara_height);

		for (int i = 0; i < viewArray.size(); i++) {
			// 菜单放在容器顶部，高度固定；点容器的其余部分收起菜单
			RelativeLayout r = new RelativeLayout(mContext);
			// Full width with a fixed dimension height, so the rest of the container below the
			// menu catches the clicks that close it.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, areaHeight);
			r.addView(viewArray.get(i), rl);
			r.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
			r.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			mViewArray.add(r);

			// Inflated with this as parent for its layout params, but added by addView, so each
			// button gets its own position in the bar.
			ToggleButton tButton = (ToggleButton) inflater.inflate(R.layout.toggle_button, this, false);
			addView(tButton);
			// Three menus give five children: button, line, button, line, button; no line follows
			// the last one.
			if (i < viewArray.size() - 1) {
				// 按钮之间的分隔线
				ImageView line = new ImageView(mContext);
				line.setBackgroundResource(R.drawable.choosebar_line);
				addView(line, new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			mToggleButton.add(tButton);
			// The tag is the menu index, read back in the click handler to pick the container.
			tButton.setTag(i);
			// The button is already in mToggleButton, so setTitle's size check passes.
			setTitle(textArray.get(i), i);

			tButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ToggleButton tButton = (ToggleButton) view;
					// ToggleButton flips its checked state before this listener runs, so the
					// clicked button is already checked for a first click and unchecked for a
					// second.
					if (selectedButton != null && selectedButton != tButton) {
						selectedButton.setChecked(false);
					}
					selectedButton = tButton;
					togglePopup((Integer) tButton.getTag());
				}
			});
		}
	}

	/** 收起已弹出的菜单；按钮选中时弹出它对应的菜单 */
	private void togglePopup(int position) {
		// The window is made once, with the first opened container, and later menus swap in
		// through setContentView.
		if (popupWindow == null) {
			// 菜单下方的半透明部分也属于弹出窗口，点它收起菜单
			popupWindow = new PopupWindow(mViewArray.get(position), LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
		}
		// The open menu is hidden before selectPosition moves, so hideView notifies the menu that
		// was showing rather than the new one.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			hideView();
		}
		selectPosition = position;
		// A second click on the same button leaves it unchecked, so the menu only closes; a
		// checked button opens its menu.
		if (selectedButton.isChecked()) {
			View tView = mViewArray.get(position).getChildAt(0);
			if (tView instanceof ViewBaseAction) {
				((ViewBaseAction) tView).show();
			}
			popupWindow.setContentView(mViewArray.get(position));
			// Shown below the bar at no offset.
			popupWindow.showAsDropDown(this, 0, 0);
		}
	}

	/** 通知当前菜单它已收起 */
	private void hideView() {
		View tView = mViewArray.get(selectPosition).getChildAt(0);
		if (tView instanceof ViewBaseAction) {
			((ViewBaseAction) tView).hide();
		}
	}

	/**
	 * 设置第position个按钮的标题
	 */
	public void setTitle(String valueText, int position) {
		// 调用方按最多的按钮数设标题，少一个按钮时（如只看会员卡）多出的位置不设
		if (position < mToggleButton.size()) {
			ToggleButton tButton = mToggleButton.get(position);
			// ToggleButton按选中状态显示textOn/textOff，三者都设为标题
			tButton.setTextOn(valueText);
			tButton.setTextOff(valueText);
			tButton.setText(valueText);
		}
	}

	/**
	 * 第position个按钮的标题
	 */
	public String getTitle(int position) {
		// Returns the text shown now, which setTitle sets for both states.
		return mToggleButton.get(position).getText().toString();
	}

	/**
	 * 收起弹出的菜单
	 * @return 是否有菜单被收起
	 */
	public boolean onPressBack() {
		// With no window yet, or none showing, nothing is closed and false is returned so the
		// caller can handle back itself.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			hideView();
			if (selectedButton != null) {
				// Unchecked here because this close does not come through a button click.
				selectedButton.setChecked(false);
			}
			return true;
		}
		return false;
	}
}
