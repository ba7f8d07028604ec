/*
 * Shows one place on the map: its name and address in the header, a marker at its point, the map
 * centred on it, and the user's location point. The list button opens PoiListActivity with a
 * one-item list holding the same place.
 */
package com.belmedor.areabusassistant.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.PointOverlay;
import com.torrerio.android.maps.Util;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.PoiInfo;
import com.belmedor.areabusassistant.util.LocationManager;
import com.belmedor.areabusassistant.util.ServerURL;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

/**
 * 在地图上显示传入的地点（"poiinfo"，坐标为墨卡托），可转到地点列表。
 */
public class PoiMapSearchActivity extends BaseActivity implements OnClickListener {

	private MapView mapView;
	private PoiInfo poiInfo;
	private PointOverlay locationOverlay = new PointOverlay();
	private DefaultItemizedOverlay poiOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poisearch);
		// Read before getView, which writes poiInfo's name and address into the header. point2d is
		// used as a map point without conversion.
		poiInfo = (PoiInfo) getIntent().getSerializableExtra("poiinfo");
		getView();
		initEvent();
	}

	private void getView() {
		mapView = (MapView) findViewById(R.id.mapview);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_list).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_name)).setText(poiInfo.name);
		((TextView) findViewById(R.id.tv_address)).setText("地址:" + poiInfo.address);
		poiOverlay = new DefaultItemizedOverlay(getResources().getDrawable(
				R.drawable.travel_guide_marker));
	}

	private void initEvent() {
		LayerView layerView = new LayerView(this);
		layerView.setURL(ServerURL.url_map);
		layerView.setScales(new double[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0 });
		mapView.addLayer(layerView);
		mapView.setBuiltInZoomControls(false);
		mapView.getController().setZoom(15);

		// The user's location from LocationManager.geoPointGCJ02 is converted to Mercator so it is
		// in the same units as point2d.
		locationOverlay.setData(Util.lonLat2Mercator(LocationManager.geoPointGCJ02.x, LocationManager.geoPointGCJ02.y));
		locationOverlay.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_geo));
		mapView.getOverlays().add(locationOverlay);

		poiOverlay.addItem(new OverlayItem(poiInfo.point2d, poiInfo.name, poiInfo.address));
		mapView.getOverlays().add(poiOverlay);
		// The map centres on the place, not the user, so the place is in view at zoom 15.
		mapView.getController().setCenter(poiInfo.point2d);
		mapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_list:
			// The single place is wrapped in a list and passed as a Serializable under "data".
			ArrayList<PoiInfo> data = new ArrayList<PoiInfo>();
			data.add(poiInfo);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			openActivity(PoiListActivity.class, bundle);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view after the activity's own teardown.
		mapView.destroy();
	}
}
