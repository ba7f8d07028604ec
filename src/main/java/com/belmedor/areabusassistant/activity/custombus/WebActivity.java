/*
 * Shows a web page in an embedded WebView. The title comes from the "title" extra and the address
 * from "url", and a progress bar tracks loading.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.zhoushan.R;

/**
 * 网页界面：标题取 "title"，加载 "url" 指向的页面
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		WebView webView = (WebView) findViewById(R.id.webView);
		// 下单等页面靠脚本和页内跳转完成，链接留在本界面打开
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, the platform would hand clicked links to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100. The bar shows while progress is below 100 and hides
				// at 100, so a page at 60 shows the bar at 60.
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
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
