/*
 * Changes the signed-in user's password: both entry fields are checked locally, then the new
 * password is posted with the username kept in CollectRms. The activity closes only when the
 * server answers with a state of "true". Back and confirm clicks both arrive at onClick, which
 * either finishes or runs updatePassword.
 */
package com.belmedor.areabusassistant.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.ClearEditText;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPassWordActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_back;
	private ClearEditText newPsw;
	private ClearEditText newPsw_again;
	private Button confirm_btn;
	private Context context;
	private Dialog dialog;
	private CollectRms crm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		crm=new CollectRms(context);
		setContentView(R.layout.activity_modify_password);
		initView();
	}

	public void initView() {
		btn_back =(Button) findViewById(R.id.btn_back);
		newPsw =(ClearEditText) findViewById(R.id.user_newpassword);
		newPsw_again =(ClearEditText) findViewById(R.id.user_confirm_password);
		confirm_btn =(Button) findViewById(R.id.confirm_btn);
		btn_back.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}
	
	/**
	 * Checks stop at the first failure, in this order: empty new password, empty confirmation,
	 * mismatch. Each failure shakes the field at fault and shows a toast. Both inputs are trimmed,
	 * so "  abc " and "abc" count as equal and a field of only spaces counts as empty.
	 */
	private void updatePassword(){
		String newPswStr =newPsw.getText().toString().trim();
		String newPsw_againStr =newPsw_again.getText().toString().trim();
		
		if(newPswStr==null || "".equals(newPswStr)){
			newPsw.setShakeAnimation();
			showShortToast("新密码不能为空!");
		}else if(newPsw_againStr==null || "".equals(newPsw_againStr)){
			newPsw_again.setShakeAnimation();
			showShortToast("再次输入的新密码不能为空!");
		}else if(!newPswStr.equals(newPsw_againStr)){
			newPsw_again.setShakeAnimation();
			showShortToast("两次输入的新密码不一致!");
		}else{
			AjaxParams params =new AjaxParams();
			// The username comes from the value stored under the key "username", not from this
			// screen.
			params.put("username", crm.loadData("username"));
			params.put("userpwd", newPswStr);
			HttpUtils.getSingleton(context).post(ServerURL.url_updatePassword, params, new HttpUtils.ResultCallBack() {
				
				@Override
				public void onSuccess(Object t) {
					// Relies on onStart having run first, since that is where dialog is assigned.
					dialog.dismiss();
					try {
						// The reply must be JSON with string fields "state" and "message". A
						// missing field or non-JSON text goes to the catch and shows a generic
						// failure toast.
						JSONObject object=new JSONObject(t.toString());
						String status =object.getString("state");
						showShortToast(object.getString("message"));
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
					dialog =ProgressDialog.show(ModifyPassWordActivity.this, "","正在提交数据...");
				}
				@Override
				public void onFailure(Throwable t, int errorNo,String strMsg) {
					// A failed request only closes the progress dialog, and the fields keep their
					// text for another try.
					dialog.dismiss();
				}
			});
			
		}

	}

	public void initEvent() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.confirm_btn:
				updatePassword();
				break;
		}
	}
}
