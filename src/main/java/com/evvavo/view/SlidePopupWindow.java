/*
 * A popup built from a layout whose root must be a LinearLayout. The constructor reads the screen
 * metrics, inflates the layout and sizes the window from them. show places it at the bottom, and
 * setListener attaches one click listener to views in the layout.
 */
package com.evvavo.view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evvavo.activity.R;
import com.evvavo.util.ToolsUtils;

/**
 * 侧滑的popup窗口
 * 
 */
public class SlidePopupWindow extends PopupWindow {
	private Activity mActivity;
	private View mContentView; // 窗口布局
	private int mLayoutId; // 窗口布局Layout Id
	private DisplayMetrics mDisplayMetrics;
	private OnClickListener mOnClickListener;

	public SlidePopupWindow(Activity activity, int layoutId) {
		super(activity);

		mLayoutId = layoutId;
		mActivity = activity;
		mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		initPopupWindow();
	}

	/** 初始化popupwindow */
	private void initPopupWindow() {
		mContentView = LayoutInflater.from(mActivity).inflate(mLayoutId, null);
		setContentView(mContentView);
		// 设置弹出窗体外部可点击
		setOutsideTouchable(true);
		// Clipping is off because the width set below is wider than the screen.
		setClippingEnabled(false);
		// 设置弹出窗体的宽
		this.setWidth(mDisplayMetrics.widthPixels + ToolsUtils
				.dipToPx(mDisplayMetrics.density,30));
		// 设置弹出窗体的高
		this.setHeight((int) getLayoutHeight(mDisplayMetrics));
		this.setAnimationStyle(R.style.popwindow_anim_style);
	}

	/**
	 * 获得窗口布局的高度
	 * 
	 * @param dm
	 * @return
	 */
	private float getLayoutHeight(DisplayMetrics dm) {

		LinearLayout linearLayout = (LinearLayout) mContentView;
		// 子类的数量
		int childCount = linearLayout.getChildCount();
		// Height is 60dp per direct child plus 65dp; 3 children at density 2 give 3 * 120 + 130 =
		// 490 pixels.
		return (childCount * ToolsUtils.dipToPx(dm.density,60) + ToolsUtils
				.dipToPx(dm.density, 65));
	}

	/** 显示 */
	public void show(View view) {
		// 在底部显示弹出窗体
		showAtLocation(view, Gravity.BOTTOM, 0,
				ToolsUtils.dipToPx(mDisplayMetrics.density, -10));
	}

	/**
	 * 设置popup点击监听
	 * 
	 * @param ids
	 * @param listener
	 */
	public void setListener(int[] ids, OnClickListener listener) {
		// The layout is inflated in the constructor, so ids can be wired at any time after it;
		// each id must exist in the layout or findViewById returns null and the call throws.
		mOnClickListener = listener;
		for (int i = 0; i < ids.length; i++)
			setOnClickListener(ids[i]);
	}

	private void setOnClickListener(int id) {
		mContentView.findViewById(id).setOnClickListener(mOnClickListener);
	}

	public View getLayout() {
		return mContentView;
	}
}
