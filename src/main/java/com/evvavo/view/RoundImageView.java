package com.evvavo.view;

import android.content.Context;
import android.content.res.TypedArray;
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

import com.evvavo.activity.R;

/**
 * An ImageView drawn as a circle (centre-cropped), with up to two rings around it: the inside
 * border and the outside border, each border_thickness wide. A border whose colour is not set is
 * not drawn.
 */
public class RoundImageView extends ImageView {
	private int mBorderThickness = 0;
	private int mBorderInsideColor = 0;
	private int mBorderOutsideColor = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(
				R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(
				R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(
				R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		int rings = (mBorderInsideColor != 0 ? 1 : 0)
				+ (mBorderOutsideColor != 0 ? 1 : 0);
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f - rings * mBorderThickness;
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap != null && radius > 0) {
			// Centre-crop the bitmap onto the circle.
			float scale = 2 * radius
					/ Math.min(bitmap.getWidth(), bitmap.getHeight());
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy
					- bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, mPaint);
			mPaint.setShader(null);
		}
		float ring = radius + mBorderThickness / 2f;
		if (mBorderInsideColor != 0) {
			drawRing(canvas, cx, cy, ring, mBorderInsideColor);
			ring += mBorderThickness;
		}
		if (mBorderOutsideColor != 0) {
			drawRing(canvas, cx, cy, ring, mBorderOutsideColor);
		}
	}

	private void drawRing(Canvas canvas, float cx, float cy, float radius,
			int color) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
		mPaint.setColor(color);
		canvas.drawCircle(cx, cy, radius, mPaint);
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
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		return bitmap;
	}
}
