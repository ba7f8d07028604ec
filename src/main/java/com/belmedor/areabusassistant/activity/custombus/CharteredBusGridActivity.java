/*
 * Fetches the chartered-bus list from the server as a JSON array and shows it in a grid of names
 * and images. MultiStateView switches between loading, content, empty and error views as the
 * request progresses. Tapping the error or empty view runs the query again. The parsed array is
 * kept in a field shared by the grid adapter and the item-click handler. That handler uses the
 * tapped position to pick the bus, then opens the order screen when a uid is stored, or the login
 * screen when none is.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmedor.areabusassistant.AppContext;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.util.CollectRms;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharteredBusGridActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private GridView traffic_GridView;
	private JSONArray array;
	private Context context;
	private int width;
	private MultiStateView mMultiStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Screen width in pixels, read once here so the adapter can size each image from it.
		width = getWindowManager().getDefaultDisplay().getWidth();
		setContentView(R.layout.activity_charteredbusgrid);

		initView();
		initEvent();
		queryBus();
	}

	public void initView() {
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR)
				.setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY)
				.setOnClickListener(layoutClick);

		btn_back = (Button) findViewById(R.id.btn_back);
		traffic_GridView = (GridView) findViewById(R.id.traffic_GridView);
	}

	// 出错或无数据时点击重新查询
	View.OnClickListener layoutClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryBus();
		}
	};


	public void initEvent() {
		btn_back.setOnClickListener(this);

		traffic_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					String uid = new CollectRms(context).loadData("uid");
					// TextUtils.isEmpty treats a null and an empty uid alike, so both lead to the
					// login screen.
					if (!TextUtils.isEmpty(uid)) {
						// The grid position indexes the same array the current adapter was built
						// from.
						final JSONObject obj = array.getJSONObject(position);
						// An anonymous Intent subclass adds the extras in its instance
						// initializer; optString does not throw when a key is missing.
						startActivity(new Intent(context,GrouporderActivity.class){
							{
								putExtra("id", obj.optString("id"));
								putExtra("busname", obj.optString("busname"));
								putExtra("brand", obj.optString("brand"));
								putExtra("buspc", obj.optString("buspc"));
							}
						});
					} else {
						openActivity(LoginActivity.class, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 返回按钮的点击事件
	 */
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
	
	private void queryBus() {
		// Each success replaces the grid's adapter, so retries from the error or empty view don't
		// stack results.
		HttpUtils.getSingleton(context).get(ServerURL.url_getCharteredBus, 
				new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						try {
							// If parsing throws, array keeps its previous value and the view shows
							// EMPTY rather than ERROR.
							array = new JSONArray(t.toString());
							if(array.length()>0){
								mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
								traffic_GridView.setAdapter(new LineAdapter(context, array));
							}else{
								mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						}
					}

					@Override
					public void onStart() {
						// onStart sets LOADING; onSuccess or onFailure then picks the final state.
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}

				});
	}

	class LineAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private JSONArray list;
		private Context context;

		public LineAdapter(Context context, JSONArray array) {
			this.list = array;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.length();
		}

		@Override
		public Object getItem(int position) {
			// Stays null, and is returned as null, when the entry is not a JSON object.
			JSONObject jsonObject = null;
			try {
				jsonObject = list.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_bus, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.textView);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject obj = list.getJSONObject(position);
				holder.textView.setText(obj.optString("busname"));
				// Sizes the image from the screen width with integer math: for width 1000 it is
				// 500 by 1000/8*3-10 = 365 pixels.
				holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(width / 2, width / 8 * 3 - 10));
				((AppContext) context.getApplicationContext()).imageLoader
						.displayImage(ServerURL.IP_IMAGE+obj.optString("face"),	holder.imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView;
			ImageView imageView;
		}
	}
}
