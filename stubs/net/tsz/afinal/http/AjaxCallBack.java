// Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (afinal is not served here).
package net.tsz.afinal.http;

/**
 * Receives the events of one request on the main thread; override the ones of interest.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * Progress of the transfer.
	 * 
	 * @param count total bytes, -1 when the server does not say
	 * @param current bytes received so far
	 */
	public void onLoading(long count, long current) {
	}

	/** The request finished with its result. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed.
	 * 
	 * @param errorNo the HTTP status for a refused request, else 0
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
