/*
 * Collects a travel survey and posts it to the merge URL: start and end places, seat count, name,
 * phone, remark, and one chosen time in each of two radio groups. Tapping either address field
 * opens CustombusAddressSearchActivity for a result, and the request code tells onActivityResult
 * which field receives the returned name. busregister checks the fields in a fixed order and stops
 * at the first empty or bad one with a toast. Only when all checks pass does it send the request;
 * it shows a progress dialog until the reply and closes the screen when the server reports
 * success.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.StringUtils;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMergeActivity extends BaseActivity implements OnClickListener {
	private Context context;
	private Button btn_back;
	private RadioGroup radioGroup_shangban,radioGroup_xiaban;
	private TextView startAddress,endAddress;
	private EditText seatsNumber,name,telphone,remark;
	/**
	 * The two request codes keep the start and end searches apart when their results come back, so
	 * they must differ.
	 */
	private final int startRequestCode=1;
	private final int endRequestCode=2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_linemerge);
		initView();
		initEvent();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		radioGroup_shangban = (RadioGroup) findViewById(R.id.getToTime);
		radioGroup_xiaban = (RadioGroup) findViewById(R.id.xbGoTime);
		startAddress = (TextView) findViewById(R.id.startAddress);
		endAddress = (TextView) findViewById(R.id.endAddress);
		telphone = (EditText) findViewById(R.id.telphone);
		name = (EditText) findViewById(R.id.name);
		remark = (EditText) findViewById(R.id.remark);
		seatsNumber = (EditText) findViewById(R.id.seatsNumber);
		((TextView)findViewById(R.id.tv_title)).setText("出行调查");
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		startAddress.setOnClickListener(this);
		endAddress.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回
			finish();
			break;
		case R.id.btn_submit:
			busregister();
			break;
		case R.id.startAddress:
			startActivityForResult(new Intent(context,CustombusAddressSearchActivity.class),startRequestCode);
			break;
		case R.id.endAddress:
			startActivityForResult(new Intent(context,CustombusAddressSearchActivity.class),endRequestCode);
			break;
		default:
			break;
		}

	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled search brings back no name, so only RESULT_OK results change the address
		// fields.
		if(resultCode==RESULT_OK){
			String addressName=data.getStringExtra("name");
			switch (requestCode) {
			case startRequestCode:
				startAddress.setText(addressName);
				break;
			case endRequestCode:
				endAddress.setText(addressName);
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Accepts a local part made of runs of letters or digits, each optionally followed by one
	 * separator and ending in a letter or digit. It then needs dotted domain labels with optional
	 * inner hyphens and a final label of two or more letters; for example, "a.b@c-d.com" matches.
	 * Any exception, such as from a null argument, yields false.
	 */
	public static boolean checkEmail(String email) {
		boolean valid = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			valid = matcher.matches();
		} catch (Exception e) {
			valid = false;
		}
		return valid;
	}
	//提交信息
	protected void busregister() {
		if (TextUtils.isEmpty(startAddress.getText().toString())) {
			showShortToast("开始地点不可为空");
		} else if (TextUtils.isEmpty(endAddress.getText().toString())) {
			showShortToast( "目的地点不可为空");
		} else if (TextUtils.isEmpty(seatsNumber.getText().toString())) {
			showShortToast("乘坐人数不可为空");
		} else if (TextUtils.isEmpty(name.getText().toString())) {
			showShortToast("姓名不可为空");
		}else if(TextUtils.isEmpty(telphone.getText().toString())){
			showShortToast("电话不可为空");
		}else if ("0".equals(seatsNumber.getText().toString())) {
			showShortToast("乘车人数不可小于1!");
		}else if(!StringUtils.isMobileNO(telphone.getText().toString())){
			showShortToast("手机号格式错误!");
		}else {
			AjaxParams params = new AjaxParams();
			params.put("startAddress",startAddress.getText().toString());
			params.put("endAddress", endAddress.getText().toString());
			// Both lookups expect a checked button in each group. The server receives the checked
			// button's label text, not its id.
			params.put("goTime",((RadioButton) findViewById(radioGroup_shangban.getCheckedRadioButtonId())).getText().toString());
			params.put("backTime",((RadioButton) findViewById(radioGroup_xiaban.getCheckedRadioButtonId())).getText().toString());
			params.put("name", name.getText().toString());
			params.put("Telphone",telphone.getText().toString());
			params.put("pcount", seatsNumber.getText().toString());
			params.put("remark", remark.getText().toString());
			HttpUtils.getSingleton(context).post(ServerURL.url_merge, params,
					new ResultCallBack() {
						// Created in onStart and dismissed in onSuccess or onFailure, so it
						// depends on onStart running before either of them.
						private ProgressDialog progressDialog;

						@Override
						public void onSuccess(Object t) {
							System.out.println("查询结果"+t.toString());
							progressDialog.dismiss();
							try {
								JSONObject object=new JSONObject(t.toString());
								// The reply is read as JSON with string fields state and message.
								// The message is always shown, and the form closes only when state
								// is "true", so a rejected submission keeps the entered data for
								// another try.
								String status=object.getString("state");
								showShortToast(object.getString("message"));
								if(status.equals("true")){
									finish();
								}
							} catch (JSONException e) {
								// Reached when the body is not JSON or lacks state or message.
								showShortToast("提交失败");
								e.printStackTrace();
							}
							
						}

						@Override
						public void onStart() {
							progressDialog = showProgressDialog(null, "加载中,请稍后", null);
							
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							progressDialog.dismiss();
							showShortToast(getResources().getString(R.string.net_error));

						}
					});
		}
	}
	
}
