/*
 * Shows the e-ticket image for an order whose number arrives in the intent extra "corderNo".
 * onCreate sets up a main-thread Handler, then loadImage starts a background thread that posts the
 * order number and a code to the ticket URL, decodes the reply as a Bitmap and sends it back as
 * message 0, or as message 1 on any exception. A scan line sweeps up and down for as long as the
 * page is open. onDestroy clears and nulls the handler, which the worker reads once to decide
 * whether to deliver.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class EticketActivity extends BaseActivity implements View.OnClickListener {
	private String corderNo;
	private volatile Handler handler;
	private ProgressBar progressBar;
	private ImageView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before loadImage starts the worker, so the worker finds a handler. Being made on
		// the main thread, it runs handleMessage there, where views may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Hidden for both outcomes before the switch.
				progressBar.setVisibility(View.INVISIBLE);
				switch (msg.what) {
				case 0:
					if (photoView != null) {
						// obj is null when the server answered with a status other than 200 or the
						// body could not be decoded as an image; the view is then cleared.
						photoView.setImageBitmap((Bitmap) msg.obj);
					}
					break;

				case 1:
					showShortToast("获取失败");
					break;
				}
			};
		};
		corderNo = getIntent().getStringExtra("corderNo");
		setContentView(R.layout.activity_eticket);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		photoView = (ImageView) findViewById(R.id.imageLayout);

		findViewById(R.id.btn_back).setOnClickListener(this);
		loadImage();
		ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		// Moves the line from half the parent's height above its place to 0.6 of it below over 2.5
		// seconds, then back, repeating without end at constant speed.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.6f);
		mAnimation.setDuration(2500);
		mAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		mAnimation.setRepeatMode(TranslateAnimation.REVERSE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mQrLineView.setAnimation(mAnimation);

	}

	/**
	 * Blocks on network I/O, so it must run off the main thread; it returns null when the status
	 * is not 200, and any request error is thrown to the caller.
	 */
	public Bitmap getBitmap() throws Exception {
		Bitmap bitmap = null;
		HttpPost postMethod = new HttpPost(ServerURL.getTicket);
	    
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("corderNo", corderNo));
		params.add(new BasicNameValuePair("code", "YOUR_TICKET_CODE"));

		postMethod.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		org.apache.http.client.HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(postMethod);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				bitmap = BitmapFactory.decodeStream(response.getEntity()
						.getContent());
			}
		} finally {
			// Closes the connection and its stream, read or not.
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	private void loadImage() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Bitmap bitmap = getBitmap();
					msg.what = 0;
					msg.obj = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 1;
				}
				// handler is null after onDestroy; the result is then dropped instead of touching
				// a destroyed activity. It is read once, as onDestroy may null it meanwhile.
				Handler h = handler;
				if (h != null) {
					h.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing queued messages keeps a result that was already sent from reaching
		// handleMessage after destroy.
		handler.removeMessages(0);
		handler.removeMessages(1);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
