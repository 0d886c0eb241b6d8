// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Result of a platform action (for example Platform.ACTION_USER_INFOR).
 */
public interface PlatformActionListener {

	public void onComplete(Platform platform, int action, HashMap<String, Object> res);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);
}
