/*
 * Builds marker images from the bus_marker layouts and shows a one-time, click-through guide
 * overlay. getDrawable inflates a marker with getView, lays it out at its natural size and copies
 * its drawing cache into a BitmapDrawable. setGuideImage keeps a per-activity flag in
 * SharedPreferences and covers the given view with the list's images until the last one is
 * clicked.
 */
package com.belmedor.areabusassistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

public class ViewUtil {
	/**
	 * 将当前自定义的布局文件转换成Drawable
	 * 
	 * @param pop
	 * @param context
	 * @param icon
	 * @return
	 */
	public static Drawable getDrawable(String pop, Context context, int icon) {
		View v = getView(pop, context, icon);
		// UNSPECIFIED lets the view take its natural size, and layout must follow measure, or the
		// drawing cache would have nothing to draw.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.setDrawingCacheEnabled(true);
		// Copied so the returned bitmap no longer depends on the view's cache.
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache(true));
		return new BitmapDrawable(null, b);
	}

	/**
	 * 获取当前自定义的view
	 * 
	 * @param pop
	 * @param context
	 * @param icon
	 * @return
	 */
	public static View getView(String pop, Context context, int icon) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.bus_marker, null);

		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(pop);

		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		// The icon resource must be a BitmapDrawable, otherwise the cast throws.
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(icon)).getBitmap();
		// 图片角度
		double degree = 0;
		// At 0 degrees this sets an unrotated copy of the icon.
		iv.setImageBitmap(rotateBitmap(bitmap, degree));
		return v;
	}

	/**
	 * 获取当前自定义的view
	 * 
	 * @param pop
	 * @param context
	 * @param icon
	 * @return
	 */
	public static View getView2(String pop, Context context, int icon) {
		// Same as getView except that it inflates bus_marker2.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.bus_marker2, null);

		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(pop);

		ImageView iv = (ImageView) v.findViewById(R.id.icon);
		Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(icon)).getBitmap();
		// 图片角度
		double degree = 0;
		iv.setImageBitmap(rotateBitmap(bitmap, degree));
		return v;
	}

	/**
	 * 旋转图片后生成新的图片
	 * 
	 * @param bitmap
	 * @param rotateDegree
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, double rotateDegree) {
		Matrix m = new Matrix();
		m.setRotate((float) rotateDegree);
		// Covers the whole bitmap, with filter set to true so rotated pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
	}
	
	/**
	 * 设置引导页
	 * 
	 * @param act
	 * @param viewId
	 * @param list
	 * @param sharedPreferencesName
	 */
	public static void setGuideImage(final Activity act, int viewId,
			final List<Integer> list, String sharedPreferencesName) {

		SharedPreferences mySharedPreferences = act.getSharedPreferences(
				sharedPreferencesName, Activity.MODE_PRIVATE);

		final SharedPreferences.Editor editor = mySharedPreferences.edit();
		// One flag per activity class, so each screen shows its own guide once.
		final String key = act.getClass().getName() + "_firstLogin";
		// The first visit stores true, so the guide is shown.
		if (!mySharedPreferences.contains(key)) {
			editor.putBoolean(key, true);
			editor.commit();
		}

		if (mySharedPreferences.getBoolean(key, true)) {
			View contentView = act.getWindow().getDecorView()
					.findViewById(viewId);
			ViewParent parentView = contentView.getParent();
			// The overlay is added only when the target view's parent is a FrameLayout; otherwise
			// nothing happens and the flag stays true.
			if (parentView instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) parentView;
				final ImageView guideImage = new ImageView(act.getApplication());
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				guideImage.setLayoutParams(layoutParams);
				guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
				// list must hold at least one resource id.
				guideImage.setImageResource(list.get(0));
				guideImage.setOnClickListener(new View.OnClickListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						if (list.size() > 1) {
							// Removes from the caller's list, so the clicks consume that same
							// list.
							list.remove(0);
							guideImage.setImageResource(list.get(0));
						} else {
							// After the last image the overlay is removed and the flag is stored
							// as false, so later calls show nothing.
							frameLayout.removeView(guideImage);
							editor.putBoolean(key, false);
							editor.commit();
						}
					}
				});
				frameLayout.addView(guideImage);
			}
		}
	}
}
