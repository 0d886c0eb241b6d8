/*
 * Receives WeChat share callbacks and hands intent handling unchanged to the Frontia share
 * activity.
 */
package com.evvavo.activity;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

/**
 * 微信回调类.
 */
public class WXEntryActivity extends FrontiaWeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}

}
