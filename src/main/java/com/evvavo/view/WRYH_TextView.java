/*
 * A TextView that applies the typeface held by YogaApplication. Only the one- and two-argument
 * constructors set it, and the application context must be a YogaApplication or the cast throws.
 */
package com.evvavo.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvavo.app.YogaApplication;

/**
 * 设置文字样式为微软雅黑
 *
 */
public class WRYH_TextView extends TextView {

	public WRYH_TextView(Context context) {
		this(context, null);
	}

	public WRYH_TextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		Typeface typeFace = ((YogaApplication)context.getApplicationContext()).getTypeFace();
		setTypeface(typeFace);
	}

	/**
	 * Called directly, this constructor keeps the default typeface.
	 */
	public WRYH_TextView(Context contentx, AttributeSet attrs, int defStyle) {
		super(contentx, attrs, defStyle);
	}

}
