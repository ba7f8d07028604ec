/*
 * Collects a group charter order (company, contact, phone, extra needs, start and end dates,
 * vehicle type) and posts it to the server. Each date field opens a picker dialog on click, and
 * every pick is checked against the other date so that the end stays strictly after the start.
 * Submitting first requires every field to be filled and the phone to pass isMobileNO. It then
 * sends the values under "bulk."-prefixed keys, and a reply whose state is "true" closes the
 * screen.
 */
package com.belmedor.areabusassistant.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamOrderActivity extends BaseActivity   implements View.OnClickListener {

	private EditText comName;
	private EditText linkMan;
	private EditText linkTel;
	private EditText otherNeed;
	private TextView startDate;
	private TextView endDate;
	private Spinner carType;
	
	private Button btn_back;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_teamorder);
		initView();
		initEvent();
	}

	public void initView() {
		btn_back =(Button) findViewById(R.id.btn_back);
		comName =(EditText) findViewById(R.id.comName);
		linkMan =(EditText) findViewById(R.id.linkMan);
		linkTel =(EditText) findViewById(R.id.linkTel);
		otherNeed =(EditText) findViewById(R.id.otherNeed);
		startDate =(TextView) findViewById(R.id.startDate);
		endDate =(TextView) findViewById(R.id.endDate);
		carType =(Spinner) findViewById(R.id.carType);
		// The vehicle choices come from the carType array resource, shown with the spinner_item
		// layout.
		ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(this, R.array.carType,R.layout.spinner_item);
		carType.setAdapter(adapter);
	}
	
	/**
	 * 显示时间对话框
	 * @param textview  显示时间的标签
	 */
	private void showDateDialog(final TextView textview){
		View view=View.inflate(getApplicationContext(), R.layout.date_time_picker, null);
		final DatePicker datePicker=(DatePicker) view.findViewById(R.id.new_act_date_picker);
		// Blocking descendant focus stops the picker's inner text fields from taking focus for
		// typing.
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
	    AlertDialog.Builder  builder=new AlertDialog.Builder(context);
	    builder.setView(view);
	    builder.setTitle("日期选择");
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				 StringBuilder sb = new StringBuilder().
                         append(datePicker.getYear()).append("-")
                         .append((datePicker.getMonth() + 1)).append("-")
                         .append(datePicker.getDayOfMonth());
				 
                textview.setText(sb.toString());
                
              //比较2个日期
                if(!TextUtils.isEmpty(startDate.getText().toString()) && !TextUtils.isEmpty(endDate.getText().toString())){
                	// compare_date returns 1 only when the start is strictly earlier, so an end
                	// date equal to the start is rejected as well. The field just picked is
                	// cleared, not the other one.
                	if(compare_date(startDate.getText().toString(), endDate.getText().toString()) !=1){
                		showShortToast("结束日期需在开始日期之后");
                		textview.setText(null);
                	}
                }
                
				
			}
		});
	    builder.show();
	}
	
	
	/**
	 * 手机号码校验
	 */
	public static boolean isMobileNO(String mobiles) {

		boolean flag = false;
		try {
			// Accepts exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more
			// digits.
			Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
			Matcher m = p.matcher(mobiles);
			flag = m.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		startDate.setOnClickListener(this);
		endDate.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_submit:
				teamorder();
				break;
			case R.id.startDate:
				showDateDialog(startDate);
				break;
			case R.id.endDate:
				showDateDialog(endDate);
				break;
		}
	}
	
	
	
	/**
     * 比较2个日期
     * 
     * @param DATE1 格式为 yyyy-MM-dd
     * @param DATE2 格式为 yyyy-MM-dd
     */
    public static int compare_date(String DATE1, String DATE2) {

        // Returns 1 when DATE1 is earlier, -1 when it is later and 0 when the two are equal. Text
        // that fails to parse falls through the catch and also yields 0, which the date dialog
        // treats as "not after" and so clears the picked field.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() < dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1在dt2后");
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }
	
	/**
	 * 提交数据
	 */
	protected void teamorder() {
		// All six text fields must be non-empty before the phone number is looked at. Otherwise a
		// single generic toast is shown.
		if( !TextUtils.isEmpty(comName.getText().toString()) 
		 && !TextUtils.isEmpty(linkMan.getText().toString())
		 && !TextUtils.isEmpty(linkTel.getText().toString())
		 && !TextUtils.isEmpty(otherNeed.getText().toString())
		 && !TextUtils.isEmpty(startDate.getText().toString())
		 && !TextUtils.isEmpty(endDate.getText().toString()) ){
			
			
			// A number that fails the mobile pattern stops the submission here with a toast, and
			// nothing is sent.
			if(!isMobileNO(linkTel.getText().toString())){
				showShortToast("手机号不能为空!");
			}else{
			
                AjaxParams params =new AjaxParams();
                params.put("bulk.comName", comName.getText().toString());
                params.put("bulk.linkMan", linkMan.getText().toString());
                params.put("bulk.linkTel", linkTel.getText().toString());
                params.put("bulk.otherNeed", otherNeed.getText().toString());
                params.put("bulk.startDate", startDate.getText().toString());
                params.put("bulk.endDate", endDate.getText().toString());
                // Every 座 character is removed from the selected spinner label before it is sent.
                params.put("bulk.carType", carType.getSelectedItem().toString().replace("座", ""));
                
                HttpUtils.getSingleton(context).post(ServerURL.url_teamorder, params, new HttpUtils.ResultCallBack() {
                	
                	// Each request callback holds its own dialog. It is assigned in onStart, which
                	// must run before onSuccess or onFailure dismisses it.
                	private ProgressDialog progressDialog;
        			@Override
        			public void onSuccess(Object t) {
        				System.out.println("结果"+t.toString());
        				progressDialog.dismiss();
        				
        				try {
							JSONObject object=new JSONObject(t.toString());
							String status =object.getString("state");
							showShortToast(object.getString("message"));
							// Only the exact string "true" closes the screen. Any other state
							// shows the server's message and leaves the form open for correction.
							if(status.equals("true")){
								finish();
							}
						} catch (JSONException e) {
							showShortToast("提交失败");
							e.printStackTrace();
						}
        				
        			}
        			
    				@Override
    				public void onStart() {
    					progressDialog=showProgressDialog(null, "加载中,请稍后", null);
    				}
    				
        			
        			@Override
        			public void onFailure(Throwable t, int errorNo,String strMsg) {
        				progressDialog.dismiss();
        				// A transport failure shows the generic network error string instead of a
        				// server message.
        				showShortToast(getResources().getString(R.string.net_error));
        			}
        		});
			}
		}else{
			showShortToast("选项不可为空");
		}
		
	}
	
	
}
