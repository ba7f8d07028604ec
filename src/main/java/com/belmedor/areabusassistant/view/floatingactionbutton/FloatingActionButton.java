/*
 * Button styled in code: a StateListDrawable shows the darker rounded rectangle while pressed and
 * the lighter one otherwise, with white text.
 */
package com.belmedor.areabusassistant.view.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 浮动按钮：圆角蓝底白字，按下时颜色变深。文字由布局的 android:text 给出。
 */
public class FloatingActionButton extends Button {

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The 24 dp radius converted to pixels; for example, density 2 gives 48 px.
		float radius = 24 * getResources().getDisplayMetrics().density;
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, roundRect(0xFF1565C0, radius));
		// StateListDrawable uses the first matching state, so this empty catch-all must come after
		// the pressed state or it would always win.
		background.addState(new int[] {}, roundRect(0xFF1E88E5, radius));
		setBackground(background);
		setTextColor(0xFFFFFFFF);
	}

	private static GradientDrawable roundRect(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
