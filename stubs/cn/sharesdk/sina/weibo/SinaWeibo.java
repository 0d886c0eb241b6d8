// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (Sina Weibo sign-in platform).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Sina Weibo platform of the stand-in; it cannot sign in.
 */
public class SinaWeibo extends Platform {

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "SinaWeibo";
	}
}
