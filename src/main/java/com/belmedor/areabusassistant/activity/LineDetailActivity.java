/*
 * Shows the details of one bus line, whose id arrives as the int extra "ids", by fetching it from
 * the server as soon as the screen opens. onCreate binds the views and wires the two buttons, then
 * posts the id to the line-detail endpoint. The callback parses the JSON into a LineDetail, fills
 * the text fields and adds one clickable label for each comma-separated image path. The parsed
 * lineDetail is shared with onClick, which builds an order only once it is non-null. A tap before
 * the response arrives, or after a parse failure, does nothing. Ordering needs a stored "uid";
 * without one the login screen opens instead.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.LineDetail;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

/**
 * @describe 线路详情
 *
 */
public class LineDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Line id from the launching intent; the list screens put NewLine.getIds() here. It defaults
	 * to 0 when the extra is missing, and that 0 is still sent to the server.
	 */
	private int ids;
	/**
	 * Set only by a parse in onSuccess and null until then, which the order branch of onClick
	 * checks before building a URL.
	 */
	private LineDetail lineDetail;
	
	private TextView tv_startaddress, tv_endaddress, tv_upsite, tv_downsite, tv_startdate, tv_gotime, tv_ontime, tv_expectTime, tv_singlePrice;
	private LinearLayout image_layout;
	
	private Button btn_back, btn_order;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = LineDetailActivity.this;
		ids = getIntent().getIntExtra("ids", 0);
		setContentView(R.layout.activity_linedetail);
		initView();
		initEvent();
		// Runs after initView because the callback writes straight into the TextViews and
		// image_layout.
		queryNewLineDetail();
	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_order = (Button) findViewById(R.id.btn_order);
		tv_startaddress = (TextView) findViewById(R.id.tv_startaddress);
		tv_endaddress = (TextView) findViewById(R.id.tv_endaddress);
		tv_upsite = (TextView) findViewById(R.id.tv_upsite);
		tv_downsite = (TextView) findViewById(R.id.tv_downsite);
		
		image_layout = (LinearLayout) findViewById(R.id.image_layout);
		
		
		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		tv_gotime = (TextView) findViewById(R.id.tv_gotime);
		tv_ontime = (TextView) findViewById(R.id.tv_ontime);
		tv_expectTime = (TextView) findViewById(R.id.tv_expectTime);
		tv_singlePrice = (TextView) findViewById(R.id.tv_singlePrice);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
		btn_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_order:
			// An empty or missing uid means no one is logged in. Login is started with
			// startActivity, not for a result, so this code does not resume the order after a
			// login.
			if (TextUtils.isEmpty(crm.loadData("uid"))) {
				startActivity(new Intent(context, LoginActivity.class));
			}else {
				if (lineDetail!=null) {
					Bundle bundle=new Bundle();
					// Example: with lineDetail.ids 12 and uid "u1" the URL is url_order followed
					// by "?obj.ids=12&uid=u1"; both values are appended as they are.
					bundle.putString("url", ServerURL.url_order+"?obj.ids="+lineDetail.ids+"&uid="+crm.loadData("uid"));
					bundle.putString("title", "提交订单");
					openActivity(WebActivity.class,bundle);
				}
			}
			break;
		}
	}

	/**
	 * 获取线路详情
	 * */
	private void queryNewLineDetail() {
		AjaxParams param = new AjaxParams();
		param.put("ids", ids + "");
		HttpUtils.getSingleton(context).post(ServerURL.url_getLines, param, true,
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						System.out.println(t.toString());
						try {
							// The body is trimmed before parsing, so surrounding whitespace does
							// not matter. Any parse or binding exception goes to the catch, which
							// keeps whatever fields were already set and shows a failure toast.
							lineDetail = new Gson().fromJson(t.toString().trim(), LineDetail.class);
							tv_startaddress.setText(lineDetail.startAddress);
							tv_endaddress.setText(lineDetail.endAddress);
							tv_upsite.setText(lineDetail.upSite);
							tv_downsite.setText(lineDetail.downSite);

							tv_startdate.setText(lineDetail.startDate);
							tv_gotime.setText(lineDetail.goTime);
							tv_ontime.setText(lineDetail.onTime);
							
							tv_expectTime.setText(lineDetail.expectTime);
							tv_singlePrice.setText(lineDetail.singlePrice+"元");
							if (!TextUtils.isEmpty(lineDetail.imgPath)) {
								// Example: "a.jpg,b.jpg" gives two labels numbered 1 and 2. Labels
								// are appended, so every response that reaches here adds to
								// whatever image_layout already holds.
								String[] imagePaths = lineDetail.imgPath.split(",");
								for (int i = 0; i < imagePaths.length; i++) {
									TextView tvImage = new TextView(context);
									tvImage.setText("图片" + (i + 1));
									tvImage	.setBackgroundColor(context.getResources().getColor(R.color.image_bg));
									tvImage.setTextColor(context.getResources().getColor(R.color.white));
									LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									tvImage.setPadding(8, 5, 8, 5);
									params.setMargins(0, 0, 8, 0);
									// Copied into a final local so each label's listener keeps its
									// own path, since the loop index cannot be captured.
									final String imagepath=imagePaths[i];
									tvImage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (TextUtils.isEmpty(lineDetail.imgPath)) {
												showShortToast("备注信息为空");
												return;
											}
											Intent intent =new Intent(context,ImageShowlActivity.class);
											intent.putExtra("imagePath", imagepath);
											startActivity(intent);
										}
									});
									image_layout.addView(
											tvImage,params);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							showShortToast("查询失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A network failure only shows a toast. The fields keep their layout
						// defaults and lineDetail stays null, so the order button does nothing.
						Toast.makeText(context,
								getResources().getString(R.string.net_error),
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
