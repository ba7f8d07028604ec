/*
 * Lists bus lines near the current position and opens a line's waiting screen when one is tapped.
 * On creation, and again on each tap of the error or empty view, the shared GCJ-02 position in
 * LocationManager goes through gcj2wgs and the resulting lon/lat pair is posted to the near-line
 * service. A MultiStateView switches between loading, error, empty and content as the request
 * progresses. The parsed list is kept in a field so the item-click handler can index into the same
 * list the adapter shows.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.Point2D;
import com.belmedor.areabusassistant.adapter.NearLineAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.NearLineInfo;
import com.belmedor.areabusassistant.util.HttpUtils;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.view.MultiStateView;
import com.belmedor.areabusassistant.view.MultiStateView.ViewState;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class NearLineActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private MultiStateView mMultiStateView;
	Button btnBack;
	private ListView listview_result;
	private NearLineAdapter nearLineAdapter;
	/**
	 * Starts empty and is replaced wholesale by each successful parse; no adapter is set until
	 * then, so no row can be clicked before data arrives.
	 */
	private List<NearLineInfo> nearLineInfoList = new ArrayList<NearLineInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.activity_near_line);
		getViews();
		init();
	}

	/**
	 * Must run after getViews, since it dereferences btnBack and listview_result.
	 */
	private void init() {
		btnBack.setOnClickListener(this);
		mMultiStateView = (MultiStateView) findViewById(R.id.multiStateView);
		// The error and empty views share layoutClick, so tapping either one re-reads the location
		// and repeats the query.
		mMultiStateView.getView(ViewState.ERROR).setOnClickListener(layoutClick);
		mMultiStateView.getView(ViewState.EMPTY).setOnClickListener(layoutClick);

		listview_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight into nearLineInfoList because the adapter was built
				// from that same list object.
				NearLineInfo nearLineInfo = nearLineInfoList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("name", nearLineInfo.getLineName());
				bundle.putInt("isUpDown", nearLineInfo.getIsUpDown());
				bundle.putInt("stationNum", -1);
				openActivity(BusWaitActivity.class, bundle);
			}
		});
		
		//地图坐标转换
		Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
		// Point2D takes longitude as x and latitude as y; queryNearLine relies on that order when
		// it fills lng and lat.
		Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
		queryNearLine(geoPointWGS84);
	}

	private void getViews() {
		this.listview_result = (ListView) findViewById(R.id.listView_result);
		this.btnBack = (Button) findViewById(R.id.btn_back);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Sends lng and lat as strings plus a fixed length of 800. onStart shows LOADING first, then
	 * onSuccess or onFailure replaces it with CONTENT, EMPTY or ERROR.
	 */
	protected void queryNearLine(Point2D point2d) {
		AjaxParams params = new AjaxParams();
		params.put("lng", point2d.x + "");
		params.put("lat", point2d.y + "");
		params.put("length", "800");
		HttpUtils.getSingleton(context).post(ServerURL.url_getNearLine, params,
				new HttpUtils.ResultCallBack() {
					@Override
					public void onSuccess(Object t) {
						String json = t.toString();
						try {
							// A parse failure shows the ERROR view, which retries like EMPTY. An
							// empty body or the literal null parses to null and counts as empty.
							nearLineInfoList = new Gson().fromJson(json,
									new TypeToken<List<NearLineInfo>>() {
									}.getType());
						} catch (Exception e) {
							e.printStackTrace();
							mMultiStateView.setViewState(ViewState.ERROR);
							return;
						}

						// For example, a body of [] yields a list of size 0 and shows EMPTY, while
						// a single element yields CONTENT with a fresh adapter.
						if (nearLineInfoList == null || nearLineInfoList.size() < 1) {
							mMultiStateView.setViewState(ViewState.EMPTY);
						} else {
							mMultiStateView.setViewState(ViewState.CONTENT);
							// A new adapter is built on each success so the list shows the latest
							// result rather than one from an earlier query.
							nearLineAdapter = new NearLineAdapter(context,
									nearLineInfoList);
							listview_result.setAdapter(nearLineAdapter);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						mMultiStateView.setViewState(ViewState.ERROR);
					}

					@Override
					public void onStart() {
						mMultiStateView.setViewState(ViewState.LOADING);
					}
				});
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
	 * Reads LocationManager.geoPointGCJ02 at tap time, so a retry uses whatever position has been
	 * stored since the last query.
	 */
	OnClickListener layoutClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//坐标转换
			Map<String, Double> map = WGSTOGCJ02.gcj2wgs(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y);
			Point2D geoPointWGS84 = new Point2D(map.get("lon"), map.get("lat"));
			queryNearLine(geoPointWGS84);
		}
	};
}
