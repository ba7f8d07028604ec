/*
 * Shows the signed-in user's paid orders as a list. onCreate builds the views, wires the back
 * button and at once posts the stored user id to the order query endpoint. The reply is parsed
 * with Gson into the list field. While the callback runs, MultiStateView switches between its
 * loading, content, empty and error panes, and tapping the error or empty pane runs the same query
 * again. In each row, the detail button opens EticketActivity with the order number, and tapping
 * anywhere else on the row opens WebActivity on the order-detail URL.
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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.V_Pay;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.HttpUtils.ResultCallBack;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.MultiStateView.ViewState;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

/**
 * 电子取票列表
 */
public class EticketListActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private ListView listView;
	private Button btn_back;

	/**
	 * Each successful query replaces this list, and the adapter receives the same list reference.
	 */
	private List<V_Pay> list;

	private MultiStateView mMultiStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_eticketlist);
		initView();
		initEvent();
		// queryOrders uses mMultiStateView and listView, so it must run after initView has looked
		// them up.
		queryOrders();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The error and empty panes both act as retry buttons through layoutClick.
		mMultiStateView.getView(ViewState.ERROR).setOnClickListener(
				layoutClick);
		mMultiStateView.getView(ViewState.EMPTY).setOnClickListener(
				layoutClick);
		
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
	 * Adapter over V_Pay orders that reuses row views through a ViewHolder stored as each view's
	 * tag.
	 */
	class LineAdapter extends BaseAdapter {
		private Context context;
		private List<V_Pay> list;
		private LayoutInflater inflater = null;
		public LineAdapter(Context context, List<V_Pay> list) {
			super();
			this.list = list;
			this.context = context;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_orders_list, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
				viewHolder.tv_startAddress = (TextView) convertView.findViewById(R.id.tv_startAddress);
				viewHolder.tv_endAddress = (TextView) convertView.findViewById(R.id.tv_endAddress);
				viewHolder.btn_detail = (Button) convertView.findViewById(R.id.btn_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Declared final so the two click listeners created below capture this row's order.
			final V_Pay line = list.get(position);
			viewHolder.textView.setText("订单编号:"+line.getCorderNo()+"\n下单时间:"+line.getCorderTime()
					+"\n乘车人:"+line.getPersonName()+"\n车号:"+line.getBusNum()+"  车牌号:"+line.getBusNo()
					+"\n发车时间:"+line.getStartTime());
			// The line name is split on hyphens into start and end, e.g. "A-B" gives start "A" and
			// end "B". A name like "A-B-C" still shows only "A" and "B".
			String[] str = line.getLineName().split("-");
			viewHolder.tv_startAddress.setText(str[0]);
			viewHolder.tv_endAddress.setText(str[1]);
			// Listeners are set again on every bind, because a recycled row would otherwise keep
			// the handlers of the order it showed before.
			viewHolder.btn_detail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("corderNo", line.getCorderNo());
					openActivity(EticketActivity.class, bundle);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The order number is appended to the detail URL as the corderNo query
					// parameter.
					bundle.putString("url", ServerURL.url_queryOrderByCorderNo
							+"?corderNo="+line.getCorderNo());
					bundle.putString("title", "订单详情");
					openActivity(WebActivity.class, bundle);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView textView,tv_startAddress,tv_endAddress;
			Button btn_detail;
		}
	}

	/**
	 * 查询所有已经支付成功的订单
	 */
	private void queryOrders() {
		AjaxParams params = new AjaxParams();
		// The only request parameter is the uid value loaded through crm.
		params.put("id", crm.loadData("uid"));
		HttpUtils.getSingleton(context).post(ServerURL.url_queryOrders, params,
				new ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							Gson gson = new Gson();
							// The anonymous TypeToken subclass carries the generic List<V_Pay>
							// type, which a plain class literal cannot express.
							list = gson.fromJson(t.toString(),
									new TypeToken<List<V_Pay>>() {
									}.getType());
							// If the reply body is the JSON literal null, fromJson returns null
							// and size() throws; that exception is caught below and shows the
							// empty pane.
							if (list.size() > 0) {
								mMultiStateView.setViewState(ViewState.CONTENT);
								listView.setAdapter(new LineAdapter(context,
										list));

							} else {
								mMultiStateView.setViewState(ViewState.EMPTY);
							}

						} catch (Exception e) {
							// Any parse or adapter exception is shown as EMPTY, so only network
							// failures reach the error pane.
							e.printStackTrace();
							mMultiStateView.setViewState(ViewState.EMPTY);
						}

					}

					@Override
					public void onStart() {
						// Loading is shown when the request starts, so a retry from the error or
						// empty pane first switches back to loading.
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
	    	// A retry reruns the full query, which replaces the list and installs a new adapter.
	    	queryOrders();
	    }
	  };
}
