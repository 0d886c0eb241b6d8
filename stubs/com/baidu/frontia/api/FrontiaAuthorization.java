// Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaAuthorization.
package com.baidu.frontia.api;

/**
 * Holds the media types that share client ids and names are keyed by.
 */
public class FrontiaAuthorization {

	/** Share targets. */
	public enum MediaType {
		SINAWEIBO, QZONE, QQFRIEND, WEIXIN
	}
}
