// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (a third-party sign-in platform).
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in: no account is ever valid, and asking for the user tells the listener through
 * onError that no sign-in service is there.
 */
public abstract class Platform {

	/** Action code for fetching the signed-in user's info. */
	public static final int ACTION_USER_INFOR = 8;

	private PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	/** The stand-in keeps nothing from the context. */
	public Platform(Context context) {
	}

	/** The platform's name, e.g. "QQ" or "SinaWeibo". */
	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	/** Whether a signed-in account is stored. */
	public boolean isValid() {
		return getDb().getUserId().length() > 0;
	}

	/** Forgets the stored account. */
	public void removeAccount() {
		db = new PlatformDb();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Turns single sign-on through the platform's app off; the stand-in has no app to use. */
	public void SSOSetting(boolean disabled) {
	}

	/**
	 * Asks for the user's info; the stand-in reports at once that no sign-in service is there.
	 */
	public void showUser(String account) {
		// Calls onError at once on the caller's thread; ShareSDK first asks its server.
		listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(
				"No " + getName() + " sign-in service is available"));
	}
}
