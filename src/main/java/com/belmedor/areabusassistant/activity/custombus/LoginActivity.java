/*
 * Signs a user in. After checking that both trimmed fields are non-empty, it posts the username
 * and password and reads a JSON reply holding state, message and userId. When state is the string
 * "true", it resumes JPush, stores uid, username and password through crm, sets the username as
 * the push alias, and finishes with RESULT_OK carrying the username. The stored username prefills
 * the field on the next visit. The stored uid is what LineTempActivity checks to decide whether a
 * user is logged in.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText etUserName;
	private EditText etPsw;
	private Button loginBtn;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initEvent();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		etUserName = (EditText) findViewById(R.id.et_username);
		etPsw = (EditText) findViewById(R.id.et_psw);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);
		findViewById(R.id.tv_fpsw).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	/**
	 * 初始化事件
	 */
	public void initEvent() {
		// Prefills the account saved by the last successful login, so the user usually types only
		// the password.
		String username = crm.loadData("username");
		if (!TextUtils.isEmpty(username)) {
			etUserName.setText(username);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.tv_fpsw:
			openActivity(FindPswActivity.class);
			break;
		case R.id.tv_regist:
			openActivity(RegistActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login() {
		final String username = etUserName.getText().toString().trim();
		final String psw = etPsw.getText().toString().trim();
		// The value is trimmed first, so a field holding only spaces counts as empty and stops the
		// request.
		if (username == null || "".equals(username)) {
			showShortToast("账号不能为空!");
			return;
		}
		if (psw == null || "".equals(psw)) {
			showShortToast("密码不能为空!");
			return;
		}

		AjaxParams params = new AjaxParams();
		params.put("username", username);
		params.put("password", psw);

		HttpUtils.getSingleton(context).post(ServerURL.url_login, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				// The dialog is created in onStart, so this callback relies on onStart having run
				// before it.
				dialog.dismiss();
				JSONObject object;
				try {
					object = new JSONObject(t.toString());
					String status = object.optString("state");
					String msg = object.optString("message");
					// The server message is shown whether the login was accepted or refused.
					showShortToast(msg);
					// Only the exact text "true" counts as success. A missing state becomes ""
					// through optString, so the screen stays open.
					if (status.equals("true")) {
						JPushInterface.resumePush(context);// 恢复推送服务
						crm.saveData("uid", object.optString("userId"));// 用户id
						crm.saveData("username", username);// 用户账号
						crm.saveData("password", psw);// 密码
						JPushInterface.setAlias(context, username, null);// 设置推送唯一ID
						Intent intent = new Intent();
						intent.putExtra("username", username);
						// A caller that started this screen for a result receives the username in
						// the returned intent.
						setResult(RESULT_OK, intent);
						LoginActivity.this.finish();
					}
				} catch (JSONException e) {
					// A reply that is not valid JSON ends here and leaves the screen open.
					e.printStackTrace();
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
