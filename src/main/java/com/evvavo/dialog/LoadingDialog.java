/*
 * Shows the loading message given to the constructor, either in a focusable PopupWindow near the
 * top of the activity or in a styled Dialog. Both use the one view inflated in the constructor.
 * Each dismiss method requires its matching show method to have run first: showPopupWindow before
 * dismessPopup, and ladingShow before ladingDismess.
 */
package com.evvavo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.evvavo.activity.R;
import com.evvavo.view.WRYH_TextView;

/**
 * Loading进度显示
 */
public class LoadingDialog {
	private Dialog dialog = null;
	private Activity activity = null;
	private String message = "";
	private View view = null;
	private WRYH_TextView textView = null;
	private PopupWindow popup = null;

	public LoadingDialog(Activity activity, String message) {
		this.activity = activity;
		this.message = message;
		view = activity.getLayoutInflater().inflate(R.layout.loading, null);
		textView = (WRYH_TextView) view.findViewById(R.id.loading_message);
		textView.setText(message);
		// Focus lets the view receive the back-key events handled by the listener that
		// showPopupWindow sets.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	/**
	 * 显示PopupWindow方法
	 */
	public void showPopupWindow() {
		// A new popup is built on every call and replaces the previous reference, so dismessPopup
		// closes only the most recent one.
		popup = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		popup.setFocusable(true);
		popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 150);
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back closes the popup and consumes the event; any other key returns false and
				// passes through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismessPopup();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 关闭PopupWindow
	 */

	public void dismessPopup() {
		popup.dismiss();
	}

	/**
	 * The amount argument is ignored; the first call builds the Dialog around the inflated view,
	 * later calls show that same Dialog again.
	 */
	public void ladingShow(float amount) {
		if (dialog == null) {
			dialog = new Dialog(activity,R.style.MyDialogStyle);
			dialog.setContentView(view);
		}
		dialog.show();
	}

	public void ladingDismess() {
		// Calling this before ladingShow throws NullPointerException.
		dialog.dismiss();
	}
}
