// Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShareListener.
package com.baidu.frontia.api;

/**
 * Result of FrontiaSocialShare.show.
 */
public interface FrontiaSocialShareListener {

	public void onSuccess();

	public void onFailure(int errCode, String errMsg);

	public void onCancel();
}
