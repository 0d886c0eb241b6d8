/*
 * Returns the shared ImageLoader singleton; the context, loader and folder arguments are not read.
 */
package com.evvavo.bitmap.tools;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapTools {

	public static ImageLoader initImageLoader(Context context,
			ImageLoader imageLoader, String folder) {
		return ImageLoader.getInstance();
	}
}
