// Stand-in for afinal's net.tsz.afinal.FinalHttp (afinal is not served here).
package net.tsz.afinal;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * HTTP client; here it only downloads files.
 */
public class FinalHttp {

	/**
	 * Downloads url into the file target on a background thread.
	 * 
	 * @param isResume continue an existing partial file instead of starting over
	 * @return the handle whose stop() ends the transfer
	 */
	public HttpHandler download(String url, String target, boolean isResume,
			AjaxCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler();
		handler.download(url, target, isResume, callBack);
		return handler;
	}
}
