/*
 * Sets up two services for the whole application when the process starts. One is a speech
 * synthesizer whose voice comes from the saved "voicer" setting. The other is the shared image
 * loader, initialized with its default configuration.
 */
package com.belmedor.areabusassistant;

import android.app.Application;
import android.text.TextUtils;

import com.belmedor.areabusassistant.util.CollectRms;
import com.iflytek.cloud.SpeechSynthesizer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用全局上下文：语音合成与图片加载
 */
public class AppContext extends Application {

	public SpeechSynthesizer mTts;
	public ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		String voicer = new CollectRms(this).loadData("voicer");
		mTts = SpeechSynthesizer.createSynthesizer(this, null);
		// An empty or missing saved voice falls back to "xiaoyan".
		mTts.setParameter("voice_name", TextUtils.isEmpty(voicer) ? "xiaoyan" : voicer);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
