/*
 * Resets a password by phone number. The user first requests an SMS code, and the server's reply
 * carries that code, which is kept in verificationcode. resetPassword accepts the form only if the
 * typed code matches it, then posts the phone number and new password. After a successful send, a
 * MyCount countdown relabels btn_verify with the seconds left, and while the label is not "验证"
 * further code requests are ignored. Editing the phone number or letting the countdown finish
 * clears the stored code and restores the label, so a code only works for the number it was sent
 * to and for about 100 seconds.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.StringUtils;
import com.belmedor.areabusassistant.zhoushan.R;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPswActivity extends BaseActivity implements OnClickListener {

	private Context context;

	private EditText loginUserPhone, et_verificationcode, user_psw,
			user_psw_verify;
	private Button btn_verify, regist_btn;

	/**
	 * Created on the first successful send and reused afterwards; each later send restarts it.
	 */
	private MyCount mc;
	/**
	 * An empty value means no code is currently valid. An empty typed code is rejected before the
	 * comparison, so an empty stored code can never match.
	 */
	private String verificationcode = "";

	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_findpsw);
		initView();
	}

	public void initView() {
		loginUserPhone = (EditText) findViewById(R.id.user_phone);

		user_psw = (EditText) findViewById(R.id.user_psw);
		user_psw_verify = (EditText) findViewById(R.id.user_psw_verify);
		et_verificationcode = (EditText) findViewById(R.id.et_verificationcode);

		regist_btn = (Button) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);

		/* 获取验证码 */
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_verify.setOnClickListener(this);

		loginUserPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any change to the phone number voids the outstanding code and stops the
				// countdown.
				if (mc != null) {
					mc.cancel();
				}
				verificationcode = "";
				btn_verify.setText("验证");
			}
		});
	}

	public void initEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_verify:
			// The button label doubles as state: while it shows countdown seconds, taps do
			// nothing.
			if (btn_verify.getText().toString().equals("验证")) {

				if (TextUtils.isEmpty(loginUserPhone.getText().toString())) {
					showShortToast("请输入手机号");
				} else {
					if (StringUtils.isMobileNO(loginUserPhone.getText()
							.toString())) {
						try {
							// sendVerificationcode declares UnsupportedEncodingException, which is
							// only logged here.
							sendVerificationcode();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						showShortToast("请输入正确格式的手机号");
					}
				}
			}
			break;
		case R.id.regist_btn:
			resetPassword();
			break;
		}
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {

		// All inputs are trimmed. The checks below run in order, and only the first failing check
		// shows a toast.
		final String userPhone = loginUserPhone.getText().toString().trim();
		String code = et_verificationcode.getText().toString().trim();
		String userPsw = user_psw.getText().toString().trim();
		String userPswVerify = user_psw_verify.getText().toString().trim();

		if (TextUtils.isEmpty(userPhone)) {
			showShortToast("手机号不能为空!");
		} else if (!StringUtils.isMobileNO(userPhone)) {
			showShortToast("手机号格式错误!");
		} else if (TextUtils.isEmpty(code)) {
			showShortToast("验证码不能为空!");
		} else if (!code.equals(verificationcode)) {
			showShortToast("验证码错误!");
		} else if (TextUtils.isEmpty(userPsw)) {
			showShortToast("新密码不能为空!");
		} else if (TextUtils.isEmpty(userPswVerify)) {
			showShortToast("密码确认不能为空!");
		} else if (!userPsw.equals(userPswVerify)) {
			showShortToast("两次密码输入不一致!");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("telphone", userPhone);
			params.put("password", userPsw);
			HttpUtils.getSingleton(context).post(ServerURL.url_resetpsw, params,
					new ResultCallBack() {
						@Override
						public void onSuccess(Object t) {
							// Relies on onStart having already created the progress dialog before
							// the result arrives.
							dialog.dismiss();
							JSONObject object;
							try {
								object = new JSONObject(t.toString());
								String status = object.getString("state");
								showShortToast(object.getString("message"));
								// state is compared as the string "true"; any other value shows
								// the server message and keeps the screen open.
								if (status.equals("true")) {
									finish();
								}
							} catch (JSONException e) {
								showShortToast("修改失败");
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							dialog = ProgressDialog.show(FindPswActivity.this,
									"", "加载中,请稍后...");
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							dialog.dismiss();
							showShortToast(getString(R.string.net_error));
						}
					});
		}
	}

	private void sendVerificationcode() throws UnsupportedEncodingException {
		String phoneNum = loginUserPhone.getText().toString().trim();

		AjaxParams params = new AjaxParams();
		params.put("telphone", phoneNum);
		HttpUtils.getSingleton(context).get(ServerURL.url_findpswSms, params,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						JSONObject object;
						try {
							object = new JSONObject(t.toString());
							// optString returns "" for a missing key, so a reply without state
							// counts as a failed send.
							String status = object.optString("state");
							String msg = object.optString("message");
							showShortToast(msg);

							if (status.equals("true")) {
								// The code to check against is taken from the reply's yzm field.
								verificationcode = object.optString("yzm");
								if (mc == null) {
									// 100000 ms in total with 1000 ms ticks, which is about 100
									// seconds of countdown.
									mc = new MyCount(100000, 1000);
								}
								mc.start();
							} else {
								verificationcode = "";
							}

						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("发送失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showShortToast(getString(R.string.net_error));
					}

				});
	}

	/**
	 * Appends six random digits 0–9 as text, so leading zeros survive, e.g. "042917".
	 */
	private String getRandomSix() {
		Random random = new Random();
		String result = "";
		for (int i = 0; i < 6; i++) {
			result += random.nextInt(10);
		}
		return result;
	}

	/** 倒计时函数 **/
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Expiry voids the code, so a late submission fails the code comparison.
			verificationcode = "";
			btn_verify.setText("验证");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division turns the remaining milliseconds into whole seconds, e.g. 99500 ms
			// is shown as "99".
			btn_verify.setText(millisUntilFinished / 1000 + "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the timer so its ticks stop updating btn_verify after the activity is destroyed.
		if (mc != null) {
			mc.cancel();
		}
	}
}
