/*
 * Draws one of four map views, chosen by the "flag" extra, on a tiled map layer: a bus line with
 * its stations and live buses, the legs of a transfer plan, a centre-point picker, or walking
 * routes. Three item overlays are stacked in order (path dots, markers, buses), and the user's
 * location point is added after them. With flag 0 a receiver redraws the buses each time a
 * bus-state update is broadcast. In picker mode the map centre is sent back by broadcast as the
 * chosen place.
 */
package com.belmedor.areabusassistant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;
import com.torrerio.android.maps.PointOverlay;
import com.torrerio.android.maps.Util;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.BusState;
import com.belmedor.areabusassistant.info.LonLatInfo;
import com.belmedor.areabusassistant.info.TrafficInfo;
import com.belmedor.areabusassistant.util.Constants;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.util.TrafficTransferUtil.SinglePath;
import com.belmedor.areabusassistant.util.WGSTOGCJ02;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图显示：flag 0 线路（途经点、站点、实时公交），3 换乘方案各段，4 地图选点，5 步行路线。
 */
public class MapDisplayActivity extends BaseActivity implements OnClickListener {

	private MapView mapView;
	private TextView tv_title;
	private Button btnSubmit;
	private ImageView img_center;
	/**
	 * Shows the user's position, which initEvent takes from LocationManager.geoPointGCJ02 and
	 * converts to Mercator.
	 */
	private PointOverlay locationOverlay = new PointOverlay();
	private DefaultItemizedOverlay pathOverlay;
	private DefaultItemizedOverlay markOverlay;
	private DefaultItemizedOverlay busOverlay;
	/**
	 * Read from the intent in initEvent; the receiver checks it so that only line maps react to
	 * bus updates.
	 */
	private int flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_display);
		getView();
		initEvent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.busstateupdateBroadcast);
		// Registered after initEvent, so flag is already set when the first update arrives.
		registerReceiver(receiver, intentFilter);
	}

	private void getView() {
		mapView = (MapView) findViewById(R.id.mapview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		img_center = (ImageView) findViewById(R.id.img_center);
		findViewById(R.id.btn_back).setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		pathOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.drawable.step_small));
		markOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.drawable.iconmarka));
		busOverlay = new DefaultItemizedOverlay(getResources().getDrawable(R.drawable.bus));
	}

	private void initEvent() {
		LayerView layerView = new LayerView(this);
		layerView.setURL(ServerURL.url_map);
		layerView.setScales(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0 });
		mapView.addLayer(layerView);
		mapView.setBuiltInZoomControls(false);
		mapView.getController().setZoom(15);
		mapView.getOverlays().add(pathOverlay);
		mapView.getOverlays().add(markOverlay);
		mapView.getOverlays().add(busOverlay);

		locationOverlay.setData(Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_geo));
		mapView.getOverlays().add(locationOverlay);

		Intent intent = getIntent();
		// A missing flag means 0, the line map.
		flag = intent.getIntExtra("flag", 0);
		// 只有地图选点显示中心标记和确定按钮
		img_center.setVisibility(flag == 4 ? View.VISIBLE : View.GONE);
		btnSubmit.setVisibility(flag == 4 ? View.VISIBLE : View.GONE);
		switch (flag) {
		case 0:// 线路地图
			tv_title.setText(intent.getStringExtra("line"));
			showLine(intent);
			break;
		case 3:// 换乘方案
			tv_title.setText("换乘方案");
			showPaths((ArrayList<SinglePath>) intent.getSerializableExtra("paths"));
			break;
		case 4:// 地图选点
			tv_title.setText("地图选点");
			// The picker starts centred on the user's location point.
			mapView.getController().setCenter(locationOverlay.getData());
			break;
		case 5:// 步行路线
			tv_title.setText("步行路线");
			showWalking((ArrayList<ArrayList<Point2D>>) intent.getSerializableExtra("walkingLinePoints"));
			break;
		default:
			break;
		}
		mapView.invalidate();
	}

	/**
	 * 线路：途经点、站点（当前站点用选中标记并居中）、实时公交。站点与公交为WGS-84经纬度。
	 */
	private void showLine(Intent intent) {
		// The code reads points, stations and latlon_station without null checks. stations and
		// latlon_station are read by the same index, so they must have matching length and order.
		List<LonLatInfo> points = intent.getParcelableArrayListExtra("latlon");
		List<String> stations = intent.getStringArrayListExtra("station");
		List<LonLatInfo> stationPoints = intent.getParcelableArrayListExtra("latlon_station");
		// 站序从1开始
		int current = intent.getIntExtra("currentstationnum", 0);
		for (LonLatInfo info : points) {
			pathOverlay.addItem(new OverlayItem(WGSTOGCJ02.transformaspoint2(info.getLng(), info.getLat()), "", ""));
		}
		Point2D center = null;
		for (int i = 0; i < stationPoints.size(); i++) {
			Point2D mercator = WGSTOGCJ02.transformaspoint2(stationPoints.get(i).getLng(), stationPoints.get(i).getLat());
			OverlayItem overlayItem = new OverlayItem(mercator, stations.get(i), i + "");
			// With currentstationnum 3, the item at index 2 gets the selected marker and becomes
			// the centre; the default 0 matches no index and leaves center null.
			if (i == current - 1) {
				overlayItem.setMarker(getResources().getDrawable(R.drawable.travel_guide_marker));
				center = mercator;
			}
			markOverlay.addItem(overlayItem);
		}
		// 没有当前站点时以首站居中
		if (center == null && markOverlay.size() > 0) {
			center = markOverlay.getItem(0).getPoint();
		}
		if (center != null) {
			mapView.getController().setCenter(center);
		}
		// Draws the buses known when the screen opened; later positions arrive through the
		// receiver.
		showBus(intent.getStringExtra("busstatelist"));
	}

	/**
	 * 实时公交：busstatelist 为 BusState 列表的JSON，尚无数据时为 "null"。
	 */
	private void showBus(String json) {
		// Gson returns null for the JSON text "null", and the null check below then leaves the bus
		// overlay empty.
		List<BusState> busStates = new Gson().fromJson(json, new TypeToken<List<BusState>>() {
		}.getType());
		// Cleared first so that each update replaces the earlier bus positions instead of adding
		// to them.
		busOverlay.clear();
		if (busStates != null) {
			for (BusState busState : busStates) {
				// Coordinates arrive as strings and are passed longitude first, as in showLine. A
				// non-numeric value throws NumberFormatException.
				Point2D mercator = WGSTOGCJ02.transformaspoint2(Double.parseDouble(busState.getLng()),
						Double.parseDouble(busState.getLat()));
				// Each bus item is titled with its bus number and described by its last station.
				busOverlay.addItem(new OverlayItem(mercator, busState.getBusNum() + "", busState.getLastStation() + ""));
			}
		}
		mapView.invalidate();
	}

	/**
	 * 换乘方案：各段的墨卡托坐标点，每段起点按步行、公交、地铁标记，全程起终点另标。
	 */
	private void showPaths(ArrayList<SinglePath> paths) {
		for (SinglePath singlePath : paths) {
			// Path points are already map coordinates, so they are added without conversion.
			for (Point2D point : singlePath.points) {
				pathOverlay.addItem(new OverlayItem(point, "", ""));
			}
			OverlayItem overlayItem = new OverlayItem(singlePath.startPoint, singlePath.path, "");
			// Walking legs get the walk icon; other legs get the metro icon when lineType is 1 and
			// the bus icon otherwise.
			int marker = singlePath.isWalk ? R.drawable.bus_navi_walk_icon
					: singlePath.lineType == 1 ? R.drawable.bus_navi_metro_icon : R.drawable.bus_navi_bus_icon;
			overlayItem.setMarker(getResources().getDrawable(marker));
			markOverlay.addItem(overlayItem);
		}
		// The plan's start is the first leg's start and its end is the last leg's end. An empty
		// plan gets no start or end markers and no centring.
		if (paths.size() > 0) {
			addStartEnd(paths.get(0).startPoint, paths.get(paths.size() - 1).endPoint);
		}
	}

	/**
	 * 步行路线：每条路径的墨卡托坐标点。
	 */
	private void showWalking(ArrayList<ArrayList<Point2D>> lines) {
		Point2D start = null;
		Point2D end = null;
		for (ArrayList<Point2D> line : lines) {
			for (Point2D point : line) {
				// start is the first point of the first non-empty line and end is the last point
				// of the last non-empty line, so all lines share one start and one end.
				if (start == null) {
					start = point;
				}
				end = point;
				pathOverlay.addItem(new OverlayItem(point, "", ""));
			}
		}
		if (start != null) {
			addStartEnd(start, end);
		}
	}

	/** 起终点标记，地图以起点居中 */
	private void addStartEnd(Point2D start, Point2D end) {
		// These markers go on markOverlay after any leg markers, and centring on start replaces
		// any earlier centre.
		OverlayItem startItem = new OverlayItem(start, "起点", "");
		startItem.setMarker(getResources().getDrawable(R.drawable.bubble_start));
		markOverlay.addItem(startItem);
		OverlayItem endItem = new OverlayItem(end, "终点", "");
		endItem.setMarker(getResources().getDrawable(R.drawable.bubble_end));
		markOverlay.addItem(endItem);
		mapView.getController().setCenter(start);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// 地图中心（墨卡托）作为选中的地点，按选点页的方式广播回去
			Point2D center = mapView.getCenter();
			TrafficInfo info = new TrafficInfo();
			info.setName("地图选点");
			info.setLng(center.x + "");
			info.setLat(center.y + "");
			// Carries the extras that MainActivity's receiver reads: fragmenttag
			// busChangeFragment, startorend copied from this screen's own intent, and the place
			// under name.
			Intent intent = new Intent(Constants.updateBroadcast);
			intent.putExtra("fragmenttag", "busChangeFragment");
			intent.putExtra("startorend", getIntent().getIntExtra("startorend", 0));
			intent.putExtra("name", info);
			sendBroadcast(intent);
			finish();
			break;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 候车页刷新实时公交后发来的公交列表
			if (flag == 0) {
				showBus(intent.getStringExtra("busstatelist"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.destroy();
		unregisterReceiver(receiver);
	}
}
