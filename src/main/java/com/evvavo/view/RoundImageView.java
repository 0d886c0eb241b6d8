/*
 * Draws its drawable clipped to a circle centred in the view, whose diameter is the view's shorter
 * side. The image is scaled so that its shorter side fills the circle, and it is centred. onDraw
 * turns the drawable into a bitmap, wraps it in a clamped shader placed by a matrix, and paints a
 * single circle with it.
 */
package com.evvavo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle (centre-cropped).
 */
public class RoundImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		// Stops when there is no image or no size yet, which also keeps the radius and the bitmap
		// size above zero.
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap != null && radius > 0) {
			// Centre-crop the bitmap onto the circle.
			float scale = 2 * radius
					/ Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			// Example: a 200x100 view and a 400x300 bitmap give a radius of 50 and a scale of
			// 100/300 ≈ 0.333. The bitmap becomes about 133x100 and is shifted by (33.3, 0), so
			// its centre lands on (100, 50).
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
					- bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			mPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
	}

	/**
	 * The drawable's own bitmap, or the drawable drawn at its size (the view's size when it has
	 * none).
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth()
				: width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable
				.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect bounds = new Rect(drawable.getBounds());
		// The drawable is drawn at the origin of the new bitmap, and its old bounds are then
		// restored so it keeps its placement elsewhere.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
