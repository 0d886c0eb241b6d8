/*
 * Shows the first-run guide as a two-page pager: a full-screen intro image, then an explanation
 * page. That page's enter button stores a flag in the "yoga" preferences, opens HomeActivity and
 * closes the guide.
 */
package com.evvavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvavo.adapter.ViewsPagerAdapter;
import com.evvavo.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页；最后一页的进入按钮记下已引导并打开首页
 */
public class GuidanceActivity extends BaseActivity {
	/**
	 * Pages in swipe order; the same list is handed to the pager adapter.
	 */
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noLabel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		ImageView image = new ImageView(this);
		// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(R.drawable.intro1);
		views.add(image);
		// Inflated without a parent; the adapter adds it to the pager when the page is built.
		View explainView = getLayoutInflater().inflate(R.layout.explain_layout,
				null);
		explainView.findViewById(R.id.explain_layout_enter).setOnClickListener(
				this);
		views.add(explainView);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ViewsPagerAdapter(views));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.explain_layout_enter:
			// A non-empty "yoga" value tells WelcomeActivity the guide has been seen.
			SharedPreferences sp = getSharedPreferences("yoga",
					Context.MODE_PRIVATE);
			// commit() writes synchronously, so the flag is stored before HomeActivity starts.
			sp.edit().putString("yoga", "yoga").commit();
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			// Finishing the guide means back from the home screen does not return to it.
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}
}
