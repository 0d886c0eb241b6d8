/*
 * Base for activities with a shared title bar. A subclass calls noLabel before setting its content
 * view, since requestWindowFeature must come first. It calls getTitleBar afterwards so the view
 * lookups find the bar, and calls setTitleBarTitle only after that. Clicks on the back and more
 * areas go to the subclass's onClick, and onKeyDown is abstract, so each subclass handles keys
 * itself.
 */
package com.evvavo.base;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvavo.activity.R;
import com.evvavo.view.WRYH_TextView;

public abstract class BaseActivity extends Activity implements View.OnClickListener {

	public LinearLayout backLayout = null;
	public RelativeLayout moreLayout;
	public WRYH_TextView backIcon, backTextView, titleTextView;
	public ImageView moreImageView;

	public void noLabel() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void getTitleBar() {

		backLayout = (LinearLayout) findViewById(R.id.among_them_video_course_back);
		backIcon = (WRYH_TextView) findViewById(R.id.among_title_icon);
		backTextView = (WRYH_TextView) findViewById(R.id.among_them_back_content);
		titleTextView = (WRYH_TextView) findViewById(R.id.among_them_video_course_title_name);
		moreImageView = (ImageView) findViewById(R.id.among_title_more);
		moreLayout = (RelativeLayout) findViewById(R.id.among_them_video_course_title_more);
		moreLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	/**
	 * 给标题赋值
	 * 
	 * @param title
	 */
	public void setTitleBarTitle(String title) {
		titleTextView.setText(title);
	}

	public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
