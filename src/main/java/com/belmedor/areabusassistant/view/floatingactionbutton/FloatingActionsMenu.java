/*
 * Vertical, right-aligned menu. Its "+" button is built in code and added after the declared
 * children in onFinishInflate, which then hides them. The click handler flips mExpanded, and
 * setExpanded shows or hides every child except the add button.
 */
package com.belmedor.areabusassistant.view.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 浮动按钮菜单：布局里声明的 FloatingActionButton 平时收起，点最下方的“+”主按钮展开或收起。
 */
public class FloatingActionsMenu extends LinearLayout {

	private FloatingActionButton mAddButton;
	private boolean mExpanded;

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.RIGHT);
		mAddButton = new FloatingActionButton(context);
		mAddButton.setText("+");
		mAddButton.setTextSize(24);
		mAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mExpanded) {
					collapse();
				} else {
					setExpanded(true);
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added last, so it sits at the bottom of the stack. Children added after inflation stay
		// visible until the next collapse or expand.
		addView(mAddButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		collapse();
	}

	public void collapse() {
		setExpanded(false);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mAddButton) {
				child.setVisibility(expanded ? View.VISIBLE : View.GONE);
			}
		}
	}
}
