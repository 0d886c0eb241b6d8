// Stand-in for ShareSDK's cn.sharesdk.framework.utils.UIHandler.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands messages to a callback on the main thread.
 */
public class UIHandler {

	/** Sends a message with only "what" set to callback on the main thread. */
	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
