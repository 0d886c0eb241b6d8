// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (stored account of a platform).
package cn.sharesdk.framework;

/**
 * Stand-in: holds no account, since nothing can sign in.
 */
public class PlatformDb {

	private String userId = "";

	/** The signed-in user's id; "" when no account is stored. */
	public String getUserId() {
		return userId;
	}
}
