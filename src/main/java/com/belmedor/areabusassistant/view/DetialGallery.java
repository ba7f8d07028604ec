/*
 * Subclasses the deprecated Gallery without changing its behavior; the two-argument constructor
 * lets layouts inflate it.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 横向滑动选择的列表，选中项居中显示。
 */
@SuppressWarnings("deprecation")
public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
