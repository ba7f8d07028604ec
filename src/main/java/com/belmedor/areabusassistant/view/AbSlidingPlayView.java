/*
 * Rotation comes entirely from ViewFlipper: the constructor sets the slide animations and a 3000
 * ms interval, and startPlay only starts flipping, so pages added later also join the cycle.
 */
package com.belmedor.areabusassistant.view;

import android.content.Context;
import android.widget.ViewFlipper;

import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 轮播图：addView 加入的每个视图是一页，startPlay 后每 3 秒从右侧滑入下一页，末页之后回到首页。
 */
public class AbSlidingPlayView extends ViewFlipper {

	public AbSlidingPlayView(Context context) {
		super(context);
		setInAnimation(context, R.anim.push_left_in);
		setOutAnimation(context, R.anim.push_left_out);
		setFlipInterval(3000);
	}

	public void startPlay() {
		startFlipping();
	}
}
