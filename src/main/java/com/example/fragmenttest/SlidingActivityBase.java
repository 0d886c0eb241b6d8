/*
 * Declares the menu operations a sliding activity exposes: toggling, showing the content, main or
 * secondary menu, setting the behind view by layout id or by view, returning its SlidingMenu and
 * setting the action-bar option.
 */
package com.example.fragmenttest;

import android.view.View;
import android.view.ViewGroup;

/**
 * SlidingActivity继承的接口
 */
public interface SlidingActivityBase {

	/**
	 * 切换SlidingMenu
	 */
	public void toggle();


	public void showContent();


	public void showMenu();

	public void showSecondaryMenu();

	/**
	 * 符兼容体制设置菜单
	 */
	public void setBehindContentView(int viewId);

	/**
	 * 符兼容体制设置菜单
	 */
	public void setBehindContentView(View view);

	/**
	 * 符兼容体制设置菜单
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams param);

	/**
	 * 获得SlidingMenu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * 设置用于禁用的Slidingmenu上的标题栏。动画
	 * @param slidingActionBarEnabled是真的，如果标题栏应该活着
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
