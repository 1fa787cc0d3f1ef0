package com.android.lmbb.popupwindow;

/**
 * 菜单view继承该类
 */
public interface ViewBaseAction {
	/** 菜单展开时要执行的动作 */
	void show();

	/** 菜单取消时要执行的动作 */
	void hide();
}
