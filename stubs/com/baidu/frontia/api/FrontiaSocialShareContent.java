// Stand-in for Baidu Frontia's com.baidu.frontia.api.FrontiaSocialShareContent.
package com.baidu.frontia.api;

import android.graphics.Bitmap;

/**
 * What is shared: title, text, link and image (no share service here to take them).
 */
public class FrontiaSocialShareContent {

	public void setTitle(String title) {
	}

	public void setContent(String content) {
	}

	public void setLinkUrl(String linkUrl) {
	}

	public void setImageData(Bitmap imageData) {
	}
}
