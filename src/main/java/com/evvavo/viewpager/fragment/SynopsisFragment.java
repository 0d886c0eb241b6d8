/*
 * Shows the course synopsis text in synopsis_textView1 of a view the caller has already inflated.
 * The text is set once, in the constructor, and there is no later update path.
 */
package com.evvavo.viewpager.fragment;

import android.app.Activity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import com.evvavo.activity.R;
import com.evvavo.view.WRYH_TextView;

public class SynopsisFragment {

	/** 父类Activity */
	private Activity activity = null;
	/** 视图View */
	private View view;
	/** 简介字符 */
	private String synopsis;
	
	/**
	 * 构造函数 
	 * @param activity
	 * @param synopsis
	 * @param view
	 */
	public SynopsisFragment(Activity activity,String synopsis,View view){
		this.activity = activity;
		this.view = view;
		this.synopsis = synopsis;
		findViews();
	}
	
	/** 初始化页面 */
	private void findViews(){
		WRYH_TextView textView = (WRYH_TextView)view.findViewById(R.id.synopsis_textView1);
		textView.setText(synopsis);
		// ScrollingMovementMethod lets a long synopsis scroll inside the text view itself rather
		// than being cut off at the view's bounds.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
}
