/*
 * Registers a new user: the form is checked locally, then name, ID number, phone, password and sex
 * are posted to the registration URL. The verification code comes back in the SMS request's own
 * reply ("yzm") and is kept in verificationcode, and the typed code must equal it. A countdown
 * timer writes the seconds left onto the verify button, and that label also gates resending.
 * Editing the phone number cancels the countdown and clears the stored code, so a code is only
 * accepted for the number it was sent to.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.StringUtils;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private EditText loginRealName;//真实姓名
	private EditText cardNo;//身份证号
	private EditText loginUserPhone;//手机号
	private EditText et_verificationcode;//验证码
	private EditText user_psw;//密码
	private EditText user_psw_verify;//验证密码
	private Button regist_btn;//完成按钮
	private Button btn_verify;//验证
	private Dialog dialog;
	private Context context;
	/**
	 * Created on the first successful send and reused after that; cancelled on phone edits and in
	 * onDestroy.
	 */
	private MyCount mc;
    /**
     * Empty means no usable code; set from a successful send reply and cleared on phone edits,
     * send failure and timer expiry.
     */
    private String verificationcode="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_regist);
		initView();
	}

	public void initView() {
		loginRealName=(EditText)findViewById(R.id.user_name);
		cardNo=(EditText)findViewById(R.id.user_cardNo);
		loginUserPhone=(EditText)findViewById(R.id.user_phone);
		user_psw=(EditText)findViewById(R.id.user_psw);
		user_psw_verify=(EditText)findViewById(R.id.user_psw_verify);
		et_verificationcode=(EditText)findViewById(R.id.et_verificationcode);
		regist_btn=(Button)findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_verify=(Button)findViewById(R.id.btn_verify);
		btn_verify.setOnClickListener(this);
		loginUserPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			   // Runs on every edit of the phone field, even a single character.
			   if(mc!=null){
				   mc.cancel();
			   }
			   verificationcode="";
			   btn_verify.setText("验证");
			}
		});
	}

	public void initEvent() {}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_verify:
			// The label doubles as state: while counting down it holds digits, so taps are ignored
			// until it reads "验证" again.
			if(btn_verify.getText().toString().equals("验证")){
				if(TextUtils.isEmpty(loginUserPhone.getText().toString())){
					showShortToast("请输入手机号");
					return;
				}else if(!StringUtils.isMobileNO(loginUserPhone.getText().toString())){
					showShortToast("请输入正确格式的手机号");
					return;
				}
				sendVerificationcode();
			}
			break;
		case R.id.regist_btn:
			registUser();
			break;
		default:
			break;
		}
	}
	/**
	 * 注册用户
	 */
	private void registUser() {
		String realName=loginRealName.getText().toString().trim();
		String cardno=cardNo.getText().toString().trim();
		String userPhone=loginUserPhone.getText().toString().trim();
		String code=et_verificationcode.getText().toString().trim();
		String userPsw=user_psw.getText().toString().trim();
		String userPswVerify=user_psw_verify.getText().toString().trim();
		// Checks run in this order; the first failure toasts and returns, so nothing is sent.
		if(TextUtils.isEmpty(userPhone)){
			showShortToast("手机号不能为空!");
			return;
		}
		if(!StringUtils.isMobileNO(userPhone)){
			showShortToast("手机号格式错误!");
			return;
		}
		// Rejecting an empty typed code first means an empty stored code can never be matched.
		if(TextUtils.isEmpty(code)){
			showShortToast("验证码不能为空!");
			return;
		}
		if(!code.equals(verificationcode)){
			showShortToast("验证码错误!");
			return;
		}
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
		if(TextUtils.isEmpty(userPsw)){
			showShortToast("密码不能为空!");
			return;
		}
		if(TextUtils.isEmpty(userPswVerify)){
			showShortToast("密码确认不能为空!");
			return;
		}
		// Both passwords are trimmed above, so leading or trailing spaces do not count as a
		// mismatch.
		if(!userPsw.equals(userPswVerify)){
			showShortToast("密码输入不一致!");
			return;
		}
		AjaxParams params=new AjaxParams();
        params.put("telphone",userPhone);
        params.put("realName",realName);
        params.put("cardNo",cardno);
        params.put("passWord",userPsw);
        // Sex is "1" when radio1 is checked, otherwise "0".
        params.put("sex",((RadioButton)findViewById(R.id.radio1)).isChecked()?"1":"0");
        
        HttpUtils.getSingleton(context).post(ServerURL.url_regist, params, new HttpUtils.ResultCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				// dialog is assigned in onStart and dismissed in both the success and the failure
				// callback.
				dialog.dismiss();
				try {
					JSONObject object = new JSONObject(t.toString());
					String status=object.getString("state");
					showShortToast(object.getString("message"));
					// The server message is shown either way; the screen closes only when "state"
					// is the string "true".
					if(status.equals("true")){
						finish();
					}
				} catch (JSONException e) {
					showShortToast("注册失败");
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				dialog=ProgressDialog.show(RegistActivity.this, "", "加载中,请稍后...");
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dialog.dismiss();
				showShortToast(getString(R.string.net_error));
			}
		});
	}
	/**
	 * 发送验证码
	 */
	private void sendVerificationcode() {
		String phoneNum=loginUserPhone.getText().toString().trim();
		AjaxParams params=new AjaxParams();
		params.put("telphone", phoneNum);
		HttpUtils.getSingleton(context).get(ServerURL.url_chinaSms, params, new HttpUtils.ResultCallBack() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject object = new JSONObject(t.toString());
					// optString yields an empty string for a missing key, so a reply without
					// "state" takes the failure branch.
					String status=object.optString("state");
					String msg=object.optString("message");
					showShortToast(msg);
					if(status.equals("true")){
						//发送成功
						verificationcode=object.optString("yzm");
						if(mc==null){
							// 100000 ms with 1000 ms ticks gives a countdown of about 100 seconds.
							mc = new MyCount(100000, 1000);  
						}
						 // Calling start again on the reused timer restarts the full count.
						 mc.start();  
					}else{
						verificationcode="";
						showShortToast("发送失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showShortToast(getString(R.string.net_error));
			}
		});
	}
	  /**
	   * Builds six decimal digits by string concatenation, each 0 to 9, so leading zeros are kept,
	   * e.g. "048213".
	   */
	  private String getRandomSix(){
			Random random = new Random();
			String result="";       
			for (int i=0;i<6;i++)       
			{           
				result+=random.nextInt(10);      
			}
			return result;
		  }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish callbacks from writing to the button after
		// the screen is gone.
		if(mc!=null){
			mc.cancel();
		}
	}
	
	/*定义一个倒计时的内部类*/  
    class MyCount extends CountDownTimer {  
        public MyCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
  
        @Override  
        public void onFinish() {//计时完毕时触发    
        	// Clearing the code on expiry makes an old code fail in registUser; restoring the
        	// label lets the user send again.
        	verificationcode="";
        	btn_verify.setText("验证");
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {//计时过程显示    
        	// Integer division floors the value, so 4500 ms left shows "4".
        	btn_verify.setText(millisUntilFinished / 1000+"");  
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
}
