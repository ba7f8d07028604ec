/*
 * Signs a user in with a username and password and, on success, stores the session values and
 * returns the username to the caller. initEvent fills in the username saved by the last successful
 * login. login checks both fields, then posts them to the login endpoint. onStart shows a progress
 * dialog that both onSuccess and onFailure dismiss. When the state is "true", the returned data is
 * saved as the uid that other screens check, and RESULT_OK carries the username back.
 */
package com.belmedor.areabusassistant.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmedor.areabusassistant.activity.custombus.RegistActivity;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etPsw, etUserName;
	private Button loginBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initEvent();
	}
	
	public void initView() {
		etUserName = (EditText) findViewById(R.id.et_username);
		etPsw = (EditText) findViewById(R.id.et_psw);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_fpsw).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}
	
	
	public void initEvent() {
		String uname = crm.loadData("username");
		if (!TextUtils.isEmpty(uname))
			etUserName.setText(uname);
	}
	
	/**
	 * Created in onStart and dismissed in onSuccess and onFailure, so both depend on onStart
	 * having run first.
	 */
	private Dialog dialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.tv_regist:
			openActivity(RegistActivity.class);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void login() {
		// Both fields are trimmed, so input made only of spaces counts as empty, and a password
		// with surrounding spaces is sent without them.
		final String username = etUserName.getText().toString().trim();
		final String psw = etPsw.getText().toString().trim();
		if (username == null || "".equals(username)) {
			showShortToast("账号不能为空!");
			return;
		} else if (psw == null || "".equals(psw)) {
			showShortToast("密码不能为空!");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("userpwd", psw);
		HttpUtils.getSingleton(context).post(ServerURL.url_login, params, new HttpUtils.ResultCallBack(){
		
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				JSONObject object;
				try {
					object = new JSONObject(t.toString());
					String status = object.optString("state");
					String msg = object.optString("message");
					// The server message is shown in every case, so a rejected login keeps the
					// screen open and shows the server's text.
					showShortToast(msg);
					// Only the exact string "true" counts as success; a missing state gives an
					// empty string from optString and is treated as a failure.
					if (status.equals("true")) {
						crm.saveConfigData("autoLogin", true);
						// The response's data field becomes the stored uid, which
						// LineDetailActivity's order button checks before building an order URL.
						crm.saveData("uid",object.optString("data"));
						crm.saveData("username", username);
						crm.saveData("password", psw);
						Intent intent = new Intent();
						intent.putExtra("username", username);
						// A caller that started this screen for a result gets RESULT_OK with the
						// username extra; any other caller just sees the screen close.
						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Only a body that is not valid JSON gets here, after the dialog has already
					// been dismissed.
					showShortToast("登录失败");
				}

			}

			@Override
			public void onStart() {
				dialog = ProgressDialog.show(LoginActivity.this, "", "正在登陆...");
				
			}

		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				showShortToast(getString(R.string.net_error));
			}
			
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
