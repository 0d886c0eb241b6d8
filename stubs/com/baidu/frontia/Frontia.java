// Stand-in for Baidu Frontia's com.baidu.frontia.Frontia (Baidu cloud/share SDK entry, not served here).
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaSocialShare;

/**
 * Stand-in entry point: no Baidu service is reached.
 */
public class Frontia {

	/** Nothing to set up: the stand-in has no service to register the key with. */
	public static void init(Context context, String apiKey) {
	}

	/** A new share helper, which reports that no share service is there. */
	public static FrontiaSocialShare getSocialShare() {
		return new FrontiaSocialShare();
	}
}
