/*
 * Draws its own switch. onMeasure asks for 50×28 dp unless the parent's spec limits it, and onDraw
 * paints the track and thumb from isChecked. CompoundButton toggles the checked state on click.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关：点击切换选中状态。打开时蓝色轨道、滑块在右；关闭时灰色轨道、滑块在左。
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = 0xFF1E88E5;
	private static final int COLOR_OFF = 0xFFBDBDBD;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// The track is a pill, with a corner radius of half its height. For example, a 50×28 px
		// area gives radius 14.
		float radius = mRect.height() / 2;
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// The thumb is concentric with the rounded end it sits in. For example, radius 14 gives a
		// thumb radius of 11.2, centred at x 14 when off or x 36 when on.
		float thumbRadius = radius * 0.8f;
		float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, mRect.centerY(), thumbRadius, mPaint);
	}
}
