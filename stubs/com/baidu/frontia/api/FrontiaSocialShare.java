// Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShare (share dialog, not served here).
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

/**
 * Stand-in share helper: the client settings have no service to go to, and show() tells the listener through
 * onFailure that no share service is there.
 */
public class FrontiaSocialShare {

	/** Error code given to onFailure when no share service is there. */
	private static final int ERROR_NO_SERVICE = -1;

	/** Dialog themes. */
	public enum FrontiaTheme {
		LIGHT
	}

	public void setContext(Context context) {
	}

	/** Sets the app id used for one media type (MediaType.toString()). */
	public void setClientId(String mediaType, String clientId) {
	}

	/** Sets the app name shown for one media type (MediaType.toString()). */
	public void setClientName(String mediaType, String clientName) {
	}

	/**
	 * Would open the share dialog over parent; the stand-in calls listener.onFailure at once, on
	 * the caller's thread.
	 */
	public void show(View parent, FrontiaSocialShareContent content,
			FrontiaTheme theme, FrontiaSocialShareListener listener) {
		listener.onFailure(ERROR_NO_SERVICE, "No share service is available");
	}
}
