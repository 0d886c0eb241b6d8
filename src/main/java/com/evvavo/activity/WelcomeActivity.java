/*
 * Shows a full-screen welcome image, then after 2000 ms goes to the guidance screen on first
 * launch or to the home screen otherwise. The delay is a runnable that sends message 1; the
 * handler picks the target from a stored preference, starts it and finishes. Back cancels the
 * pending runnable.
 */
package com.evvavo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvavo.base.BaseActivity;

public class WelcomeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView view = new ImageView(this);
		view.setBackgroundResource(R.drawable.welcome_image);
		super.setContentView(view);
		handler.postDelayed(runnable, 2000);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removing the callback stops the delayed jump from starting a screen after the user
			// has left.
			handler.removeCallbacks(runnable);
			finish();
			flag = true;
		}
		// Keys other than back report unhandled.
		return flag;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				boolean isFirst = isFirstLaunch();
				Intent intent = new Intent();
				if (isFirst) {
					intent.setClass(WelcomeActivity.this,
							GuidanceActivity.class);
				} else {
					intent.setClass(WelcomeActivity.this, HomeActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			handler.removeCallbacks(runnable);
		}
	};

	/**
	 * A first launch means the "yoga" key in the private "yoga" preferences is missing or empty;
	 * nothing here writes that key.
	 */
	private boolean isFirstLaunch() {
		SharedPreferences sp = getSharedPreferences("yoga",
				Context.MODE_PRIVATE);
		String s = sp
				.getString("yoga", "");
		if (s.equals("")) {
			return true;
		}
		return false;
	}
}
