/*
 * Lists the current user's group orders. onCreate wires the views, then sends a GET with the
 * stored username, and the reply is parsed as a raw JSONArray that is kept in jsArray and handed
 * to LineAdapter. MultiStateView shows loading when the request starts, content for a non-empty
 * array, and empty for a zero-length one. It shows error on network failure or when the reply
 * cannot be parsed, and tapping the error or empty pane queries again. Each row shows the date,
 * bus name, seat count, acceptance status and an image, and its detail button opens
 * GroupOrdersDetailActivity with the order's id and carTypeId.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.MultiStateView.ViewState;
import com.belmedor.areabusassistant.zhoushan.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团体订单列表
 */
public class GroupOrdersActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private ListView listView;
	private Button btn_back;

	/**
	 * Each successful query replaces this array, and the adapter receives the same reference.
	 */
	private JSONArray jsArray;

	private MultiStateView mMultiStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_grouporders);
		initView();
		initEvent();
		queryGroupOrders();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The error and empty panes both retry the query through layoutClick.
		mMultiStateView.getView(ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(ViewState.EMPTY).setOnClickListener(layoutClick);
		btn_back = (Button) findViewById(R.id.btn_back);
		listView = (ListView) findViewById(R.id.listView);
	}

	public void initEvent() {
		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Adapter that reads rows straight from the JSONArray and reuses row views through a
	 * ViewHolder tag.
	 */
	class LineAdapter extends BaseAdapter {
		private Context context;
		private JSONArray jsArray;
		private LayoutInflater inflater = null;

		public LineAdapter(Context context, JSONArray jsArray) {
			super();
			this.jsArray = jsArray;
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return jsArray.length();
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null for an entry that is not an object, instead of throwing.
			return jsArray.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_grouporders, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_busName = (TextView) convertView.findViewById(R.id.tv_busName);
				viewHolder.tv_busPc =  (TextView) convertView.findViewById(R.id.tv_busPc);
				viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				viewHolder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the detail listener below captures this row's order.
			final JSONObject obj = jsArray.optJSONObject(position);
			// The listener is set again on every bind so that a recycled row opens the order it
			// currently shows.
			viewHolder.btn_detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("id", obj.optString("id"));
					bundle.putString("carTypeId", obj.optString("carTypeId"));
					openActivity(GroupOrdersDetailActivity.class, bundle);
				}
			});
			viewHolder.tv_time.setText("订购日期:"+obj.optString("addTime"));
			viewHolder.tv_busName.setText(obj.optString("busName"));
			// The seat count is wrapped in a label, e.g. busPc "45" is shown as "车型规格:45座".
			viewHolder.tv_busPc.setText("车型规格:"+obj.optString("busPc")+"座");
			
			// optInt gives 0 when status is missing or not numeric, so such an order is shown as
			// not yet accepted.
			int status = obj.optInt("status");
			// Any value other than 0, 1 or 2 sets no text, so a recycled row keeps the status text
			// of the order it showed before.
			switch (status) {
			case 0:
				viewHolder.tv_status.setText("未受理");
				break;
			case 1:
				viewHolder.tv_status.setText("已经受理");
				break;
			case 2:
				viewHolder.tv_status.setText("拒绝受理");
				break;
			}
			((AppContext)context.getApplicationContext()).imageLoader.displayImage(ServerURL.IP_IMAGE+obj.optString("face"), viewHolder.img_icon);
			return convertView;
		}

		class ViewHolder {
			TextView tv_time,tv_busName,tv_busPc,tv_status;
			Button btn_detail;
			ImageView img_icon;
		}
	}

	/**
	 * 查询当前用户的团体订单
	 */
	private void queryGroupOrders() {
		AjaxParams params = new AjaxParams();
		// The only request parameter is the username loaded through crm.
		params.put("userName", crm.loadData("username"));
		HttpUtils.getSingleton(context).get(ServerURL.url_getGrouporderOrder, params,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						System.out.println(t.toString());
						try {
							// A reply that is not a JSON array throws JSONException here, which
							// the catch below turns into the error pane.
							jsArray = new JSONArray(t.toString());
							// A zero-length array shows the empty pane and installs no adapter.
							if (jsArray.length() < 1) {
								mMultiStateView.setViewState(ViewState.EMPTY);
							} else {
								mMultiStateView.setViewState(ViewState.CONTENT);
								listView.setAdapter(new LineAdapter(context,
										jsArray));
							}

						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(ViewState.ERROR);
						}

					}

					@Override
					public void onStart() {
						mMultiStateView.setViewState(ViewState.LOADING);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mMultiStateView.setViewState(ViewState.ERROR);
					}

				});
	}
	
	/**
	 * 视图点击事件监听
	 */
	 View.OnClickListener layoutClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// A retry reruns the query, which replaces jsArray and installs a new adapter.
	    	queryGroupOrders();
	    }
	  };
}
