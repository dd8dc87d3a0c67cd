/*
 * Spins a loading image: startAnimation() builds a one-second rotation from 0 to 360 degrees,
 * repeated without end at constant speed, and starts it on the view itself.
 */
package com.pribevo.app.view.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载中图标: startAnimation() keeps its image turning about its centre.
 */
public class ShowLoadingImageView extends ImageView {

	public ShowLoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation() {
		// 0.5f relative to self puts the pivot at half the view's width and half its height, its
		// centre.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}
}
