// Stand-in for the SlidingMenu view of the sliding menu library (whose SlidingActivityBase the app
// keeps in this package), which is not served: a FrameLayout with the menu behind the content; the
// content slides aside by a translation to show the menu. No drag gestures, no animation, one menu
// on the right side.
package com.example.fragmenttest;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the content above and the menu behind it; the content moves left to uncover the menu.
 */
public class SlidingMenu extends FrameLayout {

	/** Part of the content (in dp) that stays in sight while the menu shows. */
	private static final int BEHIND_OFFSET_DP = 60;

	private View mContent;
	private View mMenu;
	private boolean mMenuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	/**
	 * Sets the view above the menu.
	 */
	public void setContent(View view) {
		mContent = view;
		addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		update();
	}

	/**
	 * Sets the menu view behind the content, with its own layout size, keeping clear of the part
	 * of the content that stays in sight.
	 */
	public void setMenu(View view) {
		mMenu = view;
		LayoutParams params = new LayoutParams(view.getLayoutParams());
		params.gravity = Gravity.RIGHT;
		params.leftMargin = (int) (BEHIND_OFFSET_DP
				* getResources().getDisplayMetrics().density);
		// Index 0 keeps the menu behind the content.
		addView(view, 0, params);
		update();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		mMenuShowing = true;
		update();
	}

	/**
	 * The stand-in has only the one menu, so this shows it too.
	 */
	public void showSecondaryMenu() {
		showMenu();
	}

	public void showContent() {
		mMenuShowing = false;
		update();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		update();
	}

	/** Moves the content aside by the menu width, or back, and shows the menu only when open. */
	private void update() {
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		if (mContent != null) {
			int menuWidth = mMenu != null ? mMenu.getWidth() : 0;
			mContent.setTranslationX(mMenuShowing ? -menuWidth : 0);
		}
	}
}
