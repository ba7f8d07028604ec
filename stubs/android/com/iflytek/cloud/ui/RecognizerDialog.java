// Stand-in for the iFlytek speech SDK's dictation dialog (not served), a device service: it shows
// nothing and hears nothing. show() delivers, as its one final result, the words of system
// property iflytek.heard (split at spaces) in the dictation JSON shape {"ws":[{"cw":[{"w":..}]}]};
// with the property unset it reports an error instead.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONObject;

public class RecognizerDialog {
	private RecognizerDialogListener listener;

	/**
	 * initListener is never called, unlike the iFlytek SDK, which reports set-up through it.
	 */
	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setParameter(String key, String value) {
		// nothing is recognised, so no setting applies
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		String heard = System.getProperty("iflytek.heard");
		if (heard == null) {
			listener.onError(new SpeechError(ErrorCode.ERROR_NO_MATCH, "没有听到说话"));
			return;
		}
		StringBuilder ws = new StringBuilder();
		for (String word : heard.trim().split("\\s+")) {
			if (word.length() == 0) {
				continue;
			}
			if (ws.length() > 0) {
				ws.append(',');
			}
			ws.append("{\"cw\":[{\"w\":").append(JSONObject.quote(word)).append("}]}");
		}
		listener.onResult(new RecognizerResult("{\"ws\":[" + ws + "]}"), true);
	}
}
