package com.example.fragmenttest;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingActivity继承的接口
 */
public abstract interface SlidingActivityBase {

	/**
	 * 切换SlidingMenu
	 */
	public abstract void toggle();


	/**
	 * Shows the main content, per the interface name; the contract sets no animation or state
	 * rule.
	 */
	public abstract void showContent();


	/**
	 * Shows the primary menu.
	 */
	public abstract void showMenu();

	/**
	 * Shows the secondary menu, the counterpart of showMenu on the other side.
	 */
	public abstract void showSecondaryMenu();

	/**
	 * 符兼容体制设置菜单
	 */
	public abstract void setBehindContentView(int viewId);

	/**
	 * 符兼容体制设置菜单
	 */
	public abstract void setBehindContentView(View view);

	/**
	 * 符兼容体制设置菜单
	 */
	public abstract void setBehindContentView(View view, ViewGroup.LayoutParams param);

	/**
	 * 获得SlidingMenu
	 */
	public abstract SlidingMenu getSlidingMenu();

	/**
	 * 设置用于禁用的Slidingmenu上的标题栏。动画
	 * @param slidingActionBarEnabled是真的，如果标题栏应该活着
	 */
	public abstract void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
