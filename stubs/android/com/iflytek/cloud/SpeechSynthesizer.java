// Stand-in for the iFlytek speech SDK's synthesizer (the SDK is not served), a device service: it
// speaks nothing. startSpeaking keeps the text (getLastText) and reports begin, then completion
// with no error, to the listener on the main thread; isSpeaking is true until completion.
// setParameter keeps the value (getParameter).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> parameters = new HashMap<String, String>();
	private String lastText;
	private boolean speaking;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		return new SpeechSynthesizer();
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public void startSpeaking(String text, final SynthesizerListener listener) {
		handler.removeCallbacksAndMessages(null);
		lastText = text;
		speaking = true;
		// Only begin and completion are reported; the iFlytek SDK also reports buffering and
		// speaking progress.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSpeakBegin();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				speaking = false;
				listener.onCompleted(null);
			}
		});
	}

	public String getLastText() {
		return lastText;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
		speaking = false;
	}

	public void destroy() {
		stopSpeaking();
	}
}
