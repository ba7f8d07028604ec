package com.belmedor.areabusassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * Splash screen: starts location tracking early so a fix may already exist when later screens read
 * it, then moves on to MainActivity after 1500 ms.
 */
public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.context = this;
		setContentView(R.layout.activity_loading);
		LocationManager.getSingleton(this).startLocation();
		startActivityDelayed();
	}

	private void startActivityDelayed() {
		// The Handler binds to the main looper, so the runnable runs on the UI thread; if the user
		// left with back during the delay the screen is finishing and nothing opens.
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				startActivity(new Intent(context, MainActivity.class));
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		};
		handler.postDelayed(runnable, 1500);
	}
}
