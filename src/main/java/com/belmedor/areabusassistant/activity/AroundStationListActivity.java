/*
 * Shows the nearby stations passed in the "stations" extra as a list. Tapping a row opens
 * StationDetailActivity with that station's name, and the back button finishes the screen.
 */
package com.belmedor.areabusassistant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmedor.areabusassistant.adapter.NearStationAdapter;
import com.belmedor.areabusassistant.base.BaseActivity;
import com.belmedor.areabusassistant.info.StationInfo;
import com.belmedor.areabusassistant.zhoushan.R;

import java.util.ArrayList;

/**
 * 周边站点列表："stations" 为地图页查到的站点，点击进入站点详情。
 */
public class AroundStationListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ArrayList<StationInfo> stations;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aroundstation_list);
		// The same list backs both the adapter and onItemClick, so a row's position indexes
		// directly into it.
		stations = (ArrayList<StationInfo>) getIntent().getSerializableExtra("stations");
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new NearStationAdapter(context, stations));
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, StationDetailActivity.class);
		// Only the station name is passed on, under "name"; nothing else from the list goes into
		// the intent.
		intent.putExtra("name", stations.get(position).getStationName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
