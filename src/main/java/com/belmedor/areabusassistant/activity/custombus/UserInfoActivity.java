/*
 * Shows and edits the signed-in user's profile. On create it fetches the profile and fills the
 * name, ID number, phone and sex views. The save button validates these fields and posts them
 * back. Both requests identify the user by the value from crm.loadData("uid"). Both requests use
 * the shared dialog field for their progress dialog.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.User;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.StringUtils;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 0x101 is 257; it is matched in onActivityResult.
	 */
	private final int requestCode_findpsw = 0x101;
	private EditText loginRealName;//真实姓名
	private EditText cardNo;//身份证号
	private TextView loginUserPhone;//手机号
	private Button regist_btn;//完成按钮
	private RadioGroup radiogroup;
	private Dialog dialog;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_userinfo);
		initView();
		
		// Runs after initView because its callback writes into the views found there.
		queryUserInfo();
	}
	public void initView() {
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		loginRealName=(EditText)findViewById(R.id.user_realname);
		cardNo=(EditText)findViewById(R.id.user_cardNo);
		loginUserPhone=(TextView)findViewById(R.id.user_phone);
		regist_btn=(Button)findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	public void initEvent() {

	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.regist_btn:
			updateUser();
			break;
		default:
			break;
		}
	}
	/**
	 * 修改个人信息
	 */
	private void updateUser() {
		String realName=loginRealName.getText().toString().trim();
		String cardno=cardNo.getText().toString().trim();
		// The phone is read from a TextView filled by queryUserInfo; it is still checked, so a
		// failed load blocks saving.
		String userPhone=loginUserPhone.getText().toString().trim();
		
		if(TextUtils.isEmpty(realName)){
			showShortToast("姓名不能为空!");
			return;
		}
		if(TextUtils.isEmpty(cardno)){
			showShortToast("身份证号不能为空!");
			return;
		}
		if(!StringUtils.isIDCard(cardno)){
			showShortToast("身份证号格式错误!");
			return;
		}
		if(TextUtils.isEmpty(userPhone)){
			showShortToast("手机号不能为空!");
			return;
		}
		if(!StringUtils.isMobileNO(userPhone)){
			showShortToast("手机号格式错误!");
			return;
		}
		
		AjaxParams params=new AjaxParams();
		params.put("id", crm.loadData("uid"));
        params.put("realName",realName);
        params.put("telphone",userPhone);
        params.put("cardNo",cardno);
        // Same encoding the query reads back: sex 1 maps to radio1.
        params.put("sex",((RadioButton)findViewById(R.id.radio1)).isChecked()?"1":"0");
        
        HttpUtils.getSingleton(context).post(ServerURL.url_updateUser, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(t.toString());
					String status=object.getString("state");
					showShortToast(object.getString("message"));
					// The screen closes only when "state" is "true"; the server message is toasted
					// either way.
					if(status.equals("true")){
						finish();
					}
				} catch (JSONException e) {
					showShortToast("修改失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				dialog=ProgressDialog.show(UserInfoActivity.this, "", "加载中...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				showShortToast(getString(R.string.net_error));
			}
		});
	}
	/**
	 * 获取个人信息
	 */
	private void queryUserInfo(){
    	AjaxParams params=new AjaxParams();
		params.put("id", crm.loadData("uid"));
		  HttpUtils.getSingleton(context).post(ServerURL.url_getUserByUserInfo, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {

				System.out.println(t.toString());
				dialog.dismiss();
				try{
					// Gson maps the reply's fields onto User; any exception here, including a
					// parse error, shows "获取失败" and leaves the views unchanged.
					User user=new Gson().fromJson(t.toString(), User.class);

					loginRealName.setText(user.realName);
					cardNo.setText(user.cardNo);
					loginUserPhone.setText(user.telphone);
					// Only sex 1 selects radio1; every other value, including 0, selects radio2.
					radiogroup.check(user.sex==1?R.id.radio1:R.id.radio2);
				}catch(Exception e){
					showShortToast("获取失败");
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				dialog=ProgressDialog.show(UserInfoActivity.this, "", "加载中...");
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				showShortToast(context.getResources().getString(R.string.net_error));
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case requestCode_findpsw:
			// An alert is shown only for RESULT_OK with a "title" extra; a missing "msg" extra
			// arrives as null.
			if(resultCode==RESULT_OK){
				if(data!=null && data.hasExtra("title"))
					showAlertDialog(data.getStringExtra("title"),data.getStringExtra("msg"));
			}
			break;
		default:
			break;
		}
		
	}
}
