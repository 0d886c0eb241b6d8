// Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShare (share dialog, not served here).
package com.baidu.frontia.api;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in share helper: keeps the client settings, and show() tells the listener through
 * onFailure that no share service is there.
 */
public class FrontiaSocialShare {

	/** Error code given to onFailure when no share service is there. */
	private static final int ERROR_NO_SERVICE = -1;

	/** Dialog themes. */
	public enum FrontiaTheme {
		LIGHT
	}

	private Context context;
	private Map<String, String> clientIds = new HashMap<String, String>();
	private Map<String, String> clientNames = new HashMap<String, String>();

	public void setContext(Context context) {
		this.context = context;
	}

	/** Sets the app id used for one media type (MediaType.toString()). */
	public void setClientId(String mediaType, String clientId) {
		clientIds.put(mediaType, clientId);
	}

	/** Sets the app name shown for one media type (MediaType.toString()). */
	public void setClientName(String mediaType, String clientName) {
		clientNames.put(mediaType, clientName);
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
