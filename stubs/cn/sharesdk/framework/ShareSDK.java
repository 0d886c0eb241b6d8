// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (third-party sign-in SDK, not served here).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in: there is no sign-in service to start or stop.
 */
public class ShareSDK {

	/** Nothing to start: the stand-in has no service. */
	public static void initSDK(Context context) {
	}

	/** Nothing to stop: the stand-in has no service. */
	public static void stopSDK(Context context) {
	}
}
