// Stand-in for Baidu Frontia's com.baidu.frontia.activity.share.FrontiaWeixinShareActivity
// (the screen WeChat calls back after a share).
package com.baidu.frontia.activity.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in WeChat callback screen: there is no WeChat share to handle, so it closes at once.
 */
public class FrontiaWeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/**
	 * Handles the WeChat reply in the intent; the stand-in has none to handle.
	 * 
	 * @return whether the intent was handled
	 */
	protected boolean handleIntent() {
		return false;
	}
}
