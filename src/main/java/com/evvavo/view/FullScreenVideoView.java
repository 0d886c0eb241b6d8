package com.evvavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes the whole space its parent gives it, whatever the video's aspect ratio.
 */
public class FullScreenVideoView extends VideoView {

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With 0 as the wanted size, getDefaultSize returns the parent's size for EXACTLY and
		// AT_MOST specs, so the video's size never counts and the picture stretches.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
}
