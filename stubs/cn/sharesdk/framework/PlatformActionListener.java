// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener.
package cn.sharesdk.framework;

/**
 * Result of a platform action (for example Platform.ACTION_USER_INFOR).
 */
public interface PlatformActionListener {

	public void onError(Platform platform, int action, Throwable t);
}
