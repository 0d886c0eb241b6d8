// Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is not served here); the loading is done
// by universal-image-loader.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows images from URLs in views, with a picture while loading and one when loading fails; images
 * are cached in memory and on disk.
 */
public class FinalBitmap {
	private int loadingImage;
	private int loadfailImage;

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap();
	}

	/** The drawable shown while an image loads. */
	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** The drawable shown when an image cannot be loaded. */
	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	/** Loads url into the image view. */
	public void display(ImageView imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageForEmptyUri(loadfailImage)
				.showImageOnFail(loadfailImage).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
