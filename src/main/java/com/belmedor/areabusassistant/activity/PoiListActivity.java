/*
 * Shows a list of POIs passed in through the "data" intent extra, and each row offers a map view
 * and a transfer search to that place. The inner adapter binds name and address into recycled rows
 * and attaches fresh click listeners per row. A transfer search shows a progress dialog and runs
 * the transfer analysis on a background thread. It then returns to the UI thread to dismiss the
 * dialog and either open a walking map, open the solutions list, or show a toast.
 */
package com.belmedor.areabusassistant.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrerio.android.trafficTransferAnalyst.TransferTactic;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SolutionsResult;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

public class PoiListActivity extends BaseActivity implements OnClickListener {

	private Button btnback;
	private ListView listview;
	private ArrayList<PoiInfo> poiList;
	private PoiAdapter poiAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poilist);
		// The extra must hold an ArrayList of PoiInfo; the unchecked cast throws
		// ClassCastException if another type was stored under "data".
		poiList = (ArrayList<PoiInfo>) getIntent().getSerializableExtra("data");
		getView();
		initEvent();
	}

	private void initEvent() {
		// Needs poiList to be set first, which is why onCreate reads the extra before calling
		// initEvent.
		poiAdapter = new PoiAdapter(context, poiList);
		listview.setAdapter(poiAdapter);
	}

	private void getView() {
		this.btnback = (Button) findViewById(R.id.btn_back);
		this.btnback.setOnClickListener(this);
		this.listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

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
	 * Inner and non-static so it can call the activity's openActivity, showProgressDialog,
	 * runOnUiThread and startActivity.
	 */
	class PoiAdapter extends BaseAdapter {

		List<PoiInfo> list;
		Context context;
		LayoutInflater inflater;
		/**
		 * Holds the progress dialog of the latest transfer query so the background thread's UI
		 * callback can dismiss it.
		 */
		ProgressDialog dialog;

		public PoiAdapter(Context context, List<PoiInfo> list) {
			this.list = list;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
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
			ViewHolder holder = null;
			// Rows are inflated once and then reused; the ViewHolder stored in the tag saves
			// repeated findViewById calls on recycled views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_poiinfo, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.view_map = convertView.findViewById(R.id.view_map);
				holder.view_transfer = convertView
						.findViewById(R.id.view_transfer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// info is final so the click listeners below can capture it; both listeners are set on
			// every call, so a recycled row always acts on the POI at its current position, not
			// the one it first showed.
			final PoiInfo info = list.get(position);// 当前行的POI数据

			// 显示在地图上
			holder.view_map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("poiinfo", info);
					bundle.putInt("type", 2);
					openActivity(PoiMapSearchActivity.class, bundle);
				}
			});

			// 换乘
			holder.view_transfer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TrafficInfo startInfo = new TrafficInfo();
					// The start has only a name and no coordinates, so executeTransferAnalyst is
					// left to supply the current position.
					startInfo.setName("我的位置");
					TrafficInfo endInfo = new TrafficInfo();
					endInfo.setName(info.name);
					// The destination coordinates come from the POI's point2d, with x as longitude
					// and y as latitude, each turned into a string.
					endInfo.setLng(info.point2d.x + "");
					endInfo.setLat(info.point2d.y + "");
					startQuery(startInfo, endInfo);
				}
			});

			holder.tv_name.setText(info.name);
			holder.tv_address.setText("地址:" + info.address);

			return convertView;
		}

		/**
		 * executeTransferAnalyst runs on a new thread rather than the main thread; every view and
		 * activity call afterwards is posted back through runOnUiThread.
		 */
		private void startQuery(final TrafficInfo startInfo,
				final TrafficInfo endInfo) {
			dialog = showProgressDialog(null, "正在查询，请稍后...", null);
			new Thread() {
				SolutionsResult solutionsResult;

				public void run() {
					TransferTactic transferTactic = TransferTactic.LESS_TIME;
					solutionsResult = TrafficTransferUtil.executeTransferAnalyst(
							context, ServerURL.url_mapTraffic, transferTactic,
							startInfo, endInfo);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							// Walking takes precedence: when suggestWalking is set, the group and
							// path lists are not checked at all.
							if (solutionsResult != null
									&& solutionsResult.suggestWalking) {
								TrafficTransferUtil.openWalkingMapActivity(
										context, startInfo, endInfo);
							} else if (solutionsResult != null
									&& solutionsResult.groupNames.size() >= 1
									&& solutionsResult.groupNames.size() == solutionsResult.pathsResults
											.size()) {
								// Reached only with at least one group and equal sizes for
								// groupNames and pathsResults, e.g. 3 names with 3 path results; 3
								// names with 2 results, a null result or no groups all fall
								// through to the toast.
								Intent intent = new Intent(context,
										TransferSolutionsListActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("result",
										solutionsResult);
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								Toast.makeText(context, context.getString(R.string.no_transfer),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				};
			}.start();
		}

		class ViewHolder {
			TextView tv_name;
			TextView tv_address;
			View view_map;
			View view_transfer;
		}
	}

}
