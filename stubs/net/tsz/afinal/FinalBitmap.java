// Stand-in for afinal's net.tsz.afinal.FinalBitmap (afinal is not served here); the loading is done
// by universal-image-loader.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows images from URLs in views, with a picture while loading and one when loading fails; images
 * are cached in memory and on disk.
 */
public class FinalBitmap {
	private final Context context;
	private int loadingImage;
	private int loadfailImage;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return new FinalBitmap(context);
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

	/**
	 * Loads url into the view: an ImageView gets the image, any other view gets it as background.
	 */
	public void display(final View imageView, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage).showImageForEmptyUri(loadfailImage)
				.showImageOnFail(loadfailImage).cacheInMemory(true).cacheOnDisk(true).build();
		if (imageView instanceof ImageView) {
			ImageLoader.getInstance().displayImage(url, (ImageView) imageView, options);
			return;
		}
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
						loadedImage));
			}
		});
	}
}
