/*
 * Lists streets from the server and returns a chosen station name to the caller. On create it
 * posts to the street-list URL; the answer is a JSON object mapping each street name to its
 * station names, parsed into map, whose keys fill list for a StationAdapter. Tapping a street
 * opens a SimpleListDialog of that street's stations, and picking one sets RESULT_OK with the name
 * under "name" and finishes. MultiStateView shows loading, content, empty or error, and tapping
 * the empty or error view runs the query again.
 */
package com.belmedor.areabusassistant.activity.custombus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmedor.areabusassistant.adapter.SimpleListDialogAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.dialog.SimpleListDialog;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 包车站点查询
 */
public class CustombusAddressSearchActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private Button btnBack;
	private ListView listView;
	/**
	 * Street names in the key order of the HashMap, which need not be the server's order; row
	 * positions index this list, and each entry is the key into map.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Null until the first successful parse; replaced by each answer.
	 */
	private HashMap<String, List<String>> map;
	/**
	 * Retry action shared by the error and empty views.
	 */
	View.OnClickListener layoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			queryStations();
		}
	};
	private MultiStateView mMultiStateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custombusaddresssearch);
		context = this;
		getViews();
		init();
		queryStations();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void getViews() {
		listView = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btn_back);
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		mMultiStateView.getView(MultiStateView.ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(layoutClick);
	}

	private void init() {
		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list entry at this position is a key of map, and both come from the same
				// answer, so the lookup returns the stations for the tapped street.
				final List<String> stationList = map.get(list.get(position));
				SimpleListDialog mDialog = new SimpleListDialog(context);
				mDialog.setTitle("选择街道途经站点");
				mDialog.setTitleLineVisibility(View.GONE);
				mDialog.setAdapter(new SimpleListDialogAdapter(context,
						stationList));
				mDialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					@Override
					public void onItemClick(int position) {
						// The initializer block of the anonymous Intent puts the chosen station
						// under "name" before it is set as the result.
						setResult(Activity.RESULT_OK, new Intent() {
							{
								putExtra("name", stationList.get(position));
							}
						});
						finish();
					}
				});
				mDialog.show();
			}
		});
	}

	// 查询站点名称
	protected void queryStations() {

		HttpUtils.getSingleton(context).post(ServerURL.url_listStreet, null,
				false, new HttpUtils.ResultCallBack() {

					@Override
					public void onSuccess(Object t) {
						// Cleared first so a retry does not append a second copy of the street
						// names.
						list.clear();
						try {
							System.out.println("全部线路" + t.toString());
							// A reply that is not such an object throws here and turns the view to
							// EMPTY; a JSON null reply makes map null, and the keySet call then
							// throws into the same branch.
							map = new Gson().fromJson(t.toString(),
									new TypeToken<HashMap<String, List<String>>>() {
									}.getType());
							for (String key : map.keySet()) {
								list.add(key);
							}
							mMultiStateView.setViewState(MultiStateView.ViewState.CONTENT);
							listView.setAdapter(new StationAdapter(context,
									list));
						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(MultiStateView.ViewState.EMPTY);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										  String strMsg) {
						mMultiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}

					@Override
					public void onStart() {
						mMultiStateView.setViewState(MultiStateView.ViewState.LOADING);
					}
				});
	}

	/**
	 * The activity finishes without a result set, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

		}

	}

	class StationAdapter extends BaseAdapter {
		List<String> list;
		LayoutInflater inflater;

		public StationAdapter(Context context, List<String> list) {
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size() > 0 ? list.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 每次都重新创建条目视图，不复用 convertView
			View view = null;
			ViewHolder holder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.adapter_traffic,
						null);

				holder = new ViewHolder();
				holder.tvTitle = (TextView) view
						.findViewById(R.id.textView1);
				holder.tvMessage = (TextView) view
						.findViewById(R.id.textView2);
				holder.icon = (ImageView) view
						.findViewById(R.id.image_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Each row shows the search icon and the street name, with the second text view
			// hidden.
			holder.icon.setImageResource(R.drawable.icon_search);
			holder.tvTitle.setText(list.get(position));
			holder.tvMessage.setVisibility(View.GONE);
			return view;
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvMessage;
			public ImageView icon;
			public ImageView imagDelete;
		}
	}

}
