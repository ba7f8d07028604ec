/*
 * Lets the user submit a group order for one car type. onCreate reads the car type id and its
 * display labels from the Intent, binds and prefills the views, and loads a slideshow of the car
 * type's images. It also asks the server for the current user's profile so the contact name and
 * phone can be prefilled. Tapping a date field opens a picker, and the chosen date is checked
 * against today and against the other date. Tapping submit checks the required fields and the
 * phone number, posts the order, and closes the screen when the server reports success. Dates are
 * kept as yyyy-MM-dd text in the two TextViews and compared by compare_date.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.User;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.StringUtils;
import com.belmedor.areabusassistant.view.AbSlidingPlayView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrouporderActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back, btn_submit;
	private Context context;
	private TextView tv_startDate, tv_endDate;// 开始日期和结束日期
	private EditText ed_comName, ed_linkMan, ed_linkTel;// 公司名称，联系人，电话
	private TextView tv_busname, tv_brand, tv_buspc;// 车辆编号，品牌,车型规格
	// 其他需求
	private EditText ed_otherNeed;
	/**
	 * Used both for the picked date and for today's date, so both produce the yyyy-MM-dd text that
	 * compare_date parses.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String carTypeId, busname, brand, buspc;// 车辆id，车辆编号，品牌，车型规格，

	private AbSlidingPlayView mSlidingPlayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 获取上层传送的值
		Intent intent = getIntent();
		// Here the car type id arrives under the "id" extra, unlike the order detail screen, which
		// reads it from "carTypeId".
		carTypeId = intent.getStringExtra("id");
		busname = intent.getStringExtra("busname");
		brand = intent.getStringExtra("brand");
		buspc = intent.getStringExtra("buspc");
		setContentView(R.layout.activity_group);
		initView();
		initSlidingPlayView();
		initEvent();
		// The profile arrives asynchronously, and whenever it comes it replaces whatever is in the
		// contact name and phone fields.
		queryUserInfo();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_startDate = (TextView) findViewById(R.id.tv_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);
		ed_comName = (EditText) findViewById(R.id.ed_comName);
		ed_linkMan = (EditText) findViewById(R.id.ed_linkMan);
		ed_linkTel = (EditText) findViewById(R.id.ed_linkTel);
		tv_busname = (TextView) findViewById(R.id.tv_busname);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		ed_otherNeed = (EditText) findViewById(R.id.ed_otherNeed);
		tv_buspc = (TextView) findViewById(R.id.tv_buspc);
		tv_busname.setText(busname);
		tv_brand.setText(brand);
		tv_buspc.setText(buspc);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_endDate.setOnClickListener(this);
		tv_startDate.setOnClickListener(this);
	}

	private void initSlidingPlayView() {
		final LinearLayout slidingPlayViewLayout = (LinearLayout) findViewById(R.id.slidingPlayViewLayout);
		mSlidingPlayView = new AbSlidingPlayView(context);

		// Same slideshow loading as on the order detail screen: the id is passed in the query
		// string and a failed request leaves the area empty.
		HttpUtils.getSingleton(context).post(ServerURL.url_getImgPathById + "?id=" + carTypeId, null, new HttpUtils.ResultCallBack() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray jsArray = new JSONArray(t.toString());
					if (jsArray.length() > 0) {
						for (int i = 0; i < jsArray.length(); i++) {
							// 循环添加imageView
							String imgUrl = ServerURL.IP_IMAGE + jsArray.optString(i);
							ImageView image = new ImageView(context, null);
							image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
							((AppContext) context.getApplicationContext()).imageLoader.displayImage(imgUrl, image);
							mSlidingPlayView.addView(image);

						}
						mSlidingPlayView.startPlay();

						// 设置图片的大小
						int width = getWindowManager().getDefaultDisplay().getWidth();
						// The height is half the screen width minus 10 pixels; a 720-pixel-wide
						// screen gives 350 pixels.
						slidingPlayViewLayout.addView(mSlidingPlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (width / 2 - 10)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_startDate:
			showDateDialog(tv_startDate);
			break;
		case R.id.tv_endDate:
			showDateDialog(tv_endDate);
			break;
		case R.id.btn_submit:
			addGrouporder();
			break;
		default:
			break;

		}
	}

	// Date弹出框
	private void showDateDialog(final TextView tv) {
		View contextView = View.inflate(getApplicationContext(),
				R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) contextView
				.findViewById(R.id.new_act_date_picker);
		// 禁止日期选择器内的编辑框获取焦点
		datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contextView);
		builder.setTitle("日期选择");
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Calendar starts at the current moment and only year, month and day
						// are replaced; the format then drops the time. DatePicker months are
						// zero-based, the same as Calendar's.
						Calendar cal = Calendar.getInstance();
						cal.set(datePicker.getYear(), datePicker.getMonth(),
								datePicker.getDayOfMonth());
						String date = dateFormat.format(cal.getTime());
						tv.setText(date);

						// compare_date(today, start) returns -1 when today is later than the start
						// date. A start date before today therefore clears the field that was just
						// picked.
						if (!TextUtils.isEmpty(tv_startDate.getText()
								.toString())
								&& compare_date(
										dateFormat.format(new Date()),
										tv_startDate.getText().toString()) == -1) {
							showShortToast("开始日期不能超过当前日期");
							tv.setText(null);
						}

						// compare_date(start, end) returns -1 only when the start is after the
						// end, so equal dates pass. If the first check has already cleared the
						// start field, this check is skipped because the start is now empty.
						if ((!TextUtils.isEmpty(tv_startDate.getText()
								.toString()))
								&& (!TextUtils
										.isEmpty(tv_endDate.getText().toString()))
								&& (-1 == compare_date(
										tv_startDate.getText().toString(),
										tv_endDate.getText().toString()))) {
							showShortToast("结束日期不能超过开始日期");
							tv.setText(null);
						}

					}

				});

		builder.show();
	}
	
	/**
	 * 
	 * @param DATE1 第一个时间
	 * @param DATE2 第二个时间
	 * @return 
	 * 1为DATE1比DATE2时间早
	 * -1为DATE1比DATE2时间晚
	 * 0为相同时间或解析失败
	 */
	public static int compare_date(String DATE1, String DATE2) {
		// A new formatter is made on each call, so this static method shares no state with the
		// instance dateFormat. Equal dates and unparseable text both return 0; for example, an
		// input of "abc" makes the callers treat it like equal dates and clear nothing.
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
	 * 提交组车订单
	 */
	protected void addGrouporder() {
		// Every field except the other-needs box must be non-empty; if any is empty, only the
		// toast in the else branch is shown and nothing is sent.
		if (!(TextUtils.isEmpty(tv_startDate.getText().toString())
				|| TextUtils.isEmpty(tv_endDate.getText().toString())
				|| TextUtils.isEmpty(ed_comName.getText().toString())
				|| TextUtils.isEmpty(ed_linkMan.getText().toString()) || TextUtils
					.isEmpty(ed_linkTel.getText().toString()))) {

			// 判断电话号码是否正确
			if (!StringUtils.isPhoneNO(ed_linkTel.getText().toString())) {
				showShortToast("请输入正确的联系方式!");
			} else {
				AjaxParams params = new AjaxParams();
				params.put("carTypeId", carTypeId);
				// The user name is taken from locally stored data under "username", not from a
				// field on this screen.
				params.put("userName", crm.loadData("username"));
				params.put("comName", ed_comName.getText().toString());
				params.put("linkMan", ed_linkMan.getText().toString());
				params.put("linkTel", ed_linkTel.getText().toString());
				params.put("startDate", tv_startDate.getText().toString());
				params.put("endDate", tv_endDate.getText().toString());
				params.put("otherNeed", ed_otherNeed.getText().toString());

				HttpUtils.getSingleton(context).post(ServerURL.url_addGrouporder,
						params, new HttpUtils.ResultCallBack() {
							// The dialog is created in onStart and dismissed in onSuccess or
							// onFailure, so those callbacks rely on onStart having run first.
							private ProgressDialog progressDialog;

							@Override
							public void onSuccess(Object t) {
								System.out.println("查询结果" + t.toString());
								progressDialog.dismiss();
								try {
									JSONObject object = new JSONObject(t.toString());
									// getString throws when "state" or "message" is missing, which
									// leads to the failure toast. The screen closes only when the
									// state is the string "true"; otherwise it stays open and the
									// server's message is shown.
									String status = object.getString("state");
									showShortToast(object.getString("message"));
									if (status.equals("true")) {
										finish();
									}

								} catch (JSONException e) {
									showShortToast("提交失败");
									e.printStackTrace();
								}

							}

							@Override
							public void onStart() {
								progressDialog = showProgressDialog(null, "加载中,请稍后",
										null);

							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								progressDialog.dismiss();
								showShortToast(getResources().getString(
										R.string.net_error));
							}
						});

			}
		} else {
			showShortToast("选项不可为空");
		}

	}

	// 查询用户相关信息
	private void queryUserInfo() {

		AjaxParams params = new AjaxParams();
		// The profile is looked up by the value stored under "uid".
		params.put("id", crm.loadData("uid"));
		HttpUtils.getSingleton(context).post(ServerURL.url_getUserByUserInfo,
				params, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							// Gson maps the response onto User. Any parse problem is caught and
							// only logged, and the contact fields are left for the user to fill
							// in.
							User user = new Gson().fromJson(t.toString(),
									User.class);
							ed_linkMan.setText(user.realName);
							ed_linkTel.setText(user.telphone);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showShortToast(context.getResources().getString(
								R.string.net_error));

					}
				});
	}
}
