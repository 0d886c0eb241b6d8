// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (QQ sign-in platform).
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * QQ platform of the stand-in; it cannot sign in.
 */
public class QQ extends Platform {

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return "QQ";
	}
}
