/*
 * Shows the about screen, whose website and weibo entries each open in a browser the address
 * written in their own text. The back key or the back control closes the screen, and resume and
 * pause are reported to the Umeng MobclickAgent.
 */
package com.evvavo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evvavo.base.BaseActivity;

/**
 * 关于我爱瑜伽；网站和微博地址点击后在浏览器打开
 */
public class AboutYogaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		getTitleBar();
		backIcon.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		backTextView.setText(getString(R.string.main_home));
		setTitleBarTitle(getString(R.string.about));
		// Both entries share this activity as listener, and onClick tells them apart by view id.
		findViewById(R.id.about_website).setOnClickListener(this);
		findViewById(R.id.about_weibo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.among_them_video_course_back:
			finish();
			break;
		case R.id.about_website:
		case R.id.about_weibo:
			// The view shows the address it opens.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((TextView) v)
					.getText().toString())));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key finishes the screen and returns true, so the event is consumed; any other
		// key returns false and is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
