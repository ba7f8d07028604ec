/*
 * EditText with a shake effect; the animation moves only the drawing and leaves the text and focus
 * alone.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * 输入框，内容不合要求时可左右晃动提示。
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 左右晃动 5 次，共 1 秒
	 */
	public void setShakeAnimation() {
		// CycleInterpolator(5) turns the 0 to 10 px move into five sine cycles over 1000 ms. The
		// field therefore swings up to 10 px each way and ends where it started, since sin(10π) is
		// 0.
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(1000);
		startAnimation(animation);
	}
}
