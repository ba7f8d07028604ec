/*
 * Shows one group order's details without editing. onCreate reads the car type id and the order id
 * from the launching Intent, inflates the layout and binds the views. It then sends two
 * independent POST requests through the HttpUtils singleton. One fetches the car type's image
 * paths and builds an auto-playing slideshow; the other fetches the order record and fills the
 * text fields and the status label. Both callbacks write into views bound in initView, and since
 * neither response depends on the other they may arrive in either order.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.AbSlidingPlayView;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单中各组订单详情
 * 
 */
public class GroupOrdersDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private Context context;
	/**
	 * Car type id, read from the "carTypeId" extra and used only to look up the slideshow images.
	 */
	private String carTypeId;
	private String id;// 订单id
	// 车辆编号，品牌,车型规格
	private TextView tv_busname, tv_brand, tv_buspc;
	private TextView tv_comName, tv_linkMan, tv_linkTel, tv_startDate,
			tv_endDate;// 公司名称，联系人，电话
	// 其他需求
	private TextView tv_otherNeed;
	/**
	 * The status label is chosen from the numeric order status; the acceptance text is shown
	 * exactly as the server sends it.
	 */
	private TextView tv_status, tv_acceptance;

	private AbSlidingPlayView mSlidingPlayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// 获取上层传送的值
		Intent intent = getIntent();
		carTypeId = intent.getStringExtra("carTypeId");
		id = intent.getStringExtra("id");
		setContentView(R.layout.activity_groupordersdetail);
		// The views must be bound before the two requests below are sent, because their callbacks
		// write straight into these fields.
		initView();
		initSlidingPlayView();
		initEvent();
		getGrouporderOrderInfo();

	}

	public void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);

		tv_startDate = (TextView) findViewById(R.id.tv_startDate);
		tv_endDate = (TextView) findViewById(R.id.tv_endDate);
		tv_comName = (TextView) findViewById(R.id.tv_comName);
		tv_linkMan = (TextView) findViewById(R.id.tv_linkMan);
		tv_linkTel = (TextView) findViewById(R.id.tv_linkTel);
		tv_busname = (TextView) findViewById(R.id.tv_busname);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_buspc = (TextView) findViewById(R.id.tv_buspc);
		tv_otherNeed = (TextView) findViewById(R.id.tv_otherNeed);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_acceptance = (TextView) findViewById(R.id.tv_acceptance);

	}

	public void initEvent() {
		btn_back.setOnClickListener(this);

	}

	private void initSlidingPlayView() {
		final LinearLayout slidingPlayViewLayout = (LinearLayout) findViewById(R.id.slidingPlayViewLayout);
		mSlidingPlayView = new AbSlidingPlayView(context);

		// The id goes into the URL as a query string, so no form parameters are sent. A failed
		// request is ignored and the slideshow area stays empty.
		HttpUtils.getSingleton(context).post(
				ServerURL.url_getImgPathById + "?id=" + carTypeId, null,
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONArray jsArray = new JSONArray(t.toString());
							// An empty array means the slideshow is never started and never added
							// to the layout.
							if (jsArray.length() > 0) {
								for (int i = 0; i < jsArray.length(); i++) {
									// 循环添加imageView
									String imgUrl = ServerURL.IP_IMAGE
											+ jsArray.optString(i);
									ImageView image = new ImageView(context,
											null);
									image.setLayoutParams(new ViewGroup.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT));
									((AppContext) context
											.getApplicationContext()).imageLoader.displayImage(
											imgUrl, image);
									mSlidingPlayView.addView(image);
								}
								mSlidingPlayView.startPlay();
								// 设置图片的大小
								int width = getWindowManager()
										.getDefaultDisplay().getWidth();
								// The slideshow is added once, after all images are in place. Its
								// height is half the screen width minus 10 pixels, so a
								// 1080-pixel-wide display gives 1080 / 2 - 10 = 530 pixels.
								slidingPlayViewLayout.addView(
										mSlidingPlayView, new ViewGroup.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT,
												(width / 2 - 10)));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	// 查询组车订单详细信息

	protected void getGrouporderOrderInfo() {

		AjaxParams params = new AjaxParams();
		// The order id comes from the "id" extra of the launching Intent.
		params.put("id", id);

		HttpUtils.getSingleton(context).post(ServerURL.url_getGrouporderOrderInfo,
				params, new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						System.out.println("查询结果" + t.toString());
						try {
							JSONObject object = new JSONObject(t.toString());
							// optString returns an empty string for a missing key, so absent
							// fields show blank. Only a body that is not a JSON object reaches the
							// catch and its failure toast.
							tv_startDate.setText(object
									.optString("startDate"));
							tv_endDate
									.setText(object.optString("endDate"));
							tv_busname.setText(object.optString("busName"));
							tv_brand.setText(object.optString("brand"));
							tv_buspc.setText(object.optString("busPc"));
							
							tv_comName.setText(object.optString("comName"));
							tv_linkMan.setText(object.optString("linkMan"));
							tv_linkTel.setText(object.optString("linkTel"));
							tv_otherNeed.setText(object.optString("otherNeed"));

							// optInt returns 0 when "status" is missing or not numeric, so such an
							// order is treated as status 0. A value outside 0 to 2 leaves the
							// status text as it is in the layout.
							switch (object.optInt("status")) {
							case 0:
								tv_status.setText("未受理");
								// accept_layout is hidden only for status 0; for statuses 1 and 2
								// it keeps its visibility from the layout.
								findViewById(R.id.accept_layout).setVisibility(
										View.GONE);
								break;
							case 1:
								tv_status.setText("已经受理");
								break;
							case 2:
								tv_status.setText("拒绝受理");
								break;
							default:
								break;
							}
							
							tv_acceptance.setText(object.optString("acceptance"));
						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("获取失败");
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure only shows a toast, and every field keeps its layout
						// default.
						showShortToast(getResources()
								.getString(R.string.net_error));
					}
				});

	}

	

}
