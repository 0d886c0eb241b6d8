/*
 * An ImageView that starts the rotate_center animation on itself from every constructor, so it
 * animates as soon as it is created, whether built in code or inflated from XML.
 */
package com.evvavo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.evvavo.activity.R;

public class RotateImageView extends ImageView {

	
	public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RotateImageView(Context context) {
		super(context);
		initView();
	}
	
	private void initView(){
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center);
		startAnimation(animation);
	}
}
