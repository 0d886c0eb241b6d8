/*
 * Adapts a fixed list of views to a ViewPager. Each page is the view at that position, added to
 * the container when the page is built and removed when it is dropped, and identified by the view
 * itself.
 */
package com.evvavo.adapter;

import java.util.List;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面固定的ViewPager适配器: 每页是列表中的一个View
 */
public class ViewsPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewsPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
