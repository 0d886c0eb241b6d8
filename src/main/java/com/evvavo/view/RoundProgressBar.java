/*
 * Draws a ring, a progress arc and a centred percentage from two values, max and progress. The
 * setters change them under the view's lock and ask for a redraw with postInvalidate, which works
 * off the UI thread. onDraw reads them under the same lock. Colours, text size, ring width and max
 * come from XML attributes, and the size defaults scale with screen density.
 */
package com.evvavo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evvavo.activity.R;

/**
 * A ring progress: the ring in roundColor, the progress as an arc from the top, clockwise, in
 * roundProgressColor, and the percentage in the middle. The setters may be called from any thread.
 */
public class RoundProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor,
				Color.LTGRAY);
		roundProgressColor = a.getColor(
				R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor,
				Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize,
				12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
				3 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The radius is reduced by half the stroke so the ring's outer edge stays inside the view.
		// For example, a 100x80 view with a 6px ring gets 40 - 3 = 37.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// For example, progress 25 of max 100 sweeps 90 degrees from -90, which is the top, to 0.
		// A max of zero or less draws no arc and shows 0%.
		float sweep = max > 0 ? 360f * progress / max : 0;
		paint.setColor(roundProgressColor);
		canvas.drawArc(oval, -90, sweep, false, paint);

		// The product is computed as a long so that 100 times a large progress cannot overflow an
		// int before the division.
		int percent = max > 0 ? (int) (100L * progress / max) : 0;
		String text = percent + "%";
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		float textWidth = paint.measureText(text);
		// Half of descent plus ascent (ascent is negative) shifts the baseline so that the text's
		// vertical middle sits on cy.
		canvas.drawText(text, cx - textWidth / 2,
				cy - (paint.descent() + paint.ascent()) / 2, paint);
	}

	public synchronized void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	/**
	 * Values above max are drawn as max.
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		postInvalidate();
	}
}
