/*
 * Connects a speech-dictation dialog to an EditText: bindEditText creates the dialog and makes a
 * button open it, and showVoiceDialog opens it directly. Each recognition result is parsed from
 * JSON and appended to the field's current text. bindEditText must run before showVoiceDialog,
 * because the dialog is only created there.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecordUtil {

	private Context context;
	private EditText editText;
	
	// 语音听写UI
	private RecognizerDialog iatDialog;

	public RecordUtil(Context context) {
		this.context = context;
	}

	public void bindEditText(EditText editText,ImageButton imageBtn) {
		this.editText = editText;
		
		iatDialog = new RecognizerDialog(context, mInitListener);
		// ASR_PTT "0" asks the recognizer to leave punctuation out of its results.
		iatDialog.setParameter(SpeechConstant.ASR_PTT, "0");
		
		imageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}
		});
	}
	
	public void showVoiceDialog() {
		iatDialog.setListener(recognizerDialogListener);
		iatDialog.show();
	}

	/**
	 * 听写UI监听器
	 */
	final RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results can arrive in several pieces, and each piece is appended to what the field
			// already holds, with the cursor moved to the end. The toast fires only when both the
			// field and the parsed text are empty.
			if (editText != null) {
				String result = editText.getText().toString();
				result += parseIatResult(results.getResultString());
				if(TextUtils.isEmpty(result)) {
					Toast.makeText(context, "未匹配出相关内容", Toast.LENGTH_SHORT).show();
				}
				editText.setText(result);
				editText.setSelection(result.length());
			}
		}
		
		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			Toast.makeText(context, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
		}

	};

	/**
	 * 初始化监听器。
	 */
	InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(context, "初始化失败,错误码：" + code, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Joins the first candidate word of each ws entry, so
	 * {"ws":[{"cw":[{"w":"A"}]},{"cw":[{"w":"B"}]}]} returns "AB". A parse error is printed and
	 * the text gathered so far is returned, so bad input yields an empty or partial string.
	 */
	public String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 听写结果，转写为cw下有多个备选的w,我们选择原本的w
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}

}
